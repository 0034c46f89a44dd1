package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.zenvitix.mobile.android.Host;
import ca.zenvitix.mobile.android.MainActivity;
import ca.zenvitix.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
    /** West of Burrard Station: the station platform 8039 (Expo Line) and the bus stop 1004 lie within the search box. */
    private static final double LAT = 49.2862, LON = -123.1233;

    private static ShadowLocationManager device(boolean permitted, boolean gps) {
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static NearbyFragment nearby(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(fragment), fragment instanceof NearbyFragment);
        return (NearbyFragment) fragment;
    }

    /** Texts of each row the list shows (the status header first), as the ListView draws them. */
    private static List<List<String>> rows(NearbyFragment fragment) {
        ListView list = fragment.getListView();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(Host.visibleText(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static float metres(double lat, double lon) {
        float[] out = new float[1];
        Location.distanceBetween(LAT, LON, lat, lon, out);
        return out[0];
    }

    private static List<String> status(NearbyFragment fragment) {
        return rows(fragment).get(0);
    }

    private static List<String> texts(MainActivity activity, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(activity.getString(id));
        return out;
    }

    @Test
    public void showsTheStopsAroundTheLastFixNearestFirstWithTheirRoutesAndATapOpensTheStop() {
        device(true, true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
        ActivityController<MainActivity> controller = Host.start("http://links.example/nearby");
        MainActivity activity = controller.get();
        Host.settle();
        NearbyFragment fragment = nearby(activity);
        assertEquals(activity.getString(R.string.page_title_nearby), activity.getTitle().toString());
        List<List<String>> rows = rows(fragment);
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).size());
        assertTrue(rows.get(0).get(0).startsWith(activity.getString(R.string.nearby_status_last_update, "")));
        // A station platform (no stop code) is title-cased and its rail line named; a bus stop lists its route numbers.
        assertEquals(List.of(Math.round(metres(49.2858, -123.1201)) + " m", "Burrard Station", "Expo Line"), rows.get(1));
        assertEquals(List.of(Math.round(metres(49.2863, -123.1195)) + " m", "WB W HASTINGS ST FS BURRARD ST", "14, N09, R04"),
                rows.get(2));

        ListView list = fragment.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("INA", intent.getAction());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://links.example/stop/8039", intent.getData().toString());
        controller.newIntent(intent);
        Host.settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertFalse(shown instanceof NearbyFragment);
        assertTrue(Host.visibleText(shown.getView()).contains("Burrard Station"));
    }

    @Test
    public void withoutPermissionTheStatusSaysSoAndThePermissionIsAskedFor() {
        device(false, true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
        MainActivity activity = Host.start("http://links.example/nearby").get();
        NearbyFragment fragment = nearby(activity);
        assertEquals(texts(activity, R.string.nearby_status_needs_permission_title, R.string.nearby_status_needs_permission),
                status(fragment));
        assertEquals(1, rows(fragment).size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Refresh with no provider enabled: no fix can come, so the no-location status shows and the spinner stops. */
    @Test
    public void refreshWithNoProviderShowsNoLocationAndStopsRefreshing() {
        device(true, false);
        MainActivity activity = Host.start("http://links.example/nearby").get();
        NearbyFragment fragment = nearby(activity);
        assertEquals(texts(activity, R.string.nearby_status_no_location_title, R.string.nearby_status_no_location), status(fragment));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Host.settle();
        assertEquals(texts(activity, R.string.nearby_status_no_location_title, R.string.nearby_status_no_location), status(fragment));
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).isRefreshing());
    }

    /** Refresh asks the provider for a new fix; the fix that comes lists what is around it (here nothing). */
    @Test
    public void refreshWaitsForANewFixAndThenListsWhatIsAroundIt() {
        ShadowLocationManager lm = device(true, true);
        MainActivity activity = Host.start("http://links.example/nearby").get();
        NearbyFragment fragment = nearby(activity);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh_layout);
        assertTrue(refresh.isRefreshing());
        assertEquals(texts(activity, R.string.nearby_status_finding_stops, R.string.nearby_status_finding_location), status(fragment));
        lm.simulateLocation(fix(49.0, -122.0));
        Host.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals(texts(activity, R.string.nearby_status_no_places_title, R.string.nearby_status_no_places), status(fragment));
        assertEquals(1, rows(fragment).size());
    }
}
