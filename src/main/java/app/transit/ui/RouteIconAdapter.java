package app.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.timetable.Stop;

import app.transit.TextFormatter;

import ca.zenvitix.mobile.android.R;

import R.ConstantIds;

import java.util.HashMap;
import java.util.List;

/**
 * Stop list with icons chosen by route code.
 */
public class RouteIconAdapter extends ArrayAdapter {

	public RouteIconAdapter(Context context, List list, String agencyId) {
		super(context, R.layout.start_left_stop_item, list);
		
		// agencyId must be one of the four keys in ICON_BY_CODE. Any other key returns null, and
		// unboxing it throws NullPointerException.
		this.iconMode = ICON_BY_CODE.get(agencyId);
	}


	@Override
	public long getItemId(int position) {
		// The item id is the stop id, which the icon lookups below compare against.
		return ((Stop)getItem(position)).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		Stop stop = (Stop)getItem(position);

		// Recycled view, or new inflation?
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

		int icon = 0;
		// Mode 0 is bus, 1 is tram, 2 is rail and 3 is ferry. Any other mode leaves icon 0.
		switch (this.iconMode) {
		case 0:
			icon = iconForBus(position);
			break;
		case 1:
			icon = iconForTram(position);
			break;
		case 2:
			icon = iconForRail(position);
			break;
		case 3:
			icon = iconForFerry(position);
			break;
		}

		holder.nameView.setText(TextFormatter.toTitleCase(stop.getName()));
		holder.iconView.setImageResource(icon);

		return view;
	}

	// Listed stops have their own icon, the rest go by position
	private int iconForFerry(int position) {
		// The long stop id is narrowed to int before it is compared.
		int id = (int)this.getItemId(position);
		if (id == 8020 ||
			id == 8021 ||
			id == 8032 ||
			id == 8033)
		{
			return R.drawable.ic_ferry_stop_8020;
		} else {
			return pickIcon(
				R.drawable.ic_ferry_first,
				R.drawable.ic_ferry_middle,
				R.drawable.ic_ferry_last,
				position);
		}
	}

	// Listed stops have their own icon, stops in the id range share one,
	// the rest go by position
	private int iconForTram(int position) {
		int id = (int)this.getItemId(position);
		switch (id) {
		case 8746:
		case 8755:
		case 12227:
			return R.drawable.ic_tram_stop_8746;

		case 8747:
		case 8756:
			return R.drawable.ic_tram_stop_8747;

		case 8754:
		case 8763:
			return R.drawable.ic_tram_stop_8754;

		case 12230:
		case 12231:
		case 12234:
		case 12235:
			return R.drawable.ic_tram_stop_12230;
		default:
			// The listed cases win first, so 12230, 12231, 12234 and 12235 keep their own icon
			// even though they fall in this range. Other ids from 12228 up to, but not including,
			// ids[0] share one icon.
			if (id >= 12228 && id < ConstantIds.ids[0]) {
				return R.drawable.ic_tram_stop_range;
			} else {
				return pickIcon(
					R.drawable.ic_tram_first,
					R.drawable.ic_tram_middle,
					R.drawable.ic_tram_last,
					position);
			}
		}
	}

	// Listed stops have their own icon, the rest go by position
	private int iconForRail(int position) {
		int id = (int)this.getItemId(position);
		switch (id) {
		case 11272:
			return R.drawable.ic_rail_stop_11272;

		case 11288:
			return R.drawable.ic_rail_stop_11288;

		case 11290:
			return R.drawable.ic_rail_stop_11290;

		case 11296:
		case 11298:
			return R.drawable.ic_rail_stop_11296;

		case 11300:
			return R.drawable.ic_rail_stop_11300;

		default:
			return pickIcon(
				R.drawable.ic_rail_first,
				R.drawable.ic_rail_middle,
				R.drawable.ic_rail_last,
				position);
		}
	}

	// Listed stops have their own icon, the rest go by position
	private int iconForBus(int position) {
		int id = (int)this.getItemId(position);
		switch (id) {
		case 8041:
			return R.drawable.ic_bus_stop_8041;

		case 8044:
			return R.drawable.ic_bus_stop_8044;

		// These three ids are also listed under tram, with that mode's own icon.
		case 8746:
		case 8755:
		case 12227:
			return R.drawable.ic_bus_stop_8746;

		case 8579:
		case 8580:
			return R.drawable.ic_bus_stop_8579;

		case 8054:
			return R.drawable.ic_bus_stop_8054;
		case 8055:
		case 8056:
		case 8057:
		case 8060:
		case 8061:
		case 8062:
			return R.drawable.ic_bus_stop_8055;
		case 8058:
		case 8059:
			return R.drawable.ic_bus_stop_8058;
		default:
			return pickIcon(
				R.drawable.ic_bus_first,
				R.drawable.ic_bus_middle,
				R.drawable.ic_bus_last,
				position);
		}
	}

	// Icon set chosen by the route code
	private final int iconMode;

	private static class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	private int lastPosition() {
		return this.getCount() - 1;
	}

	/**
	 * Position 0 is tested before the last position, so a single stop gets the first icon.
	 */
	private int pickIcon(int first, int middle, int last, int position) {
		if (position == 0) {
			return first;
		} else if (position == lastPosition()) {
			return last;
		} else {
			return middle;
		}
	}

	/**
	 * A capacity of 4 at load factor 1.0 holds the four codes without resizing.
	 */
	private final static HashMap<String, Integer> ICON_BY_CODE
		= new HashMap<String, Integer>(4, 1.0f);

	static {
		// Route codes mapped to icon modes
		ICON_BY_CODE.put("980", 2);
		ICON_BY_CODE.put("992", 0);
		ICON_BY_CODE.put("991", 1);

		ICON_BY_CODE.put("997", 3);
	}
}
