/*
 * Base adapter for two-line rows: getView inflates or reuses a row, caches its title and subtitle
 * views in a ViewHolder stored in the tag, then hands position and holder to the subclass's
 * bindItem to fill them.
 */
package app.transit.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.zenvitix.mobile.android.R;

import java.util.List;

/**
 * Simple two-line row; subclasses fill in each row.
 */
public abstract class RowAdapter extends ArrayAdapter {

	public RowAdapter(Context context, List items) {
		super(context, R.layout.simple_trip_item, items);
	}

	/**
	 * Called on every getView for fresh and recycled rows alike, so any view not set here keeps
	 * the previous item's text.
	 */
	public abstract void bindItem(int position, ViewHolder holder);

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// Recycled view, or new inflation?
		if (view == null) {
			// LayoutInflater.from takes any Context, so this adapter does not need an Activity.
			view = LayoutInflater
				.from(getContext())
				.inflate(R.layout.simple_trip_item, parent, false);
			
			holder = new ViewHolder();
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.subtitleView = (TextView)view.findViewById(R.id.subtitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		this.bindItem(position, holder);

		return view;
	}

	public static class ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
	}
}
