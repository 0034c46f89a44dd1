/*
 * Robolectric tests that start MainActivity through Host, open a drawer page by firing its
 * navigation menu item, tap rows in that page's list and check the DocumentFragment that lands in
 * content_frame. The helpers run in a fixed order: open returns the page's list, tapRow clicks one
 * of its rows, and shown fetches and type-checks the fragment. Host.settle follows every action
 * before any result is read.
 */
package info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ca.zenvitix.mobile.android.Host;
import ca.zenvitix.mobile.android.MainActivity;
import ca.zenvitix.mobile.android.R;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, Rider info and their documents, through MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Test
    public void aboutShowsTheDataPeriodAndDatesAndAMarkdownRowShowsItsHtml() {
        MainActivity a = Host.start(null).get();
        ListView list = open(a, R.id.page_about);
        // Position 0 is the first of the two header views; getView with a null convertView builds
        // a new view from the adapter instead of reading one from the screen.
        TextView headerView = (TextView) list.getAdapter().getView(0, null, list);
        String header = headerView.getText().toString();
        assertEquals(1, headerView.getUrls().length);   // the data source, followed through LinkMovementMethod
        // calendar MIN(start_date)..MAX(end_date); metadata generated/gtfs_date as local dates.
        assertTrue(header, header.contains("Version 3.1.51"));
        assertTrue(header, header.contains("Timetables from 2024-01-01 to 2099-12-31."));
        // localDate formats in the default time zone, so the expected text depends on the zone the
        // test runs in: 2026-01-10T00:00:00Z becomes 2026-01-09 anywhere west of UTC.
        assertTrue(header, header.contains("Database built " + localDate("2026-01-15T08:00:00Z")
                + " from transit data of " + localDate("2026-01-10T00:00:00Z") + "."));

        tapRow(list, 2 + 2);   // two header views, then Changes, Licences, Disclaimer
        DocumentFragment doc = shown(a);
        assertEquals("Disclaimer", a.getTitle().toString());
        // The Disclaimer row's content reaches the WebView through loadDataWithBaseURL and is read
        // back from Robolectric's shadow; its heading is Disclaimers, while the title is
        // Disclaimer.
        String html = shadowOf((WebView) doc.getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h1>Disclaimers</h1>"));
        // Opening the document leaves exactly one entry on the back stack.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRiderInfoRowOpensItsPage() {
        MainActivity a = Host.start(null).get();
        tapRow(open(a, R.id.page_rider_info), 0);
        DocumentFragment doc = shown(a);
        assertEquals("Fares", a.getTitle().toString());
        // Unlike the Markdown row, this page is loaded by URL from the app's assets rather than as
        // HTML data.
        assertEquals("file:///android_asset/fares.htm", shadowOf((WebView) doc.getView()).getLastLoadedUrl());
    }

    /**
     * The drawer opens without animation, and the menu item then fires as a tap would; after
     * settling, the list is looked up by android.R.id.list anywhere in the activity.
     */
    private static ListView open(MainActivity a, int page) {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(page, 0);
        Host.settle();
        return a.findViewById(android.R.id.list);
    }

    private static void tapRow(ListView list, int position) {
        // Clicks using a newly built row view, and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }

    private static DocumentFragment shown(MainActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(f), f instanceof DocumentFragment);
        return (DocumentFragment) f;
    }

    private static String localDate(String utc) {
        // SimpleDateFormat uses the default time zone, which matches the local dates in the
        // header.
        return new SimpleDateFormat("yyyy-MM-dd").format(Date.from(Instant.parse(utc)));
    }
}
