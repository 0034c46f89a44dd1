/*
 * Runs one search from the query in the launching intent. search first records the query as a
 * recent suggestion and in analytics, then tries a direct hit: a stop code that matches a stop, or
 * a short code that matches a route, opens that screen in MainActivity and ends this activity.
 * Otherwise it fills two lists, stops and then bus destinations, through showList, which also
 * hides an empty list. A click in either list opens the chosen stop or route the same way, through
 * open.
 */
package ca.zenvitix.mobile.android;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import R.StopDao;

import app.timetable.Headsign;
import app.timetable.Stop;
import app.transit.AnalyticsHelper;
import app.transit.TransitActivity;
import app.transit.TransitLinks;
import app.transit.ui.HighlightAdapter;
import app.transit.ui.SearchResultAdapter;

import ca.zenvitix.mobile.android.data.RecentSearchesProvider;
import ca.zenvitix.mobile.android.data.StopSearch;

import java.util.List;

/**
 * The searchable activity: the search dialog of the main activity sends its query here. A stop
 * code, or a short route number that names one route, opens that stop or route in the main
 * activity; any other text lists the matching stops and stations, then the bus destinations.
 */
public class SearchActivity extends TransitActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The query is trimmed before use, so the title, the saved suggestion and the matching all
		// see the same text.
		search(getIntent().getStringExtra(SearchManager.QUERY).trim());
	}

	private void search(String query) {
		setTitle(query);
		// The query is saved even when it finds nothing or opens a screen directly.
		new SearchRecentSuggestions(this, RecentSearchesProvider.AUTHORITY,
				RecentSearchesProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
		AnalyticsHelper.forActivity(this).logSearch(query);

		StopSearch search = new StopSearch(getDatabase());
		// A code or number that names nothing falls through to the lists below.
		if (StopSearch.isStopCode(query)) {
			Stop stop = new StopDao(getDatabase()).getStopByCode(Integer.parseInt(query));
			if (stop != null) {
				open(TransitLinks.stopUri(stop.getId()));
				return;
			}
		} else if (StopSearch.isShortCode(query)) {
			Integer routeId = search.findRouteId(query);
			if (routeId != null) {
				open(TransitLinks.routeUri(routeId));
				return;
			}
		}

		List stops = search.searchStopsByName(query);
		// Stops found by line are appended after the name matches, so they appear below them in
		// one list.
		stops.addAll(search.searchStopsWithLine(query));
		showList(R.id.search_stops, new SearchResultAdapter(this, stops, query));
		showList(R.id.search_headsigns, new HighlightAdapter(this, search.searchHeadsigns(query), query));
	}

	/**
	 * Both lists share this activity as click listener, and an empty result hides its list.
	 */
	private void showList(int listId, ArrayAdapter adapter) {
		ListView list = (ListView) findViewById(listId);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The item's type tells the lists apart: a Headsign opens its route, and anything else is
		// taken to be a StopInfo and opens its stop.
		if (item instanceof Headsign)
			open(TransitLinks.routeUri(((Headsign) item).getRouteId()));
		else
			open(TransitLinks.stopUri(((StopSearch.StopInfo) item).id));
	}

	/**
	 * Sends the link to the main activity as an "INA" intent, as the other screens do. CLEAR_TOP
	 * hands it to the running main activity (singleTop) instead of stacking a new one.
	 */
	private void open(Uri link) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("INA");
		intent.setData(link);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// finish takes this activity off the stack, so Back from the opened screen does not come
		// back to the results.
		finish();
	}
}
