/*
 * Shows the user's favourite stops with their next departures and route alerts, saves a new order
 * after a drag, and removes entries on swipe through the adapter. Each resume or pull-to-refresh
 * runs reload. First, refreshFavourites re-reads the saved favourites and, only when they differ,
 * refills stops and favourites. Then loadTimetables starts one background load per favourite; each
 * load stores a RouteLoadResult in results and notifies the adapter. The three collections are
 * created once and only cleared or added to in this class, so the adapter, which holds the same
 * objects, always sees the current data.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import data.StopLookup;
import R.FavoriteStops;
import R.StopDao;
import app.departures.DepartureLoader;
import app.timetable.DepartureFinder;
import app.timetable.Stop;
import app.transit.AnalyticsHelper;
import app.transit.TextFormatter;

import transit.ui.DrawerActivity;
import transit.ui.ListFragment;
import transit.ui.SwipeItemCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class FavouritesFragment extends ListFragment {
	private View emptyView;
	private Snackbar snackbar;
	/**
	 * Shared with the adapter. tasks holds the loads started by the latest reload so that onPause
	 * can cancel them.
	 */
	private SparseArray stops = new SparseArray();
	private List favourites = new ArrayList();
	private SparseArray results = new SparseArray();
	private List tasks = new LinkedList();

	/**
	 * Dismissing also writes the preference flag that makes shouldShowHint return false from then
	 * on. It does nothing when no hint was shown by this instance.
	 */
	private void dismissHint() {
		if (snackbar == null) return;
		snackbar.dismiss();
		SharedPreferences.Editor edit = FavoriteStops.getPrefs(getContext()).edit();
		edit.putBoolean("RHS", true);
		edit.commit();
	}

	/**
	 * Every favourite gets its own task, and all tasks receive the same Calendar, set to five
	 * minutes before now.
	 */
	private void loadTimetables() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, -5);
		tasks.clear();
		for (int i = 0; i < favourites.size(); i++) {
			FavoriteStops.FavoriteStop fav = (FavoriteStops.FavoriteStop) favourites.get(i);
			TimetableLoadTask task = new TimetableLoadTask(fav.stopId);
			task.execute(new Calendar[]{now});
			tasks.add(task);
		}
	}

	/**
	 * Returns true only for two or more favourites, and only while the flag written by dismissHint
	 * is unset.
	 */
	private boolean shouldShowHint(int favouriteCount) {
		if (favouriteCount < 2) return false;
		SharedPreferences prefs = FavoriteStops.getPrefs(getContext());
		return !prefs.getBoolean("RHS", false);
	}

	/**
	 * The snackbar stays until dismissed, and both its action button and a drag go through
	 * dismissHint. The host activity must be a DrawerActivity.
	 */
	private void showHint() {
		snackbar = ((DrawerActivity) getActivity())
				.makeSnackbar(R.string.rearrange_favourites, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissHint();
			}
		});
		snackbar.show();
	}

	/**
	 * With no favourites, swipeRefresh is hidden along with the list, so pull-to-refresh is
	 * unavailable until the empty view is replaced.
	 */
	private void updateEmptyView() {
		if (favourites.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			swipeRefresh.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipeRefresh.setVisibility(View.VISIBLE);
		}
	}

	private void refreshFavourites() {
		FavoriteStops favoriteStops = new FavoriteStops(getActivity());
		List newFavourites = favoriteStops.loadFavorites();
		// Checked on every reload, before the change test, so the hint is offered even when the
		// list is unchanged.
		if (shouldShowHint(newFavourites.size())) showHint();
		// Compares entry by entry with equals. If the count and every entry match, nothing is
		// reloaded, and stops and favourites keep their contents.
		boolean anyChanges = newFavourites.size() != favourites.size();
		for (int i = 0; !anyChanges && i < newFavourites.size(); i++) {
			if (!((FavoriteStops.FavoriteStop) favourites.get(i)).equals(newFavourites.get(i)))
				anyChanges = true;
		}
		if (!anyChanges) return;

		StopLookup lookup = new StopDao(getDatabase());
		int[] ids = new int[newFavourites.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((FavoriteStops.FavoriteStop) newFavourites.get(i)).stopId;
		List newStops = lookup.getStops(ids, false);
		// Favourites whose stop id has no stop in the database are dropped, and the trimmed list
		// is saved back. For example, saved ids [10, 20, 30] with only 10 and 30 found leave [10,
		// 30].
		if (newStops.size() != ids.length) {
			Set lookupIds = new HashSet();
			for (Stop stop : (List<Stop>) newStops)
				lookupIds.add(stop.getId());
			for (ListIterator iter = newFavourites.listIterator(); iter.hasNext();) {
				FavoriteStops.FavoriteStop fav = (FavoriteStops.FavoriteStop) iter.next();
				if (!lookupIds.contains(fav.stopId))
					iter.remove();
			}
			favoriteStops.saveAll(newFavourites);
		}

		// The collections are cleared and refilled rather than replaced, because the adapter holds
		// references to these same objects.
		stops.clear();
		for (Stop stop : (List<Stop>) newStops)
			stops.put(stop.getId(), stop);
		favourites.clear();
		favourites.addAll(newFavourites);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		emptyView = layout.findViewById(R.id.empty_view);
		// Relies on adapter and recyclerView being set by super.onCreateView. The adapter is the
		// callback's listener for swipes.
		ReorderCallback callback = new ReorderCallback((FavouritesAdapter) adapter);
		new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
		return layout;
	}

	/**
	 * Each load from the latest reload is cancelled, and fetchDepartures checks for cancellation
	 * before querying. The hint is dismissed without setting the seen flag, so it can return.
	 */
	@Override
	public void onPause() {
		Iterator iter = tasks.iterator();
		while (iter.hasNext())
			((TimetableLoadTask) iter.next()).cancel(true);
		if (snackbar != null) snackbar.dismiss();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.pref_favourites);
		AnalyticsHelper.forFragment(this).logViewItemList("favourites");
		reload();
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		// Reuses an existing adapter, so a recreated view keeps the same adapter and shared
		// collections.
		if (adapter != null) return adapter;
		return new FavouritesAdapter(stops, favourites, results, getContext());
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.recycler_view;
	}

	@Override
	protected boolean hasDivider() {
		return true;
	}

	@Override
	public void onRefresh() {
		reload();
	}

	/**
	 * Order matters. loadTimetables starts a task for each entry of favourites, so
	 * refreshFavourites must update that list first, and updateEmptyView then reads its final
	 * size.
	 */
	public void reload() {
		refreshFavourites();
		loadTimetables();
		updateEmptyView();
	}

	/**
	 * After the superclass handles a move, the shared list in its current order is saved and the
	 * hint is dismissed.
	 */
	private class ReorderCallback extends SwipeItemCallback {
		ReorderCallback(SwipeItemCallback.ItemSwipeListener listener) {
			super(listener);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView,
						 RecyclerView.ViewHolder viewHolder,
						 RecyclerView.ViewHolder target) {
			boolean moved = super.onMove(recyclerView, viewHolder, target);
			FavoriteStops favoriteStops = new FavoriteStops(getContext());
			favoriteStops.saveAll(favourites);
			dismissHint();
			return moved;
		}
	}

	/**
	 * Background load of one stop's routes, their departures and the recent alerts for those
	 * routes. The result is stored under stopId.
	 */
	private class TimetableLoadTask extends DepartureLoader {
		private final int stopId;

		TimetableLoadTask(int stopId) {
			super(getDatabase(), 5, 0);
			this.stopId = stopId;
		}

		@Override
		protected FavouritesFragment.RouteLoadResult fetchDepartures(
				DepartureFinder finder, Calendar timeAt, int maxPerRoute) {
			// A task already cancelled returns null without touching the database.
			if (isCancelled()) return null;

			String[] params = {Integer.toString(stopId)};
			// Lists each route serving the stop once, in the routes' sort order. For each route,
			// the finder supplies departures from timeAt, up to maxPerRoute.
			Cursor cursor = database.rawQuery(
					"SELECT DISTINCT route_id,route_short_name " +
							"FROM timetable NATURAL JOIN headsigns NATURAL JOIN routes " +
							"WHERE timetable.stop_id=? " +
							"ORDER BY sort", params);
			FavouritesFragment.RouteLoadResult result = new FavouritesFragment.RouteLoadResult(
					cursor.getCount());
			while (cursor.moveToNext()) {
				int routeId = cursor.getInt(0);
				String routeName = cursor.getString(1);
				result.routeIds.add(routeId);
				result.routeNames.put(routeId, routeName);
				List departures = finder.findDepartures(timeAt, stopId, maxPerRoute, routeId, null);
				result.timesByRoute.put(routeId, departures);
			}
			cursor.close();

			// Route short names without leading zeros, as alerts store them, are the keys for the
			// recent-alert query. Alerts are then grouped by their route.
			ArrayList dbKeys = new ArrayList(result.routeNames.size());
			for (int i = 0; i < result.routeNames.size(); i++) {
				dbKeys.add(TextFormatter.stripLeadingZeros((String) result.routeNames.valueAt(i)));
			}
			AlertDatabase alertDatabase = new AlertDatabase(FavouritesFragment.this.getContext());
			ArrayList alerts = alertDatabase.queryRecent(dbKeys);
			Iterator iter = alerts.iterator();
			while (iter.hasNext()) {
				// Alerts are grouped under alert.route, which is the key the adapter's
				// hasAlertsFor looks up.
				Alert alert = (Alert) iter.next();
				List alertList = (List) result.alertsByRoute.get(alert.route);
				if (alertList == null) {
					alertList = new ArrayList(1);
					result.alertsByRoute.put(alert.route, alertList);
				}
				alertList.add(alert);
			}

			return result;
		}

		/**
		 * Stores the result under this task's stop, redraws the whole list and stops the refresh
		 * indicator. Every finishing task does this, so the list redraws once per favourite.
		 */
		protected void deliverResult(FavouritesFragment.RouteLoadResult result) {
			results.put(stopId, result);
			adapter.notifyDataSetChanged();
			refreshController.stopRefreshing();
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(Object o) {
			deliverResult((FavouritesFragment.RouteLoadResult) o);
		}
	}

	/**
	 * routeNames and timesByRoute are keyed by route id. alertsByRoute maps a route label to its
	 * alerts.
	 */
	class RouteLoadResult {
		/**
		 * routeIds keeps the query's route order, which fillTimes follows when laying out rows.
		 */
		final List routeIds;
		final SparseArray routeNames;
		final SparseArray timesByRoute;
		final HashMap alertsByRoute;

		RouteLoadResult(int numRoutes) {
			routeIds = new ArrayList(numRoutes);
			timesByRoute = new SparseArray(numRoutes);
			routeNames = new SparseArray(numRoutes);
			alertsByRoute = new HashMap();
		}

		/**
		 * Returns false for a label with no entry and for one with an empty list.
		 */
		boolean hasAlertsFor(String label) {
			List list = (List) alertsByRoute.get(label);
			return list != null && list.size() > 0;
		}
	}
}
