/*
 * Binds each favourite stop to a card that shows a name, an alert icon and one row per route
 * listing upcoming departures. The stops map, favourites list and results map are the owning
 * fragment's own collections: the fragment fills them, and the adapter reads stops and results.
 * The adapter edits favourites in place when an item is swiped away or dragged. Tapping a card
 * starts an activity for that stop's URI.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import R.FavoriteStops;
import app.timetable.Stop;
import app.transit.TextFormatter;
import app.transit.TransitLinks;

import transit.ui.SwipeItemCallback;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter
		implements SwipeItemCallback.ItemSwipeListener {
	/**
	 * stops maps stop id to Stop, favourites holds FavoriteStop entries in display order, and
	 * results maps stop id to the RouteLoadResult once one has loaded.
	 */
	private final SparseArray stops;
	private final List favourites;
	private final SparseArray results;
	private final int highlightColor;
	private final String noneLabel;

	public FavouritesAdapter(SparseArray stops, List favourites, SparseArray results, Context context) {
		this.stops = stops;
		this.favourites = favourites;
		this.results = results;
		this.highlightColor = ContextCompat.getColor(context, R.color.highlighted);
		this.noneLabel = context.getString(R.string.no_times);
	}

	/**
	 * Rebuilds one stop's time table from its loaded result. It inflates one row per route id, in
	 * the result's order, holding the route label and that route's departures.
	 */
	private void fillTimes(int stopId, TableLayout timeLayout) {
		FavouritesFragment.RouteLoadResult result = (FavouritesFragment.RouteLoadResult) results.get(stopId);
		// Rows a recycled holder shows for another stop go first; with no result yet for this stop
		// none follow.
		timeLayout.removeAllViews();
		if (result == null) return;

		LayoutInflater layoutInflater = LayoutInflater.from(timeLayout.getContext());
		for (int routeId : (List<Integer>) result.routeIds) {
			String routeName = (String) result.routeNames.get(routeId);
			List departures = (List) result.timesByRoute.get(routeId);
			View row = layoutInflater.inflate(R.layout.favourites_row, timeLayout, false);
			TextView routeLabel = (TextView) row.findViewById(R.id.routeLabel);
			// These stops show no route label
			if (stopId == 8037 || stopId == 8035) routeName = "";
			// The label is stripped before the alert lookup, because alerts are grouped under
			// stripped route names. The stripped form is also what the user sees.
			routeName = TextFormatter.stripLeadingZeros(routeName);
			routeLabel.setText(routeName);
			routeLabel.setTextColor(result.hasAlertsFor(routeName) ? highlightColor : Color.BLACK);

			StringBuilder sb = new StringBuilder();
			Iterator iter = departures.iterator();
			while (iter.hasNext()) {
				sb.append(iter.next().toString());
				sb.append("  ");
			}
			// Each departure is followed by two spaces, including the last, so two departures give
			// "A  B  ". A route with no departures shows the no-times text instead.
			if (departures.size() == 0) sb.append(noneLabel);
			TextView routeTimes = (TextView) row.findViewById(R.id.routeTimes);
			routeTimes.setText(sb.toString());
			timeLayout.addView(row);
		}
	}

	/**
	 * Uses the favourite's own label when it is non-empty, otherwise the stop's name with
	 * abbreviations expanded. The stop is looked up in stops by the favourite's stop id, so stops
	 * must hold every favourite's stop before binding.
	 */
	public void bindItem(FavouriteViewHolder holder, int pos) {
		FavoriteStops.FavoriteStop favStop = (FavoriteStops.FavoriteStop) favourites.get(pos);
		Stop stop = (Stop) stops.get(favStop.stopId);
		// Kept on the holder so that a click knows which stop to open.
		holder.item = favStop;
		String name = favStop.label.length() > 0 ? favStop.label : TextFormatter.expandAbbreviations(stop.getName());
		holder.nameView.setText(name);
		FavouritesFragment.RouteLoadResult result =
				(FavouritesFragment.RouteLoadResult) results.get(stop.getId());
		if (result != null) {
			// Icon visibility changes once a result exists; until then a recycled holder's icon is
			// hidden, since it belonged to another stop.
			holder.iconView.setVisibility(
					result.alertsByRoute.size() > 0 ? View.VISIBLE : View.GONE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		fillTimes(stop.getId(), holder.timesLayout);
	}

	@Override
	public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.favourites_item, parent, false);
		return new FavouriteViewHolder(v);
	}

	@Override
	public void onItemSwiped(int adapterPosition) {
		favourites.remove(adapterPosition);
	}

	@Override
	public void onItemMoved(int fromPosition, int toPosition) {
		// Moves the item by swapping it with each neighbour in turn, so the entries in between
		// shift by one. Moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A], not the plain
		// swap [C,B,A].
		if (fromPosition < toPosition) {
			for (int j = fromPosition; j < toPosition; j++)
				Collections.swap(favourites, j, j + 1);
		} else {
			for (int j = fromPosition; j > toPosition; j--)
				Collections.swap(favourites, j, j - 1);
		}
		notifyItemMoved(fromPosition, toPosition);
	}


	@Override
	public int getItemCount() {
		return favourites.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		bindItem((FavouriteViewHolder) holder, pos);
	}

	/**
	 * Holds one card's views and its favourite. The whole item view is the click target.
	 */
	static class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView nameView;
		ImageView iconView;
		TableLayout timesLayout;
		FavoriteStops.FavoriteStop item;

		public FavouriteViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.name);
			iconView = (ImageView) v.findViewById(R.id.icon);
			timesLayout = (TableLayout) v.findViewById(R.id.timesContainer);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			// Casts the view's context to Activity, so the card must be inflated with an activity
			// context.
			Intent intent = TransitLinks.intentFor(context, (Activity) context);
			intent.setData(TransitLinks.stopUri(item.stopId));
			context.startActivity(intent);
		}
	}
}
