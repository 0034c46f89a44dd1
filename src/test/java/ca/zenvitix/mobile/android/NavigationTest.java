/*
 * Robolectric tests of MainActivity's navigation: drawer picks, app-link intents, the Feedback
 * result and Up. Every test begins with Host.start, so each starts from freshly cleared statics
 * and an installed database. send delivers an "INA" intent for a path and pick taps a drawer item,
 * and both settle afterwards. up taps the toolbar's navigation button, and assertPage checks the
 * fragment in content_frame together with the activity title. Picks must replace the page with an
 * empty back stack, while links to content push one entry that Up pops.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.nearby.FavouritesFragment;
import app.nearby.NearbyFragment;
import app.seabus.SeabusFragment;
import app.stops.StopFragment;
import app.ui.route.RouteDetailFragment;
import app.ui.route.RouteRangeListFragment;
import com.google.android.material.navigation.NavigationView;
import info.AboutFragment;
import info.RiderInfoFragment;
import ui.transit.LineSelectFragment;
import ui.transit.StationDeparturesFragment;
import ui.transit.StationFragment;
import ui.transit.WestCoastExpressFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The drawer, its pages, app links and Up, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void starringShowsATintedSnackbarAndEachDrawerItemShowsItsPage() {
        ActivityController<MainActivity> c = Host.start(null);
        // Each row holds a drawer item id, the fragment it must show, the title it must set, and a
        // text that must appear among the page's visible text.
        Object[][] pages = {
            {R.id.page_nearby, NearbyFragment.class, "Nearby stops", "Location access needed"},
            {R.id.page_line_detail, RouteRangeListFragment.class, "Bus routes", "HASTINGS/UBC"},
            {R.id.page_skytrain, LineSelectFragment.class, "SkyTrain", "Burrard Station"},
            {R.id.page_wcx_stations, WestCoastExpressFragment.class, "West Coast Express", "Mission City Station"},
            {R.id.page_seabus, SeabusFragment.class, "Waterfront SeaBus", "SeaBus to Lonsdale Quay"},
            {R.id.page_rider_info, RiderInfoFragment.class, "Rider info", "Taxi numbers"},
            {R.id.page_about, AboutFragment.class, "About", "Licences"},
            {R.id.page_wheretogo, FavouritesFragment.class, "Favourites", "EB W Hastings St FS Burrard St"},
        };
        send(c, "stop/1001");   // a pushed screen that the first pick must clear
        // The star on the pushed stop screen adds that stop, which the last row later expects
        // among Favourites' text.
        shadowOf(c.get()).clickMenuItem(R.id.menu_favorite);   // starred, for Favourites' list
        Host.settle();
        // The snackbar's text view is found by the material library's id inside the coordinator
        // layout.
        TextView message = c.get().findViewById(R.id.coordinator_layout)
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(c.get().getString(R.string.favourite_added_message), message.getText().toString());
        // makeSnackbar's tint: white in every state (the theme's own colour is white only while enabled).
        assertEquals(Color.WHITE, message.getTextColors().getColorForState(new int[0], 0));

        // Each pick must replace what is shown, clear the back stack to zero, check its menu item
        // and close the drawer.
        for (Object[] page : pages) {
            int id = (Integer) page[0];
            pick(c.get(), id);
            assertPage(c.get(), (Class<?>) page[1], (String) page[2]);
            String shown = text(c.get());
            // The page's whole text is the failure message, so a miss shows what was actually on
            // screen.
            assertTrue(shown, shown.contains((String) page[3]));
            assertEquals(0, c.get().getSupportFragmentManager().getBackStackEntryCount());
            assertTrue(nav(c.get()).getMenu().findItem(id).isChecked());
            assertFalse(drawerOpen(c.get()));
        }
    }

    @Test
    public void feedbackItemStartsFeedbackForResultAndFeedbackGoesUpToTheMainActivity() {
        MainActivity a = Host.start(null).get();
        pick(a, R.id.page_feedback);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertFalse(drawerOpen(a));
        // Starting Feedback leaves the page underneath unchanged.
        assertPage(a, FavouritesFragment.class, "Favourites");

        // A result under request code 2 with a page id in "NV" shows that page.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("NV", R.id.page_about));
        Host.settle();
        assertPage(a, AboutFragment.class, "About");

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup().get();
        shadowOf(feedback).clickMenuItem(android.R.id.home);
        assertTrue(feedback.isFinishing());
        // Up goes to the parent the manifest names (navigateUpTo itself leaves no trace here).
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(feedback).getComponent().getClassName());
    }

    @Test
    public void linksToTheRunningActivityPushTheirScreensAndUpReturns() {
        ActivityController<MainActivity> c = Host.start(null);
        MainActivity a = c.get();
        drawer(a).closeDrawer(GravityCompat.START, false);
        // Each row holds a link path, the fragment it must push, and the title it must set.
        Object[][] links = {
            {"stop/1001", StopFragment.class, "EB W Hastings St FS Burrard St"},
            {"route/1", RouteDetailFragment.class, "14 Hastings/UBC"},
            {"skytrain/991", LineSelectFragment.class, "SkyTrain"},
            {"seabus/8035", SeabusFragment.class, "Lonsdale Quay SeaBus"},
            // UriRouter's stop branches: a SeaBus terminal, a SkyTrain platform, a West Coast Express station.
            {"stop/8037", SeabusFragment.class, "Waterfront SeaBus"},
            {"stop/8039", StationDeparturesFragment.class, "Burrard Station"},
            {"stop/8019", StationFragment.class, "Waterfront Station"},
        };
        // Each link pushes exactly one back-stack entry over Favourites, and Up must pop it back
        // to an empty stack.
        for (Object[] link : links) {
            send(c, (String) link[0]);
            assertPage(a, (Class<?>) link[1], (String) link[2]);
            assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
            if (link[0].equals("skytrain/991"))   // the Millennium Line tab comes first
                assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
            up(a);
            assertPage(a, FavouritesFragment.class, "Favourites");
            assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        }

        // Root links show the page without pushing it; an unknown root segment gives Favourites.
        send(c, "nearby");
        assertPage(a, NearbyFragment.class, "Nearby stops");
        send(c, "nowhere");
        assertPage(a, FavouritesFragment.class, "Favourites");
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // Only "INA" intents are routed.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example/nearby")));
        Host.settle();
        assertPage(a, FavouritesFragment.class, "Favourites");
    }

    @Test
    public void startLinkOpensOverFavouritesAndTheFirstRunDrawerOpensOnce() {
        MainActivity a = Host.start("http://links.example/stop/1001").get();
        assertPage(a, StopFragment.class, "EB W Hastings St FS Burrard St");
        // The link's page shows, yet this first run still opens the drawer.
        assertTrue(drawer(a).isDrawerOpen(GravityCompat.START));
        drawer(a).closeDrawer(GravityCompat.START, false);
        up(a);
        assertPage(a, FavouritesFragment.class, "Favourites");

        // A second plain launch (neither "NV" nor data): Favourites, drawer closed.
        a = Host.start(null).get();
        assertPage(a, FavouritesFragment.class, "Favourites");
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START));
    }

    private static void send(ActivityController<MainActivity> c, String path) {
        // Every path is put on the same link host and delivered as a new intent to the running
        // activity.
        c.newIntent(new Intent("INA", Uri.parse("http://links.example/" + path)));
        Host.settle();
    }

    private static void pick(MainActivity a, int id) {
        drawer(a).openDrawer(GravityCompat.START, false);
        // Performs the item's action as a tap would, with the drawer open first as the user would
        // have it.
        nav(a).getMenu().performIdentifierAction(id, 0);
        Host.settle();
    }

    /** Taps the toolbar's navigation button (the drawer indicator, or Up with a back stack). */
    private static void up(MainActivity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Every ImageButton directly under the toolbar is clicked, which covers the navigation
        // button whether it shows the drawer indicator or Up.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        Host.settle();
    }

    private static void assertPage(MainActivity a, Class<?> page, String title) {
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A null fragment is compared as null, so an empty content_frame fails with a readable
        // class mismatch.
        assertEquals(page, shown == null ? null : shown.getClass());
        assertEquals(title, a.getTitle().toString());
    }

    private static String text(MainActivity a) {
        // Visible texts joined by newlines, for contains checks against a page's expected text.
        return String.join("\n", Host.visibleText(a.findViewById(R.id.content_frame)));
    }

    /** Whether the drawer is open once its animation has run (the clock stands still in settle). */
    private static boolean drawerOpen(MainActivity a) {
        // 60 frames of 16 ms each advance the looper by 960 ms in total; computeScroll steps the
        // drawer's slide each frame, so open or closed is read only once the slide has ended.
        for (int frame = 0; frame < 60; frame++) {   // no frames are drawn here, so the slide is run by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer(a).computeScroll();
        }
        return drawer(a).isDrawerOpen(GravityCompat.START);
    }

    private static DrawerLayout drawer(MainActivity a) {
        return a.findViewById(R.id.drawer_layout);
    }

    private static NavigationView nav(MainActivity a) {
        return a.findViewById(R.id.nav_view);
    }
}
