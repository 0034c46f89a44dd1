/*
 * Extends the stop screen with a "next trains" section and a timed refresh for SkyTrain stations.
 * ScheduleLoader merges the departures of every stop related to this one and inserts or updates a
 * DetailItem right after the header. onResume loads the schedule if due and starts a Timer whose
 * task, on the UI thread, calls onRefresh when no load is running and the last one ended over a
 * minute ago. onPause cancels the loader and the timer. The header hooks pick strings and line
 * colors from the route's short name and a few stop id checks.
 */
package ui.transit;

import ca.zenvitix.mobile.android.R;
import R.ConstantIds;
import R.StopDao;
import app.departures.DepartureLoader;
import app.stops.StopListAdapter;
import app.timetable.DepartureFinder;
import app.timetable.DepartureTime;
import app.timetable.Stop;
import app.timetable.TimetableStore;
import app.transit.TextFormatter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.zenvitix.mobile.android.data.StopSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays SkyTrain departures for a station and its related stops.
 */
public class StationDeparturesFragment extends BaseDeparturesFragment {

    /**
     * Built fresh in onResume and cancelled in onPause, because a cancelled java.util.Timer can never be
     * scheduled again.
     */
    private Timer refreshTimer;

    /**
     * Latest schedule load; isRefreshDue treats an unfinished one as still in progress.
     */
    private ScheduleLoader scheduleLoader;
    /**
     * Null until the first schedule arrives; afterwards its contents are replaced instead of a new
     * row being inserted.
     */
    private StopListAdapter.DetailItem departuresItem;

    /**
     * Milliseconds, used both as the timer period and as the age a schedule must exceed before it
     * reloads.
     */
    private static final int REFRESH_INTERVAL = 60000;

    // reuse schedules up to 1 minute old
    private long lastLoadTime = 0;

    /* Station-specific */

    private String shortenStopName(String headsign) {
        // Removes the fixed prefixes, the longer one before "SKYTRAIN ", and " STATION", and
        // rewrites "TO EDMONDS" before expanding abbreviations; "SKYTRAIN WATERFRONT STATION"
        // becomes "WATERFRONT" before expansion.
        return TextFormatter.expandAbbreviations(headsign
                .replace("SKYTRAIN - platform sign CANADA LINE ", "")
                .replace("SKYTRAIN ", "")
                .replace(" STATION", "")
                .replace("TO EDMONDS", "TO KING GEORGE"));
    }

    // stations shown without ETA and without the external link icon
    private static final int NEW_WEST_SKYTRAIN = 8049;
    /**
     * Compared with the argument stopId by isSpecialStation.
     */
    private static final int WATERFRONT_SKYTRAIN = 8068;

    private boolean isCanadaLine() {
        int id = getStop().getId();

        // Inclusive range check on the loaded stop's id.
        return (id >= 12228 && id <= ConstantIds.ids[1]);
    }

    private boolean isSpecialRoute() {
        final Integer[] stopIds = new Integer[] {
                8747,
                8756,
                8746,
                8755,
                12227,
        };

        // True only when the loaded stop's id is one of the five listed; getStringRes checks this
        // before the range test.
        return Arrays.asList(stopIds).contains(getStop().getId());
    }

    private boolean isSpecialStation() {
        // Uses the argument stopId, so no database lookup is needed.
        return stopId == NEW_WEST_SKYTRAIN || stopId == WATERFRONT_SKYTRAIN;
    }

    /**
     * Reloads the schedule in a background thread.
     *
     * Call AsyncTask.cancel() to interrupt.
     */
    private void reloadSchedule() {
        // Each call replaces the field, so onPause cancels only the most recent loader.
        scheduleLoader = new ScheduleLoader();
        scheduleLoader.start();
    }

    /* Factory */
    public static StationDeparturesFragment newInstance(int stopId) {
        StationDeparturesFragment frag = new StationDeparturesFragment();

        Bundle args = new Bundle();
        args.putInt("S", stopId);
        frag.setArguments(args);

        return frag;
    }

    private boolean isRefreshDue() {
        // Due only when no load is pending or running and the last one finished more than
        // REFRESH_INTERVAL ago. Example: a load ending at elapsed time 100000 is due from 160001
        // on. Before any load lastLoadTime is 0, so the age is the time since boot.
        if (scheduleLoader == null || scheduleLoader.getStatus() == AsyncTask.Status.FINISHED) {
            long elapsedTime = SystemClock.elapsedRealtime() - lastLoadTime;
            if (elapsedTime > REFRESH_INTERVAL) {
                return true;
            }
        }
        return false;
    }


    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's thread, so the check and reload are posted to the UI
            // thread, where the loaders and adapter are used.
            StationDeparturesFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isRefreshDue()) {
                        onRefresh();
                    }

                }
            });

        }
    }

    /* Lifecycle */

    @Override
    public void onPause() {
        if (scheduleLoader != null) {
            scheduleLoader.cancel(true);
        }

        refreshTimer.cancel();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first start, reloadAll from onViewCreated has already started a loader that is not
        // finished, so no second load starts; on later resumes a schedule older than a minute
        // reloads.
        if (isRefreshDue()) {
            reloadSchedule();
        }

        refreshTimer = new Timer();
        // First tick after 61 seconds, then every 60; each tick reloads only if isRefreshDue
        // allows it.
        refreshTimer.schedule(new RefreshTask(),
                REFRESH_INTERVAL + 1000, REFRESH_INTERVAL);
    }

    /* UI */
    @Override
    protected void onListViewCreated(SwipeRefreshLayout refreshLayout) {
        super.onListViewCreated(refreshLayout);
        // Turns on the pull-to-refresh the base class disables; a pull calls onRefresh.
        refreshLayout.setEnabled(true);
    }

    @Override
    public boolean showsEta() {
        return !isSpecialStation();
    }

    @Override
    public void onRefresh() {
        // Restarts alerts through the base class, then the schedule.
        super.onRefresh();
        reloadSchedule();
    }


    /* defaults for special stations */
    @Override
    public int getTitleRes() {
        // A special station wins over the route checks.
        if (isSpecialStation()) {
            return R.string.eta_info_no_eta_station;
        } else if (getRoute().getShortName().equals("980")) {
            return R.string.eta_info_canada_line;
        } else {
            return R.string.eta_info_skytrain;
        }
    }

    @Override
    public Integer getIconRes() {
        if (isSpecialStation()) {
            return null;
        } else {
            return R.string.info_skytrain;
        }
    }

    @Override
    public int getBackgroundRes() {
        switch (getRoute().getShortName()) {
        case "980":
            return R.color.canada_line_background;
        case "991":
            return R.color.millennium_line_background;
        case "992":
            return R.color.expo_line_background;
        default:
            // Routes other than the three codes get 0, for the text color below as well.
            return 0;
        }
    }

    @Override
    public int getTextColorRes() {
        switch (getRoute().getShortName()) {
        case "980":
            return R.color.canada_line_text;
        case "991":
            return R.color.millennium_line_text;
        case "992":
            return R.color.expo_line_text;
        default:
            return 0;
        }
    }

    @Override
    public int getStringRes() {
        // Checks run in order: the five listed stops, then the id range of isCanadaLine, then the
        // route code.
        if (isSpecialRoute()) {
            return R.string.skytrain_expo_millennium;
        } else if (isCanadaLine()) {
            return R.string.skytrain_canada_line_branch;
        } else {
            switch (getRoute().getShortName()) {
                case "980":
                    return R.string.skytrain_canada_line;
                case "991":
                    return R.string.skytrain_millennium_line;
                case "992":
                    return R.string.skytrain_expo_line;
                default:
                    return 0;
            }
        }
    }

    @Override
    public String formatStopName(TimetableStore.TimetableRow row) {
        return shortenStopName(row.headsign);
    }

    @Override
    public String getSubtitle() {
        return getStop().getPlatform();
    }


    @Override
    public Boolean showsLocationIcon() {
        return true;
    }

    /* Reloading */
    @Override
    protected void reloadAll() {
        reloadSchedule();
        // Adds the schedule load to the base class's alert, stop and nearby loads.
        super.reloadAll();
    }

    @Override
    public boolean usesLineFilter() {
        // The base onCreate calls this through ActionIcons, so the route is already resolved
        // there.
        return getRoute().getShortName().equals("991");
    }

    /* Child classes */

    public class ScheduleLoader extends DepartureLoader {
        public ScheduleLoader() {
            super(StationDeparturesFragment.this.getDatabase(), 6, -1);
        }

        private Map buildStopNames(List<DepartureTime> schedules) {
            // Maps each raw timetable name to its shortened form; repeated names share one entry.
            Map stopNames = new HashMap();

            for (DepartureTime item : schedules) {
                String stopName  = item.getTimetable().getName();
                String displayName = shortenStopName(stopName);

                stopNames.put(stopName, displayName);
            }

            return stopNames;
        }

        /**
         * Collects the departures of all related stops and returns the earliest ones.
         */
        @Override
        protected List<DepartureTime> fetchDepartures(DepartureFinder finder, Calendar from, int limit) {
            // make time buckets
            Map<Stop, List<DepartureTime>> departuresByStop = new HashMap<Stop, List<DepartureTime>>();
            // Sizes the merged list.
            int totalSize = 0;

            // populate time buckets
            StopDao stopDao = new StopDao(database);
            StopSearch search = new StopSearch(getDatabase());
            List<Integer> stopIds = search.getRelatedStopIds(stopId);
            // The loop variable shadows the fragment's stopId, so each lookup and query uses the
            // related stop's id.
            for (int stopId : stopIds) {
                Stop stop = stopDao.get(stopId);
                // Each stop contributes up to limit departures before merging.
                List<DepartureTime> departures = finder.findDepartures(from, stopId, limit, null, null);
                departuresByStop.put(stop, departures);
                totalSize += departures.size();
            }

            // merge and sort stops
            List all = new ArrayList(totalSize);
            for (List<DepartureTime> departures : departuresByStop.values()) {
                all.addAll(departures);
            }
            // Sorted by DepartureTime's natural order, then cut to limit. Example: limit 6 with
            // buckets of 6 and 4 gives 10 merged entries, and the first 6 are returned.
            Collections.sort(all);

            int to = Math.min(all.size(), limit);
            // subList is a view backed by all, not a copy.
            return all.subList(0, to);
        }

        protected void showSchedules(List<DepartureTime> schedules) {
            // The first delivery inserts the section at index 1, right after the header; later
            // ones update it in place.
            if (departuresItem == null) {
                // create section for first time
                departuresItem = new StopListAdapter.DetailItem(R.string.next_trains, schedules);
                departuresItem.extras = buildStopNames(schedules);
                departuresItem.badge = R.layout.item_station_departure;
                items.add(1, departuresItem);
                adapter.notifyItemInserted(1);
            } else {
                // replace results in existing header
                departuresItem.items = schedules;
                departuresItem.extras = buildStopNames(schedules);
                adapter.notifyItemChanged(items.indexOf(departuresItem));
            }

            // Ends the swipe spinner and stamps the finish time that isRefreshDue measures from.
            refreshController.stopRefreshing();
            lastLoadTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void onPostExecute(Object schedules) {
            showSchedules((List) schedules);
        }
    }
}
