/*
 * Exercises the stop screen opened from a stop link: the departures list, the day grid tabs, the
 * favourite and rename items, the text, web and map actions, and loading while paused. rows binds
 * every adapter item of the departures tab into its own view holder, and listText joins each row's
 * visible texts with "|", so rows are compared as strings such as "50001|...|Zone BUS". page finds
 * a pager page by the index at the end of its tag. PushAlertsTest also uses stopScreen and
 * listText, and tearDown resets the clock that several tests fix.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import R.FavoriteStops;
import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.stops.RouteListFragment;
import app.stops.StopDetailFragment;
import app.stops.StopFragment;
import app.transit.DateFormats;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The stop screen opened by a /stop/<id> link. */
@RunWith(RobolectricTestRunner.class)
public class StopScreenTest {
    /**
     * Runs after every test, whether or not it fixed the clock.
     */
    @After
    public void tearDown() {
        Host.resetClock();
    }

    @Test
    public void showsTitleNextDeparturesTimetableAndAWeekdayGridStarringTheNextBus() {
        // Wednesday 17:30, so the weekday service applies.
        Host.setLocalTime(Calendar.WEDNESDAY, 17, 30);
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        StopFragment stop = stopScreen(activity);

        assertEquals("EB W Hastings St FS Burrard St", activity.getTitle().toString());
        ViewPager pager = stop.getView().findViewById(R.id.pager);
        // A departures tab plus one tab for each day type.
        assertEquals(Arrays.asList("Departures", "Weekdays", "Saturday", "Sunday"), tabTitles(pager));
        List<String> list = listText(stop);
        assertEquals("50001|EB W Hastings St FS Burrard St|Zone BUS", list.get(0));
        // the next six from five minutes ago, routes 14 and R4 taking turns
        assertEquals("Next buses|05.30p|14|HASTINGS|05.34p|R4|JOYCE STN|05.40p|14|HASTINGS|05.44p|R4|JOYCE STN"
                + "|05.50p|14|HASTINGS|05.54p|R4|JOYCE STN", list.get(1));
        // Only the start and end of the timetable row are checked: route 14's block first and R4's
        // last, each with its days, first, through and last columns.
        assertTrue(list.get(2), list.get(2).startsWith("Timetable|14|HASTINGS|Days|First|Through|Last|Weekdays|05.00a|12.30a"));
        assertTrue(list.get(2), list.get(2).endsWith("R4|JOYCE STN|Days|First|Through|Last|Weekdays|06.04a|09.04a|03.04p|06.04p"));
        assertEquals(Arrays.asList("Times by text message", "Stop web page", "Show on map"), list.subList(3, 6));

        // the busiest route's hour grid, its first bus from now on starred
        View weekdays = page(stop, 1).getView();
        // The spinner starts on route 14 to HASTINGS.
        assertEquals("14 HASTINGS", String.join(" ", Host.visibleText(weekdays.findViewById(R.id.route_spinner))));
        List<String> grid = Host.visibleText(weekdays.findViewById(R.id.timetable_container));
        // The grid opens with the hour label "5a", followed by that hour's times.
        assertEquals(Arrays.asList("5a", "05.00a", "05.10a"), grid.subList(0, 3));
        assertEquals(112 + 20, grid.size());
        // One star only, on 05.30p, the first weekday time from 17:30 on.
        assertEquals(Arrays.asList("05.30p"), starred(weekdays));
    }

    @Test
    public void onlyAServiceOfTodayGetsTheStarAndNightHoursBelongToTheDayBefore() {
        // Saturday 01:00 is still Friday's service day
        Host.setLocalTime(Calendar.SATURDAY, 1, 0);
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        StopFragment stop = stopScreen(activity);
        ((ViewPager) stop.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // Settles after the pager moves to Saturday so that page(stop, 2) finds that page.
        Host.settle();

        // Friday's service is today's, so the weekday tab carries the star, here on 05.00a.
        assertEquals(Arrays.asList("05.00a"), starred(page(stop, 1).getView()));
        View saturday = page(stop, 2).getView();
        assertEquals("06.00a", Host.visibleText(saturday.findViewById(R.id.timetable_container)).get(1));
        // Saturday's grid starts at 06.00a and has no star, because its service day has not begun
        // yet.
        assertEquals(Arrays.asList(), starred(saturday));
    }

    @Test
    public void favouriteMenuAddsAndRemovesTheStop() {
        FirebaseAnalytics.clearLoggedEvents();
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Host.settle();
        // FAVSTOPS holds each favourite as a space and then its id.
        assertEquals(" 1001", FavoriteStops.getPrefs(activity).getString("FAVSTOPS", null));
        assertTrue(snackbarText(activity).contains("Stop added to favourites"));
        assertEquals("Remove from favourites", toolbar.getMenu().findItem(R.id.menu_favorite).getTitle().toString());
        // The rename item shows only while the stop is a favourite.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_stop_rename).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Host.settle();
        // Removing the only favourite leaves an empty string rather than a missing key.
        assertEquals("", FavoriteStops.getPrefs(activity).getString("FAVSTOPS", null));
        assertTrue(snackbarText(activity).contains("Stop removed from favourites"));
        assertEquals("Add to favourites", toolbar.getMenu().findItem(R.id.menu_favorite).getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_stop_rename).isVisible());
        // The join and leave events both carry the group id fav_stop_ plus the stop id.
        assertEquals(Arrays.asList("join_group {group_id=fav_stop_1001}", "leave_group {group_id=fav_stop_1001}"),
                groupEvents());
    }

    /**
     * Keeps only events whose name ends in "_group".
     */
    private static List<String> groupEvents() {
        List<String> events = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.endsWith("_group")) events.add(event.toString());
        }
        return events;
    }

    @Test
    public void renameShowsTheLabelInTheHeaderAndSavesIt() {
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Host.settle();
        StopFragment stop = stopScreen(activity);

        rename(activity, "Home stop");
        assertEquals("50001|EB W Hastings St FS Burrard St|Zone BUS|Home stop", listText(stop).get(0));
        // The label is saved after its id between backticks, and removing it in the next step
        // brings back the plain " 1001".
        assertEquals(" 1001`Home stop`", FavoriteStops.getPrefs(activity).getString("FAVSTOPS", null));
        assertTrue(snackbarText(activity).contains("Stop name changed"));

        // A blank label counts as no label, so the saved name is removed.
        rename(activity, " ");
        assertEquals(" 1001", FavoriteStops.getPrefs(activity).getString("FAVSTOPS", null));
        assertTrue(snackbarText(activity).contains("Stop name removed"));
    }

    @Test
    public void actionsSendTheSmsAfterTheDisclaimerAndOpenTheWebPageAndTheMap() {
        Host.setLocalTime(Calendar.WEDNESDAY, 17, 30);
        MainActivity activity = Host.start("http://links.example/stop/1001").get();

        clickInList(stopScreen(activity), R.id.today_tertiary_button);
        // The first tap only shows the disclaimer, and nothing is started until it is accepted.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        // The body is the stop code followed by the route numbers, each separated by a space.
        assertSms(activity, "50001 14 R04");
        // Accepting the disclaimer stores sms_disclaimed, which makes the next tap send at once.
        assertTrue(FavoriteStops.getPrefs(activity).getBoolean("sms_disclaimed", false));
        // accepted once: the next tap sends at once
        clickInList(stopScreen(activity), R.id.today_tertiary_button);
        assertSms(activity, "50001 14 R04");

        // The secondary button opens the stop's web page and the primary button a map search for
        // its name.
        clickInList(stopScreen(activity), R.id.today_secondary_button);
        assertEquals("https://translink.ca/next-bus/results/#/text/stop/50001",
                shadowOf(activity).getNextStartedActivity().getDataString());
        clickInList(stopScreen(activity), R.id.today_primary_button);
        assertEquals("https://www.google.com/maps/search/?api=1&query=EB+W+HASTINGS+ST+FS+BURRARD+ST",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void stopWithoutTimetableShowsNoDeparturesAndItsSmsSendsTheCode() {
        MainActivity activity = Host.start("http://links.example/stop/1090").get();
        // Marked as disclaimed in advance so the tap below sends at once.
        FavoriteStops.getPrefs(activity).edit().putBoolean("sms_disclaimed", true).commit();
        StopFragment stop = stopScreen(activity);

        // A stop without a timetable has only the departures tab.
        assertEquals(1, tabTitles(stop.getView().findViewById(R.id.pager)).size());
        assertEquals(Arrays.asList("50090|EB Kingsway FS Royal Oak Ave|Zone BUS",
                "No departures found|Times shown are from the schedule and may change.",
                "Times by text message", "Stop web page", "Show on map"), listText(stop));
        clickInList(stop, R.id.today_tertiary_button);
        // With no routes, the body is the code followed by a trailing space.
        assertSms(activity, "50090 ");
    }

    @Test
    public void rowsAddedToTheDeparturesListAreAnnouncedWithinIt() {
        ActivityController<MainActivity> c = Host.start(null);
        CountDownLatch gate = Host.openHeldBack(c, "http://links.example/stop/1001");
        RecyclerView.Adapter adapter = ((RecyclerView) page(stopScreen(c.get()), 0).getView()
                .findViewById(R.id.recycler_view)).getAdapter();
        List<String> beyond = new ArrayList<>();
        // Records any insert that reaches past the adapter's count at callback time; inserting 2
        // at 5 while the count is 6 would record "5+2".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start + count > adapter.getItemCount()) beyond.add(start + "+" + count);
            }
        });
        gate.countDown();
        Host.settle();
        // Once the load is released, all six rows are present and no insert went past the count.
        assertEquals(6, adapter.getItemCount());
        assertEquals(Arrays.asList(), beyond);
        c.pause();
    }

    @Test
    public void aStopPausedWhileItLoadsShowsItsAlertTimetableAndActionsWhenResumed() {
        ActivityController<MainActivity> c = Host.start(null);
        // Saves an alert for route 14 with a null stop code, posted an hour ago and expiring in an
        // hour, before the stop opens.
        AlertDatabase.saveAlert(new AlertDatabase(c.get()).getWritableDatabase(), new Alert("a1", "Detour on Hastings",
                "src", DateFormats.formatUtcIso(DateFormats.hoursFromNow(-1)), DateFormats.formatUtcIso(DateFormats.hoursFromNow(1)), "14", null));
        CountDownLatch gate = Host.openHeldBack(c, "http://links.example/stop/1001");
        // Paused and resumed while the open is still held back, so the load finishes after the
        // resume.
        c.pause().resume();
        gate.countDown();
        Host.settle();
        List<String> list = listText(stopScreen(c.get()));
        // The alert row sits at 1, pushing the timetable to 2 and the three actions to 3 to 5.
        assertTrue(list.get(1), list.get(1).startsWith("Detour on Hastings|"));
        assertTrue(list.get(2), list.get(2).startsWith("Timetable|14|HASTINGS"));
        assertEquals(Arrays.asList("Times by text message", "Stop web page", "Show on map"), list.subList(3, 6));
        c.pause();
    }

    @Test
    public void unknownStopGoesBackSayingPlaceNotFound() {
        MainActivity activity = Host.start("http://links.example/stop/4242").get();

        // An unknown stop shows this toast, and the content frame does not hold a StopFragment.
        assertEquals("Stop not found", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StopFragment);
    }

    private static void rename(MainActivity activity, String label) {
        shadowOf(activity).clickMenuItem(R.id.menu_stop_rename);
        Host.settle();
        // Opens the rename dialog, fills in the label and presses the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stop_label_edit)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void assertSms(MainActivity activity, String body) {
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The intent's data must be this sms URI, and its body goes in the sms_body extra.
        assertEquals("sms:33333", sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    /**
     * The cast fails if the frame holds another kind of page.
     */
    static StopFragment stopScreen(MainActivity activity) {
        return (StopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static Fragment page(StopFragment stop, int index) {
        for (Fragment page : stop.getChildFragmentManager().getFragments()) {
            // Each pager page's tag ends with ":" and its position.
            if (page.getTag().endsWith(":" + index)) return page;
        }
        // Also thrown when the page has not been created yet.
        throw new AssertionError("no page " + index);
    }

    private static List<String> tabTitles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's getPageTitle, not from tab views.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    /** The times in a day tab's grid that carry the star. */
    private static List<String> starred(View tab) {
        List<String> times = new ArrayList<>();
        collectStarred(tab.findViewById(R.id.timetable_container), times);
        return times;
    }

    private static void collectStarred(View view, List<String> times) {
        // Recurses into every group; a group with an ImageView as a direct child records a time
        // for each such child.
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById returns the first time_item in the group or its descendants, so a
            // starred group must hold its own time view first.
            if (group.getChildAt(i) instanceof ImageView) times.add(((TextView) group.findViewById(R.id.time_item)).getText().toString());
            collectStarred(group.getChildAt(i), times);
        }
    }

    private static String snackbarText(MainActivity activity) {
        // The snackbar is read through the coordinator layout's visible texts, joined with "|";
        // callers check with contains.
        return String.join("|", Host.visibleText(activity.findViewById(R.id.coordinator_layout)));
    }

    /** The departures tab's rows, each bound as the list binds it, their texts joined by "|". */
    static List<String> listText(StopFragment stop) {
        List<String> out = new ArrayList<>();
        for (View row : rows(stop)) out.add(String.join("|", Host.visibleText(row)));
        return out;
    }

    private static void clickInList(StopFragment stop, int id) {
        for (View row : rows(stop)) {
            // Clicks the view with that id in every row that has one, then settles once.
            if (row.findViewById(id) != null) row.findViewById(id).performClick();
        }
        Host.settle();
    }

    private static List<View> rows(StopFragment stop) {
        // Page 0 must be a StopDetailFragment, or the cast throws.
        StopDetailFragment detail = (StopDetailFragment) page(stop, 0);
        RecyclerView list = detail.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a new holder for each item, so every item is read whether or not
            // it is laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }
}
