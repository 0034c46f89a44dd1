/*
 * Runs the search flow from end to end. search taps MainActivity's search item, reads the
 * searchable activity that the manifest names, and builds that SearchActivity with an
 * ACTION_SEARCH intent. follow passes the link SearchActivity started back to the running
 * MainActivity and returns the page it shows. rows reads each result list through its adapter and
 * records the highlighted spans of each subtitle, and the two list helpers pick the stops list or
 * the headsigns list.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.stops.StopFragment;
import app.ui.route.RouteDetailFragment;

import ca.zenvitix.mobile.android.data.RecentSearchesProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Started again before each test and shared by search and follow.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startMain() {
        main = Host.start(null);
    }

    /**
     * Does what the user and the search dialog do: taps the toolbar's search item, then sends the
     * query to the searchable activity that MainActivity names in the manifest.
     */
    private SearchActivity search(String query) throws Exception {
        MainActivity activity = main.get();
        // The tap must be reported as handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_search));
        SearchManager manager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Checks that the tap reached SearchManager by reading its private mSearchDialog field.
        assertNotNull("the search dialog was requested", ReflectionHelpers.getField(manager, "mSearchDialog"));
        // The meta-data value is appended directly to the package name to form the class name
        // below.
        String name = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        Intent intent = new Intent(Intent.ACTION_SEARCH)
                .setComponent(new ComponentName(activity, activity.getPackageName() + name))
                .putExtra(SearchManager.QUERY, query);
        // setup() takes the activity through creation up to resume, so the query has been handled
        // before the test reads the lists.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Hands the link the search screen sent on to MainActivity, as Android does, and returns the content shown. */
    private Fragment follow(SearchActivity search, String link) {
        // The search screen must have started MainActivity with the INA action and the expected
        // link, and be finishing, before that intent is delivered to main.
        Intent sent = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("INA", sent.getAction());
        assertEquals(Uri.parse(link), sent.getData());
        assertTrue(search.isFinishing());
        main.newIntent(sent);
        Host.settle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Each row of a result list as "title|subtitle|highlighted parts". */
    private static List<String> rows(SearchActivity search, int listId, int titleId, int subtitleId) {
        ListView list = search.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row comes from getView with no recycled view, so rows off screen are read as
            // well.
            View row = adapter.getView(i, null, list);
            CharSequence title = ((TextView) row.findViewById(titleId)).getText();
            // The subtitle must be Spanned, or the cast throws.
            Spanned subtitle = (Spanned) ((TextView) row.findViewById(subtitleId)).getText();
            StringBuilder text = new StringBuilder(title + "|" + subtitle);
            // Each BackgroundColorSpan adds its covered text, so a street pair gives, for example,
            // "|HASTINGS|BURRARD".
            for (BackgroundColorSpan span : subtitle.getSpans(0, subtitle.length(), BackgroundColorSpan.class))
                text.append("|").append(subtitle.subSequence(subtitle.getSpanStart(span), subtitle.getSpanEnd(span)));
            rows.add(text.toString());
        }
        // An empty list must be gone and a list with rows visible.
        assertEquals(rows.isEmpty() ? View.GONE : View.VISIBLE, list.getVisibility());
        return rows;
    }

    private static List<String> stops(SearchActivity search) {
        return rows(search, R.id.search_stops, R.id.result_title, R.id.start_end_name);
    }

    private static List<String> headsigns(SearchActivity search) {
        return rows(search, R.id.search_headsigns, R.id.route_number, R.id.destination);
    }

    @Test
    public void stopCodeOpensTheStop() throws Exception {
        // The spaces around the code are trimmed, and code 50003 leads to stop id 1003.
        Fragment shown = follow(search(" 50003 "), "http://links.example/stop/1003");
        assertTrue(shown instanceof StopFragment);
        assertEquals(1003, shown.getArguments().getInt("STOP_ID"));
    }

    @Test
    public void shortRouteNumberOpensTheRoute() throws Exception {
        // Lowercase "r04" still matches, and it leads to route 7.
        Fragment shown = follow(search("r04"), "http://links.example/route/7");
        assertTrue(shown instanceof RouteDetailFragment);
        assertEquals(7, shown.getArguments().getInt("ROUTE_ID"));
    }

    @Test
    public void streetsListTheirStopsAndStationsWithBothStreetsHighlighted() throws Exception {
        SearchActivity search = search("Hastings @ Burrard");
        assertEquals(Arrays.asList("50001|EB W HASTINGS ST FS BURRARD ST|HASTINGS|BURRARD",
                "50004|WB W HASTINGS ST FS BURRARD ST|HASTINGS|BURRARD"), stops(search));
        // A street pair gives no headsign rows.
        assertEquals(Arrays.asList(), headsigns(search));

        // "and" joins two streets the same way "@" does.
        search = search("granville and hastings");
        assertEquals(Arrays.asList("50003|EB W HASTINGS ST FS GRANVILLE ST|GRANVILLE|HASTINGS",
                "50002|WB W HASTINGS ST FS GRANVILLE ST|GRANVILLE|HASTINGS"), stops(search));

        // Stations come after the stops, without a code; tapping one opens its stop.
        search = search("Granville");
        assertEquals(Arrays.asList("50003|EB W HASTINGS ST FS GRANVILLE ST|GRANVILLE",
                "50002|WB W HASTINGS ST FS GRANVILLE ST|GRANVILLE",
                "|Granville Station (Expo Line)|Granville"), stops(search));
        ListView list = search.findViewById(R.id.search_stops);
        // Position 2 is the station row; a null view is passed, and its link leads to stop 8044.
        list.performItemClick(null, 2, 2);
        assertEquals(Uri.parse("http://links.example/stop/8044"), shadowOf(search).getNextStartedActivity().getData());
    }

    @Test
    public void destinationListsItsRoutesAndATapOpensOne() throws Exception {
        // Three letters that name no route are searched as text.
        SearchActivity search = search("UBC");
        assertEquals(Arrays.asList(), stops(search));
        // Each headsign row is highlighted on UBC; row 1 is R4.
        assertEquals(Arrays.asList("14|UBC|UBC", "R4|UBC|UBC"), headsigns(search));
        ListView list = search.findViewById(R.id.search_headsigns);
        // Tapping R4 leads to route 7.
        list.performItemClick(null, 1, 1);
        Fragment shown = follow(search, "http://links.example/route/7");
        assertTrue(shown instanceof RouteDetailFragment);
        assertEquals(7, shown.getArguments().getInt("ROUTE_ID"));
    }

    @Test
    public void eachQueryIsSavedAsARecentSuggestionAndLogged() throws Exception {
        FirebaseAnalytics.clearLoggedEvents();
        search("Burrard");
        Uri suggestions = Uri.parse("content://" + RecentSearchesProvider.AUTHORITY + "/suggestions");
        List<String> saved = new ArrayList<>();
        // Polls the provider every 20 ms for up to five seconds until a row appears, since the
        // query may not be saved yet when search returns.
        for (long end = System.currentTimeMillis() + 5000; saved.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            try (Cursor c = main.get().getContentResolver().query(suggestions, new String[] {"query"}, null, null, null)) {
                while (c.moveToNext()) saved.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("Burrard"), saved);
        // The whole list is compared, so the search event must be the only one logged.
        assertEquals("[search {search_term=Burrard}]", FirebaseAnalytics.getLoggedEvents().toString());

        // The search dialog reads its suggestions from the same provider.
        ActivityInfo info = main.get().getPackageManager().getActivityInfo(
                new ComponentName(main.get(), SearchActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(main.get().getPackageManager(), "android.app.searchable");
        // Skips parser events up to the first start tag, and the attribute is then read there in
        // the android namespace.
        while (xml.next() != XmlPullParser.START_TAG) { }
        assertEquals(RecentSearchesProvider.AUTHORITY,
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority"));
    }

    @Test
    public void textThatMatchesNothingGivesEmptyLists() throws Exception {
        // A code, a three-letter word and a street-like text that all match nothing.
        for (String query : new String[] {"99999", "XYZ", "Zzyzx Rd"}) {
            SearchActivity search = search(query);
            assertEquals(Arrays.asList(), stops(search));
            assertEquals(Arrays.asList(), headsigns(search));
            // Nothing is started, and the search screen stays open.
            assertNull(shadowOf(search).getNextStartedActivity());
            assertFalse(search.isFinishing());
        }
    }
}
