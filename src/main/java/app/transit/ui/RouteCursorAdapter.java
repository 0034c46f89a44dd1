package app.transit.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import app.transit.TextFormatter;

import ca.zenvitix.mobile.android.R;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Cursor adapter for route rows.
 */
public class RouteCursorAdapter extends SimpleCursorAdapter {

	public RouteCursorAdapter(Context context, Cursor cursor) {
		// The two arrays pair up by index: route_short_name fills route_title and route_long_name
		// fills route_subtitle.
		super(context, R.layout.simple_route_item, cursor, FROM_COLUMNS, TO_VIEW_IDS, 0);
	}

	/**
	 * Only the route title has leading zeros stripped; every other bound view shows the text
	 * unchanged.
	 */
	@Override
	public void setViewText(TextView view, String text) {
		// Handle leading zero trimming
		if (view.getId() != R.id.route_title) {
			view.setText(text);
		} else {
			view.setText(TextFormatter.stripLeadingZeros(text));
		}
	}

	// View ids bound to the columns
	public static int[] TO_VIEW_IDS = {
		R.id.route_title,
		R.id.route_subtitle
	};

	// The columns list
	public static String[] FROM_COLUMNS = {
		"route_short_name",
		"route_long_name"
	};
}
