/*
 * Adapter that lists Stop names, each beside a route icon chosen by position: begin for the first
 * row, end for the last, middle for the rest. Rows reuse recycled views through a ViewHolder in
 * the view tag, and the context must be an Activity for inflation.
 */
package app.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.timetable.Stop;

import ca.zenvitix.mobile.android.R;

import java.util.List;

/**
 * Stop list with begin, middle and end icons.
 */
public class IconAdapter extends ArrayAdapter {

	public IconAdapter(Context context, List list) {
		super(context, R.layout.start_left_stop_item, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		Stop stop = (Stop)getItem(position);

		// Recycled view or inflate?
		if (view == null) {
			view = ((Activity)getContext())
				.getLayoutInflater()
				.inflate(R.layout.start_left_stop_item, parent, false);
			
			holder = new ViewHolder();

			holder.nameView = (TextView)view.findViewById(R.id.stop_name);
			holder.iconView = (ImageView)view.findViewById(R.id.route_icon);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// Position 0 is checked first, so a one-item list shows the begin icon; with three items,
		// positions 0, 1 and 2 give begin, middle and end.
		int icon = R.drawable.ic_route_middlestop;
		if (position == 0) {
			icon = R.drawable.ic_route_beginstop;
		} else if (position == this.getCount() - 1) {
			icon = R.drawable.ic_route_endstop;
		}

		holder.nameView.setText(stop.getName());
		holder.iconView.setImageResource(icon);

		return view;
	}

	private static class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}
}
