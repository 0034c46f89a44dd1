/*
 * Shows a route's alerts between a header row and a footer row, taking the route from the parent
 * RouteDetailFragment. Each loadData call starts a new LoadStopsTask for the route's short name
 * without leading zeros, and its result replaces the previous alert rows in items. Loads start on
 * first view creation, on refresh, on push alert events received while started, and on resume
 * after a cancelled load delivered nothing.
 */
package app.ui.route;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.timetable.Route;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.alerts.AlertLoadTask;
import app.transit.AnalyticsHelper;
import app.transit.TextFormatter;

import ca.zenvitix.mobile.android.data.push.MessagingService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import transit.ui.ListFragment;

public class StopsFragment extends ListFragment {
    /**
     * Rows the adapter displays; createAdapter builds the adapter on this list.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Alert rows currently inserted in items; they are removed before each new result is added.
     */
    private ArrayList loadedItems = new ArrayList<>();
    private LoadStopsTask loadTask;
    private Route route;

    private class LoadStopsTask extends AlertLoadTask {

        public LoadStopsTask() {
            // Needs route, so the task is created only after onCreate has set it.
            super(new AlertDatabase(StopsFragment.this.getContext()),
                    TextFormatter.stripLeadingZeros(StopsFragment.this.route.getShortName()));
        }

        @Override
        protected void logResult(List alerts) {
            super.logResult(alerts);
            refreshController.stopRefreshing();
            // Each alert is logged to analytics only when removeAlerts returns false.
            boolean removed = removeAlerts(loadedItems, adapter, items);
            for (Alert alert : (List<Alert>) alerts) {
                loadedItems.add(new StopsAdapter.StopRow(alert,
                        StopsFragment.this.getFragmentManager()));
                if (!removed) {
                    AnalyticsHelper.forFragment(StopsFragment.this)
                            .logAlert(alert);

                }
            }
            insertAlerts(loadedItems, adapter, items);
        }

        @Override
        protected void onPostExecute(List<Alert> result) {
            logResult(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending load is cancelled in onPause.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it delivered starts again.
        if (loadTask.isCancelled() && loadedItems.isEmpty()) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between registering here and unregistering in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty check keeps the header and footer from being added again when the view is
        // recreated from the back stack.
        if (items.size() == 0) {
            items.add(new StopsAdapter.HeaderItem(route));
            items.add(new StopsAdapter.FooterItem(route));
            loadData();
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new StopsAdapter(items);
    }

    @Override
    public void onRefresh() { loadData(); }

    public void loadData() {
        // Each call replaces the previous reference, so onPause cancels only the latest task.
        loadTask = new LoadStopsTask();
        loadTask.execute(new Void[0]);
    }

    /**
     * MAIN delivery runs loadData on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessagingService.AlertEnvelope event) {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouteDetailFragment parent = (RouteDetailFragment)getParentFragment();
        route = parent.getRoute();
    }
}
