package app.ui.route;

import app.events.EventDispatcher;
import app.events.OnEvent;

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

import transit.ui.RecyclerListFragment;

public class StopsFragment extends RecyclerListFragment {
    /**
     * loadedItems holds the alert rows currently inserted into items.
     */
    private ArrayList items = new ArrayList<>();
    private ArrayList loadedItems = new ArrayList<>();
    private LoadStopsTask loadTask;
    private Route route;

    private class LoadStopsTask extends AlertLoadTask {

        public LoadStopsTask() {
            // Needs route, so the task is created only after x0 has set it.
            super(new AlertDatabase(StopsFragment.this.x()),
                    TextFormatter.stripLeadingZeros(StopsFragment.this.route.getShortName()));
        }

        @Override
        protected void logResult(List alerts) {
            super.logResult(alerts);
            itemsLayer.b();
            // Old alert rows are removed first; alerts are logged only when removeAlerts returns
            // false.
            boolean isFresh = removeAlerts(loadedItems, adapter, items);
            for (Alert alert : (List<Alert>) alerts) {
                loadedItems.add(new StopsAdapter.StopRow(alert,
                        StopsFragment.this.F()));
                if (!isFresh) {
                    AnalyticsHelper.forFragment(StopsFragment.this)
                            .logAlert(alert);

                }
            }
            insertAlerts(loadedItems, adapter, items);
        }

        @Override
        protected void onPostExecute(Object result) {
            List<Alert> alerts = (List<Alert>)result;
            logResult(alerts);
        }
    }

    @Override
    public void N0() {
        super.N0();
        // Any pending load is cancelled in N0.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void U0() {
        super.U0();
        // Events arrive only between registering here and unregistering in V0.
        EventDispatcher.getDefault().register(this);
    }

    @Override
    public void V0() {
        EventDispatcher.getDefault().unregister(this);
        super.V0();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items outlives the view, so header, footer and the first load happen only once.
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
    public void loadData() {
        loadTask = new LoadStopsTask();
        loadTask.execute(new Void[0]);
    }

    @OnEvent(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessagingService.AlertEnvelope event) {
        loadData();
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        RouteDetailFragment parent = (RouteDetailFragment)L();
        route = parent.getRoute();
    }
}
