/*
 * List adapter that shows each Headsign as its route number above its destination, the destination
 * passed through StopSearch.highlight against the query fixed at construction. Rows reuse recycled
 * views through a ViewHolder kept in the view tag.
 */
package app.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.timetable.Headsign;

import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.StopSearch;

import java.util.List;

/**
 * Adapter which highlights the query in each item's destination.
 */
public class HighlightAdapter extends ArrayAdapter {
	private String query;

	/**
	 * The list must hold Headsign objects, since getView casts each item to that type.
	 */
	public HighlightAdapter(Context context, List resultList, String query) {
		super(context, R.layout.simple_stop_item, resultList);

		this.query = query;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		Headsign headsign = (Headsign)getItem(position);

		// Recycled view, or new inflation?
		if (view == null) {
			// The context given to the constructor must be an Activity, or this cast fails.
			view = ((Activity)getContext())
				.getLayoutInflater()
				.inflate(R.layout.simple_stop_item, parent, false);
			
			holder = new ViewHolder();

			holder.titleView = (TextView)view.findViewById(R.id.route_number);
			holder.subtitleView = (TextView)view.findViewById(R.id.destination);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// Highlighting runs on every bind, so a recycled row is given the current item's text and
		// spans rather than the previous ones.
		SpannableString subtitle = StopSearch.highlight(headsign.getDestination(), this.query);

		holder.titleView.setText(headsign.getRouteNumber());
		holder.subtitleView.setText(subtitle);
		return view;
	}

	private static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
	}
}
