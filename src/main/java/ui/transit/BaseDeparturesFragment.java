/*
 * Builds a stop's screen as one shared item list fed to a StopListAdapter: a header, a departures
 * section, a nearby-stops section and alert rows. onCreate reads the stop and route ids, and
 * onViewCreated adds the header and calls reloadAll. reloadAll starts three AsyncTasks whose
 * onPostExecute insert their sections on the main thread. onPause cancels all loaders, and
 * onResume restarts alerts plus any section whose loader was cancelled before delivering.
 * Subclasses supply the header's look and the stop-name format through abstract hooks, and getStop
 * and getRoute cache their lookups for the fragment's life.
 */
package ui.transit;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.alerts.AlertLoadTask;
import R.CalendarDao;
import R.StopDao;
import app.stops.StopListAdapter;
import app.timetable.Route;
import app.timetable.Stop;
import app.timetable.Timetable;
import app.timetable.TimetableStore;
import app.transit.ActionIcons;
import app.transit.AnalyticsHelper;
import app.transit.StopButtonGrid;
import app.transit.TextFormatter;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.zenvitix.mobile.android.data.StopSearch;
import ca.zenvitix.mobile.android.data.push.MessagingService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import transit.ui.ListFragment;

/**
 * Base screen for a stop: a header, its timetables, nearby stops and alerts.
 */
public abstract class BaseDeparturesFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Header row built by buildHeader; kept so subclasses can find it in items and redraw it.
     */
    protected StopListAdapter.TimetableItem headerItem;
    /**
     * Null until StopLoader delivers; onResume uses that to tell whether the load must restart,
     * and FavoritesLoader places its section after this one.
     */
    protected StopListAdapter.SwitchItem departuresSection;
    /**
     * Null until FavoritesLoader delivers; StopLoader places its section before this one, so the
     * order header, departures, nearby stops holds whichever loader finishes first.
     */
    protected StopListAdapter.ChipsItem stopsSection;

    protected int stopId;
    /**
     * From argument "R"; 0 when absent, which makes getRoute search for a route instead of loading
     * one by id.
     */
    protected int lineId;

    // loaders
    private StopLoader stopLoader;
    /**
     * Each loader field holds the latest task so onPause can cancel it; a cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, so it never touches the adapter after a pause.
     */
    private FavoritesLoader favoritesLoader;
    private AlertLoader alertLoader;

    /**
     * Built in onCreate with usesLineFilter(), so that hook already runs during onCreate;
     * buildHeader takes its icons from here.
     */
    private ActionIcons iconFactory;

    /**
     * Filled lazily by getStop and getRoute, so each lookup hits the database once per
     * instance.
     */
    private Stop stopCache;
    private Route routeCache;

    /* List items */
    protected List items = new ArrayList();
    /**
     * items is the very list the adapter reads, because createAdapter passes it, so each insertion
     * below is followed by a notify call; alerts holds alert rows as MapItem, which AlertLoader
     * splices into items through removeAlerts and insertAlerts.
     */
    protected List alerts = new ArrayList();

    /* UI hooks */
    public abstract boolean showsEta();
    /**
     * Hooks read by buildHeader: showsEta and getTitleRes pick the toggle icon, getIconRes adds an
     * info icon unless null, the two color resources style the header, getStringRes sets its title
     * and getSubtitle its display name.
     */
    public abstract int getTitleRes();
    public abstract Integer getIconRes();
    public abstract int getBackgroundRes();
    public abstract int getTextColorRes();
    public abstract int getStringRes();
    /**
     * Gives the name each timetable row is filed under in StopLoader.
     */
    public abstract String formatStopName(TimetableStore.TimetableRow row);
    public abstract String getSubtitle();
    /**
     * Both null and false leave the favorite icon out of the header.
     */
    public abstract Boolean showsLocationIcon();
    public abstract boolean usesLineFilter();


    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here, so the fragment has to be created with arguments.
        Bundle args = getArguments();
        // "S" is required. When "R" is missing it reads as 0, and getRoute then searches for
        // the best route for the stop.
        stopId = args.getInt("S");
        lineId = args.getInt("R");
        iconFactory = new ActionIcons(getContext(), getFragmentManager(), usesLineFilter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The first getStop and getTitle calls query the database on the main thread; later calls
        // use the cache.
        AnalyticsHelper.forFragment(this)
                .logItem(String.valueOf(getStop().getId()), getTitle(), "station");

        return view;
    }

    @Override
    public void onPause() {
        // Loaders that had not finished leave their section null, which onResume checks to restart
        // them.
        if (stopLoader != null) {
            stopLoader.cancel(true);
        }

        if (favoritesLoader != null) {
            favoritesLoader.cancel(true);
        }

        if (alertLoader != null) {
            alertLoader.cancel(true);
        }

        super.onPause();
    }

    /**
     * Reloads the alerts.
     */
    @Override
    public void onResume() {
        super.onResume();

        // always load alerts when resumed
        startRealtimeLoad();

        // Loads that onPause cancelled before they delivered start again.
        if (stopLoader.isCancelled() && departuresSection == null) {
            // Only a cancelled loader whose section is still null is replaced, so a section that
            // already arrived is not inserted twice.
            stopLoader = new StopLoader();
            stopLoader.execute();
        }

        if (favoritesLoader.isCancelled() && stopsSection == null) {
            favoritesLoader = new FavoritesLoader();
            favoritesLoader.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so pushed alert envelopes reload alerts only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /* UI */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getTitle());

        // items outlives the view when it is rebuilt from the back stack, so the header and first
        // loads are created only once and a later view reuses the filled list.
        if (items.size() == 0) {
            headerItem = buildHeader();
            items.add(headerItem);
            reloadAll();
        }
    }

    @Override
    protected void onListViewCreated(SwipeRefreshLayout refreshLayout) {
        super.onListViewCreated(refreshLayout);
        // Pull-to-refresh is off by default; StationDeparturesFragment turns it on.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new StopListAdapter(items);
    }

    @Override
    public void onRefresh() {
        // Only the alert load restarts here; subclasses add their own reloads.
        startRealtimeLoad();
    }

    /**
     * Hook run on the main thread just before the departures section is inserted; empty by
     * default.
     */
    public void onDataPrepared() {}

    /* Route */
    private StopListAdapter.TimetableItem buildHeader() {
        // Every header property comes from a subclass hook; left icons are added in the order
        // favorite, toggle, info, with the first and last optional.
        StopListAdapter.TimetableItem item = new StopListAdapter.TimetableItem(getStop(),
                getTextColorRes(), getBackgroundRes());
        item.displayName = getSubtitle();
        item.titleRes = getStringRes();
        item.stopName = getTitle();

        // stop actions
        Boolean locationIcon = showsLocationIcon();
        if (locationIcon != null && locationIcon) {
            ImageView iconView = iconFactory.favoriteIcon(true);
            item.leftViews.add(iconView);
        }

        ImageView iconView = iconFactory.toggleIcon(showsEta(), getTitleRes());
        item.leftViews.add(iconView);

        Integer externalLogoRes = getIconRes();
        if (externalLogoRes != null) {
            iconView = iconFactory.infoIcon(externalLogoRes);
            item.leftViews.add(iconView);
        }

        return item;
    }

    public Route getRoute() {
        // Opened from a route list, lineId is that route's id and findById is used; opened through
        // a newInstance that sets only "S", lineId is 0 and StopSearch picks the route. A null
        // result is not cached, so the lookup repeats on the next call.
        if (routeCache != null) {
            return routeCache;
        } else if (lineId > 0) {
            routeCache = Route.findById(getContext(), lineId);
        } else {
            routeCache = new StopSearch(getDatabase())
                    .findBestRoute(stopId);
        }

        return routeCache;
    }

    public String getTitle() {
        return TextFormatter.toTitleCase(getStop().getName());
    }

    public Stop getStop() {
        if (stopCache != null) {
            return stopCache;
        }

        // A null result leaves stopCache empty, so the next call queries again.
        StopDao dao = new StopDao(getDatabase());
        stopCache = dao.get(stopId);

        return stopCache;
    }

    /* Animation */
    protected boolean keepsOrder() {
        // Copied into showIntermediateStops of the departures section; StationFragment returns
        // true.
        return false;
    }

    /* Reloading */
    private void startRealtimeLoad() {
        // A load still running is dropped, so only the newest one applies its alerts.
        if (alertLoader != null) {
            alertLoader.cancel(true);
        }

        alertLoader = new AlertLoader();
        alertLoader.execute(new Void[0]);
    }

    /**
     * Runs on the main thread for each alert envelope posted to the default EventBus and starts a
     * fresh alert load; startRealtimeLoad also cancels a running one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessagingService.AlertEnvelope envelope) {
        if (alertLoader != null) {
            alertLoader.cancel(true);
        }

        startRealtimeLoad();
    }

    protected void reloadAll() {
        // Constructing AlertLoader calls getRoute, so the route is resolved and cached on the main
        // thread before the other two loaders start.
        startRealtimeLoad();

        stopLoader = new StopLoader();
        stopLoader.execute();

        favoritesLoader = new FavoritesLoader();
        favoritesLoader.execute();
    }

    /* Child classes */
    private class StopLoader extends AsyncTask<Void, Void, TimetableStore> {
        /**
         * Runs on a background thread through doInBackground: gathers the related stop ids from
         * StopSearch, queries their timetable rows, and adds one Timetable per row under the name
         * formatStopName returns.
         */
        protected TimetableStore loadStops(Void... args) {
            TimetableStore stopData = new TimetableStore();

            StopSearch search = new StopSearch(getDatabase());
            List<Integer> stopIds = search.getRelatedStopIds(stopId);

            Cursor c = TimetableStore.queryStops(getDatabase(), stopIds);
            while (c.moveToNext()) {
                TimetableStore.TimetableRow item = new TimetableStore.TimetableRow(c);
                Timetable timetable = new Timetable(item.stopId,
                        item.serviceId, item.headsignId, item.schedule) ;
                stopData.addTimetable(formatStopName(item), timetable);
            }
            c.close();

            return stopData;
        }

        protected void showStops(TimetableStore stopData) {
            // Called before the section exists, so a redraw here sees the header but not the new
            // departures.
            onDataPrepared();

            CalendarDao calendarDao = new CalendarDao(getDatabase());
            departuresSection = new StopListAdapter.SwitchItem(stopData, calendarDao);
            departuresSection.showTitles = false;
            departuresSection.showIntermediateStops = keepsOrder();

            // Goes before stopsSection if that arrived first, otherwise at the end. Example: items
            // [header, stops] gives idx 1 and becomes [header, departures, stops]; items [header]
            // gives idx 1 from the size.
            int idx = items.indexOf(stopsSection);
            if (idx <= -1) {
                idx = items.size();
            }
            items.add(idx, departuresSection);
            adapter.notifyItemInserted(idx);
        }

        @Override
        protected TimetableStore doInBackground(Void... args) {
            return loadStops(args);
        }

        @Override
        protected void onPostExecute(TimetableStore stopData) {
            showStops(stopData);
        }
    }

    private class FavoritesLoader extends AsyncTask<Void, Void, List> {
        protected List loadFavorites(Void... args) {
            // Reads stopCache directly, so getStop must have run before this loader starts.
            // onCreateView calls it.
            return StopButtonGrid.nearbyStops(getDatabase(), stopCache.toLocation());
        }

        protected void showFavorites(List entries) {
            stopsSection = new StopListAdapter.ChipsItem(entries, getFragmentManager());

            // Goes right after departuresSection if present, otherwise at the end; with [header,
            // departures] idx is 1 + 1 = 2, giving [header, departures, stops].
            int idx = items.indexOf(departuresSection);
            if (idx > -1) {
                idx += 1;
            } else {
                idx = items.size();
            }

            items.add(idx, stopsSection);
            adapter.notifyItemInserted(idx);
        }

        @Override
        protected List doInBackground(Void... args) {
            return loadFavorites(args);
        }

        @Override
        protected void onPostExecute(List entries) {
            showFavorites(entries);
        }
    }

    /**
     * Alert load for the current route; logResult swaps the old alert rows for the new ones.
     */
    private class AlertLoader extends AlertLoadTask {

        public AlertLoader() {
            // Alerts are selected by the route's short name, so creating this loader triggers
            // getRoute.
            super(new AlertDatabase(BaseDeparturesFragment.this.getContext()),
                    BaseDeparturesFragment.this.getRoute().getShortName());
        }

        @Override
        protected void logResult(List result) {
            super.logResult(result);

            // The old alert rows leave items first; each new alert is logged to analytics only
            // when removeAlerts returned false.
            boolean removed = removeAlerts(alerts, adapter, items);
            for (Alert alert : (List<Alert>) result) {
                alerts.add(new StopListAdapter.MapItem(alert, getFragmentManager()));

                if (!removed) {
                    AnalyticsHelper.forFragment(BaseDeparturesFragment.this)
                            .logAlert(alert);
                }
            }
            insertAlerts(alerts, adapter, items);
        }

        @Override
        protected void onPostExecute(List<Alert> result) {
            // Hands the result to logResult, which edits items and the adapter.
            logResult((List) result);
        }
    }
}
