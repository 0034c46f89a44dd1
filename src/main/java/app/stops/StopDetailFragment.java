/*
 * Shows one stop's details as a single RecyclerView list, keeping the rows in items and notifying
 * the adapter of each insertion or change. For a stop with a timetable, onViewCreated starts three
 * loads: ArrivalRefreshTask fills the next-departures row, ArrivalLoadTask inserts the timetable
 * switch and then the action rows, and RouteLoadTask replaces the alert rows. A Timer and
 * swipe-to-refresh rerun the departures load whenever shouldRefresh allows it. onPause cancels the
 * tasks and the timer, and onResume restarts the cancelled loads. Action rows open a map search, a
 * stop web page or an SMS draft, and EventBus events refresh the alerts and the header subtitle.
 */
package app.stops;

import ca.zenvitix.mobile.android.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import R.CalendarDao;
import R.FavoriteStops;
import R.RouteStopDao;
import R.StopDao;

import data.PreferenceStore;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.alerts.AlertLoadTask;
import app.timetable.DepartureTime;
import app.timetable.DepartureFinder;
import app.timetable.Stop;
import app.timetable.Timetable;
import app.timetable.TimetableStore;
import app.transit.ActionIcons;
import app.transit.AnalyticsHelper;

import app.departures.DepartureLoader;

import transit.ui.ListFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.zenvitix.mobile.android.data.push.MessagingService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

/**
 * One list, items, holds the header at 0, then alert items, departures, the timetable switch and
 * the action items at the end. Arrivals, alerts and the refresh timer only run when hasTimetable
 * is set.
 */
public class StopDetailFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * elapsedRealtime of the last delivered departures. It stays 0 until then, so shouldRefresh
     * measures the age from boot.
     */
    private long lastLoadTime = 0;

    private Stop stopInfo;
    /**
     * Taken from the parent's checkTimetable. It gates the loads, the refresh timer and swipe
     * refresh.
     */
    private boolean hasTimetable;

    private ArrivalRefreshTask refreshTask;
    private ArrivalLoadTask arrivalTask;
    private RouteLoadTask routeLoadTask;

    private Timer refreshTimer;

    private ActionIcons actionIcons;
    private PreferenceStore calendarDao;

    private List items = new ArrayList();
    /**
     * The alert rows currently in items, kept so that removeAlerts can take them out before the
     * new ones are inserted.
     */
    private List alertItems = new ArrayList();

    private StopListAdapter.TimetableItem headerItem;
    /**
     * Null until the first departures arrive. getRouteNames and ArrivalLoadTask use it to tell
     * whether the row is in the list yet.
     */
    private StopListAdapter.DetailItem departuresItem;

    /**
     * The Timer fires on its own thread, so the check and the refresh are posted to the UI thread,
     * where the list and adapter are changed.
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldRefresh()) {
                        onRefresh();
                    }
                }
            });
        }
    }

    private class RouteLoadTask extends AlertLoadTask {

        public RouteLoadTask() {
            super(new AlertDatabase(getContext()), stopInfo.getId(),
                    new RouteStopDao(getDatabase(), new StopDao(getDatabase())));
        }

        @Override
        protected void logResult(List alerts) {
            super.logResult(alerts);

            // The old alert rows are removed first so that a reload replaces them rather than
            // adding to them. The new alerts are logged to analytics only when removeAlerts
            // returns false.
            boolean skipReport = removeAlerts(alertItems, adapter, items);

            for (Alert alert : (List<Alert>) alerts) {
                alertItems.add(new StopListAdapter.MapItem(alert, getFragmentManager()));

                if (!skipReport) {
                    AnalyticsHelper.forFragment(StopDetailFragment.this).logAlert(alert);
                }
            }

            insertAlerts(alertItems, adapter, items);
        }

        @Override
        protected void onPostExecute(List<Alert> o) {
            logResult((List) o);
        }
    }

    private class ArrivalRefreshTask extends DepartureLoader {
        public ArrivalRefreshTask() {
            super(getDatabase(), 6, -5);
        }

        @Override
        protected List fetchDepartures(DepartureFinder depFinder, Calendar from, int limit) {
            return depFinder.findDepartures(from, stopInfo.getId(), limit, null, null);
        }

        protected void updateDepartures(List departures) {
            // The first result inserts the row just after the header and the alerts; for example,
            // with two alerts it lands at position 3. Later results replace its list in place and
            // notify only that row.
            if (departuresItem == null) {
                departuresItem = new StopListAdapter.DetailItem(R.string.next_buses, departures);
                int position = alertItems.size() + 1;
                items.add(position, departuresItem);
                adapter.notifyItemInserted(position);
            } else {
                departuresItem.items = departures;
                adapter.notifyItemChanged(items.indexOf(departuresItem));
            }

            // Stops the swipe spinner and records the time that shouldRefresh compares against.
            refreshController.stopRefreshing();
            lastLoadTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void onPostExecute(Object o) {
            updateDepartures((List) o);
        }
    }

    private class ArrivalLoadTask extends AsyncTask<Void, Void, TimetableStore> {

        @Override
        protected TimetableStore doInBackground(Void... voids) {
            // Runs off the UI thread and reads every timetable row for the stop into one store,
            // grouped by headsign.
            TimetableStore store = new TimetableStore();
            Cursor result = TimetableStore.queryStop(getDatabase(), stopInfo.getId());

            while (result.moveToNext()) {

                TimetableStore.TimetableRow row = new TimetableStore.TimetableRow(result);
                Timetable timetable = new Timetable(row.stopId, row.serviceId, row.headsignId, row.schedule);
                store.addTimetable(row.headsign, timetable);
            }

            result.close();

            return store;
        }

        @Override
        protected void onPostExecute(TimetableStore store) {
            int index = items.indexOf(departuresItem);
            // The switch row goes right after departures when they are already listed (departures
            // at 3 puts it at 4); otherwise it goes at 1, just after the header.
            int position = index > -1 ? 1 + index : 1;
            StopListAdapter.SwitchItem item = new StopListAdapter.SwitchItem(store, calendarDao);
            items.add(position, item);
            adapter.notifyItemInserted(position);
            // The action rows are appended after the switch, so for a stop with a timetable they
            // appear only once this load has finished.
            addRouteItems();
            // Delivered, so onResume does not load it again.
            arrivalTask = null;
        }
    }

    /**
     * Appends up to three action rows at the end of the list. The tertiary row needs a stop code
     * above 0 and a device with a phone type; the secondary and primary rows need only the code.
     * With code 0 nothing is added, and the notification covers zero rows.
     */
    private void addRouteItems() {
        int numItems = 0;
        boolean hasSms = stopInfo.getCode() > 0;
        boolean hasPhone = ((TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        if (hasSms && hasPhone) {
            numItems++;
            items.add(new StopListAdapter.TertiaryActionItem(this));
        }

        if (hasSms) {
            numItems += 2;
            items.add(new StopListAdapter.SecondaryActionItem(this));
            items.add(new StopListAdapter.PrimaryActionItem(this));
        }

        // items.size() - numItems is the index of the first row added here, because every row is
        // appended.
        adapter.notifyItemRangeInserted(items.size() - numItems, numItems);
    }

    /**
     * The header row shows the favorite label as its subtitle when the stop is a favorite, and an
     * info icon when the stop is accessible.
     */
    private StopListAdapter.TimetableItem buildHeaderItem() {
        StopListAdapter.TimetableItem item = new StopListAdapter.TimetableItem(
                stopInfo, R.color.bus_header_text, R.color.bus_header_background);

        FavoriteStops.FavoriteStop favorite = FavoriteStops.findFavorite(getContext(), stopInfo.getId());

        if (favorite != null) {
            item.subtitle = favorite.label;
        }

        if (stopInfo.isAccessible()) {
            item.leftViews.add(actionIcons.infoIcon(null));
        }

        return item;
    }

    /**
     * Reads the departures currently shown, as the last ArrivalRefreshTask left them in
     * departuresItem; while no refresh has filled departuresItem, the list is empty.
     */
    private List getRouteNames() {
        // Without departures (no timetable, or none loaded yet) there are no routes to name.
        if (departuresItem == null) {
            return new ArrayList();
        }

        // One headsign id per shown departure, so an id repeats when several departures share a
        // headsign.
        List headsignIds = new ArrayList(departuresItem.items.size());

        for (DepartureTime departure : (List<DepartureTime>) departuresItem.items) {
            headsignIds.add(departure.getTimetable().getHeadsignId());
        }

        StopDao stopDb = new StopDao(getDatabase());
        RouteStopDao routeStopDb = new RouteStopDao(getDatabase(), stopDb);

        return routeStopDb.getRouteNamesForHeadsigns(headsignIds, true);
    }

    private void startRouteLoader() {
        routeLoadTask = new RouteLoadTask();
        routeLoadTask.execute(new Void[0]);
    }

    private void startArrivalLoader() {
        refreshTask = new ArrivalRefreshTask();
        refreshTask.start();
    }

    /**
     * Opens the stop's web page, keyed by its stop code, in a browser through ACTION_VIEW, and
     * logs the item.
     */
    private void openStopWebsite() {
        String number = String.valueOf(stopInfo.getCode());
        Uri url = Uri.parse("https://translink.ca/next-bus/results/#/text/stop/" + number);
        Intent show = new Intent(Intent.ACTION_VIEW);
        show.setData(url);

        AnalyticsHelper.forFragment(StopDetailFragment.this)
                .logItem(number, number, "open_tl");
        startActivity(show);
    }

    private void openMaps() {
        String number = String.valueOf(stopInfo.getCode());
        String name = stopInfo.getName();
        // The stop name is URL-encoded so that spaces and symbols survive in the query string.
        Uri url = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + URLEncoder.encode(name));
        Intent show = new Intent(Intent.ACTION_VIEW);
        show.setData(url);

        AnalyticsHelper.forFragment(StopDetailFragment.this)
                .logItem(number, number, "open_maps");
        startActivity(show);
    }

    /**
     * The SMS body is the stop code followed by the route names when there are at most two. For
     * example, code 51234 with routes 9 and 14 gives "51234 9 14". With three or more names only
     * the code and a space are sent, and the name count is logged as quantity.
     */
    private void sendStopSms() {
        String code = String.valueOf(stopInfo.getCode());
        List routeNames = getRouteNames();
        String message;

        if (routeNames.size() <= 2) {
            message = code + " " + TextUtils.join(" ", routeNames);
        } else {
            message = code + " ";
        }

        Intent call = new Intent(Intent.ACTION_VIEW);
        call.setData(Uri.parse("sms:33333"));
        call.putExtra("sms_body", message);
        call.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = AnalyticsHelper.itemBundle(code, code, "sms_33333");
        bundle.putLong("quantity", routeNames.size());

        AnalyticsHelper.forFragment(StopDetailFragment.this).logViewItem(bundle);
        startActivity(call);
    }

    // Refresh only for stops that load arrivals, when no refresh is running and the last load is over a minute old
    private boolean shouldRefresh() {
        if (!hasTimetable) {
            return false;
        }

        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            return false;
        }

        // For example, a last load at 100000 ms checked at 150000 ms is 50000 ms old, which is not
        // over 60000, so no refresh happens.
        return SystemClock.elapsedRealtime() - lastLoadTime > DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Reports back through the target fragment's onActivityResult with request code 0: RESULT_OK
     * from the positive button, RESULT_CANCELED from the negative one.
     */
    public static class SmsDisclaimerDialog extends DialogFragment {
        /**
         * Shown from onClick, which sets this fragment as the target before the dialog appears.
         */
        public static SmsDisclaimerDialog newInstance() {
            return new SmsDisclaimerDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);

            builder.setTitle(R.string.sms_disclaimer_title);
            builder.setMessage(R.string.sms_disclaimer_message);

            builder.setPositiveButton(R.string.sms_disclaimer_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Passes the activity's intent as data; StopDetailFragment.onActivityResult
                    // reads only the result code.
                    getTargetFragment().onActivityResult(0, Activity.RESULT_OK, getActivity().getIntent());
                }
            });

            builder.setNegativeButton(R.string.sms_disclaimer_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getTargetFragment().onActivityResult(0, Activity.RESULT_CANCELED, getActivity().getIntent());
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // AlertDialog creates its message view only when shown, so the text size is set after
            // show().
            TextView message = dialog.findViewById(android.R.id.message);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            return dialog;
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is built on the same items list that the tasks change, so every change to
        // the list is followed by a notify call.
        return new StopListAdapter(items);
    }

    @Override
    public void onRefresh() {
        startArrivalLoader();
    }

    @Override
    public void onClick(View view) {
        SharedPreferences data = FavoriteStops.getPrefs(getActivity());

        switch (view.getId()) {
            case R.id.today_primary_button:
                openMaps();
                break;

            case R.id.today_secondary_button:
                openStopWebsite();
                break;

            case R.id.today_tertiary_button:
                // Once the disclaimer has been accepted, the stored flag skips the dialog on every
                // later tap.
                if (data.getBoolean("sms_disclaimed", false)) {
                    sendStopSms();
                } else {
                    SmsDisclaimerDialog dialog = SmsDisclaimerDialog.newInstance();
                    // Makes this fragment the target so the dialog's answer reaches onActivityResult.
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "dialog");
                    AnalyticsHelper.forFragment(StopDetailFragment.this).logDialog("sms_disclaimer");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any result other than RESULT_CANCELED stores the flag
        // with a synchronous commit and sends the SMS right away.
        if (resultCode != Activity.RESULT_CANCELED) {
            SharedPreferences prefs = FavoriteStops.getPrefs(getActivity());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("sms_disclaimed", true);
            edit.commit();

            sendStopSms();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent must be a StopFragment or the cast throws. The stop and the timetable flag
        // are read here, before any view or task needs them.
        StopFragment wrapper = (StopFragment) getParentFragment();
        stopInfo = wrapper.getStop();
        hasTimetable = wrapper.checkTimetable();

        actionIcons = new ActionIcons(getContext(), getFragmentManager(), false);
        calendarDao = new CalendarDao(getDatabase());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (refreshTask != null) {
            // cancel(true) may interrupt work that is running. The fields stay set, so onResume
            // can tell which loads were cancelled.
            refreshTask.cancel(true);
        }

        if (arrivalTask != null) {
            arrivalTask.cancel(true);
        }

        if (routeLoadTask != null) {
            routeLoadTask.cancel(true);
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldRefresh()) {
            onRefresh();
        }

        // Loads that onPause cancelled before they delivered start again.
        if (arrivalTask != null && arrivalTask.isCancelled()) {
            arrivalTask = new ArrivalLoadTask();
            arrivalTask.execute();
        }

        // Alerts are reloaded only if none are shown yet.
        if (routeLoadTask != null && routeLoadTask.isCancelled() && alertItems.isEmpty()) {
            startRouteLoader();
        }

        if (hasTimetable) {
            refreshTimer = new Timer();
            // The first tick comes after 61 s and then one every minute, and each tick still goes
            // through shouldRefresh. Each resume creates a new Timer, which onPause cancels.
            refreshTimer.schedule(new RefreshTimerTask(), 61000L, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only delivered while registered; onStop unregisters in reverse order.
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

        // Without a stop, the list stays empty.
        if (stopInfo == null) {
            return;
        }

        // The fragment keeps items when its view is recreated, so an already filled list is not
        // built again.
        if (items.size() > 0) {
            return;
        }

        headerItem = buildHeaderItem();
        items.add(headerItem);

        if (hasTimetable) {
            startArrivalLoader();
            startRouteLoader();

            arrivalTask = new ArrivalLoadTask();
            arrivalTask.execute();

        } else {
            // A stop without a timetable gets a placeholder row and its action rows at once, and
            // swipe refresh is turned off because nothing can be reloaded.
            items.add(new StopListAdapter.EmptyItem());
            addRouteItems();
            refreshController.refreshLayout.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessagingService.AlertEnvelope event) {
        // A pushed alert restarts the alert load, and any load still running is cancelled first so
        // its result does not arrive as well.
        if (routeLoadTask != null) {
            routeLoadTask.cancel(true);
        }

        startRouteLoader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FavoriteStops.FavoriteRemovedEvent event) {
        // The header is always at position 0, so only that row is refreshed.
        headerItem.subtitle = null;
        adapter.notifyItemChanged(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditStopNameDialog.StopRenamedEvent event) {
        headerItem.subtitle = event.stop.label;
        adapter.notifyItemChanged(0);
    }
}
