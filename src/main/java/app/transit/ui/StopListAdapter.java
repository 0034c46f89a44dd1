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
		// Builds the id from headsign and district, e.g. headsign 42 in district 3 gives 3042. Ids
		// stay distinct only while headsign ids are below 1000.
		return ((StopItem)stops.get(index)).getHeadsignId() + ((StopItem)stops.get(index)).district * 1000;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// The context must be an Activity, or this cast throws.
			view = ((Activity)this.context).getLayoutInflater().inflate(R.layout.stop_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView)view.findViewById(R.id.route_number);
			holder.codeView = (TextView)view.findViewById(R.id.destination);
			holder.timeView = (TextView)view.findViewById(R.id.depart_time);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// Every list element must be a StopItem; getItem's Headsign return type alone is not
		// enough.
		StopItem stop = (StopItem)getItem(position);
		
		holder.nameView.setText(stop.getRouteNumber());
		holder.codeView.setText(stop.getDestination());
		// Shows the StopItem's own label field.
		holder.timeView.setText(stop.label);
		return view;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView codeView;
		TextView timeView;
	}

	public static class StopItem extends Headsign {

		public StopItem(int routeId, int headsignId, String label) {
			super(routeId, headsignId, label);
		}
		

		public String label;
		public int rank;
		public int sequence;
		public int district;
	}
}
