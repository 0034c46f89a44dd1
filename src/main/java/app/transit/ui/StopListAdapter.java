/*
 * BaseAdapter over a caller-supplied list of StopItem objects, each shown as route number,
 * destination and label in a stop_list_item row. The list is held by reference, and getItem,
 * getItemId and getView all index into it. Rows reuse views through a ViewHolder in the tag.
 */
package app.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.timetable.Headsign;

import ca.zenvitix.mobile.android.R;

import java.util.List;

/**
 * Adapter for a list of stop items.
 */
public class StopListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Items must be StopItem instances: getItem casts to Headsign, but getItemId and getView cast
	 * further to StopItem.
	 */
	private List stops;

	public StopListAdapter(Context context, List stops) {
		this.context = context;
		this.stops = stops;
	}

	@Override
	public Headsign getItem(int index) {
		return (Headsign) stops.get(index);
	}

	@Override
	public int getCount() {
		return stops.size();
	}

	@Override
	public long getItemId(int index) {
		// Builds the id from headsign and variant, e.g. headsign 42 in variant 3 gives 3042. Ids
		// stay distinct only while headsign ids are below 1000.
		return ((StopItem)stops.get(index)).getHeadsignId() + ((StopItem)stops.get(index)).variant * 1000;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// The context must be an Activity for the inflater lookup to work.
			view = ((Activity)this.context).getLayoutInflater().inflate(R.layout.stop_list_item, parent, false);
			holder = new ViewHolder();
			holder.routeNumberView = (TextView)view.findViewById(R.id.route_number);
			holder.destinationView = (TextView)view.findViewById(R.id.destination);
			holder.labelView = (TextView)view.findViewById(R.id.depart_time);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// getItem already returns a Headsign; this narrows it to StopItem to reach the label
		// field.
		StopItem stop = (StopItem)getItem(position);
		
		holder.routeNumberView.setText(stop.getRouteNumber());
		holder.destinationView.setText(stop.getDestination());
		holder.labelView.setText(stop.label);
		return view;
	}

	private static class ViewHolder {
		TextView routeNumberView;
		TextView destinationView;
		TextView labelView;
	}

	public static class StopItem extends Headsign {

		/**
		 * Only the Headsign fields are set here; label, rank, direction and variant start at their
		 * defaults until assigned.
		 */
		public StopItem(int headsignId, int routeId, String headsign) {
			super(headsignId, routeId, headsign);
		}
		

		/**
		 * Public mutable fields filled in after construction: label fills the third text view, and
		 * variant feeds getItemId.
		 */
		public String label;
		public int rank;
		public int direction;
		public int variant;
	}
}
