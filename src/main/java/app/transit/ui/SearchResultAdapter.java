/*
 * Adapter for stop search results: each StopSearch.StopInfo row shows its code as the title and
 * its name as the subtitle, highlighted against the search text. The constructor parses the search
 * text once with StopSearch.parseIntersection; when that gives a pair, both parts are highlighted
 * in turn, otherwise the whole text is. Rows reuse views through a ViewHolder in the tag.
 */
package app.transit.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.StopSearch;

import java.util.List;

/**
 * Adapter for the search result view.
 */
public class SearchResultAdapter extends ArrayAdapter {
	/**
	 * When null, getView highlights the whole search text instead of its two parts.
	 */
	private StopSearch.StreetPair highlighter;
	private String searchText;

	public SearchResultAdapter(Context context, List resultList, String searchText) {
		super(context, R.layout.route_item, resultList);

		this.searchText = searchText;
		this.highlighter = StopSearch.parseIntersection(this.searchText);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		StopSearch.StopInfo stop = (StopSearch.StopInfo)getItem(position);

		// Recycled view, or new inflation?
		if (view == null) {
			// The context must be an Activity for this cast to succeed.
			view = ((Activity)getContext())
				.getLayoutInflater()
				.inflate(R.layout.route_item, parent, false);
			
			holder = new ViewHolder();

			// Search result row
			holder.titleView = (TextView)view.findViewById(R.id.result_title);
			holder.subtitleView = (TextView)view.findViewById(R.id.start_end_name);
			holder.iconView = (ImageView)view.findViewById(R.id.result_icon);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// Highlight the whole search text, or each of its two parts
		SpannableString subtitle;
		if (this.highlighter == null) {
			subtitle = StopSearch.highlight(stop.name, this.searchText);
		} else {
			// The first part builds the SpannableString and applyHighlight then works on that same
			// object with the second part, so one name can carry marks from both.
			subtitle = StopSearch.highlight(stop.name, this.highlighter.first);
			StopSearch.applyHighlight(subtitle, this.highlighter.second);
		}

		holder.titleView.setText(stop.code);
		holder.subtitleView.setText(subtitle);

		// Only items without a code show the icon
		holder.iconView.setVisibility(stop.code != null ? View.GONE : View.VISIBLE);
		return view;
	}

	private static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;
	}
}
