package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NavUtils;

import com.google.android.gms.maps.internal.GoogleMapImpl;
import com.google.android.gms.maps.internal.MapFragmentImpl;
import com.google.android.gms.maps.internal.StandInMapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusRouteMapActivityTest {
    /** Canada Line (route 5), direction 0, "To Waterfront": stop 12231 then 12229 (transit.sql). */
    private static final List<LatLng> STOPS = Arrays.asList(new LatLng(49.2746, -123.1219), new LatLng(49.2824, -123.1186));

    /** Opens route 5, shows its direction-0 tab and taps Map; returns the main activity. */
    private static MainActivity tapMapOnRoute5Direction0() {
        MainActivity main = Host.start("http://links.example/route/5").get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Settling after the tab switch and again after the menu click lets each step finish
        // before the next one runs.
        Host.settle();
        shadowOf(main).clickMenuItem(R.id.action_map);
        Host.settle();
        return main;
    }

    /**
     * Registers a package under the Play Services name with the shadow package manager. The second
     * test skips this call and gets the not-available toast instead of a started activity.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Depth-first search of the view tree that returns the first StandInMapView found, or null. A
     * null result makes the caller fail when it calls getMapFragment.
     */
    private static StandInMapView findMapView(View view) {
        if (view instanceof StandInMapView) return (StandInMapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StandInMapView found = findMapView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Latitude and longitude are each compared within 1e-7, so the stored doubles need not match
     * bit for bit.
     */
    private static void assertSamePlace(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-7);
        assertEquals(expected.longitude, actual.longitude, 1e-7);
    }

    @Test
    public void mapShowsTheVariantsStopsJoinedAndFittedAndUpReturns() {
        installPlayServices();
        MainActivity main = tapMapOnRoute5Direction0();
        String routeTitle = main.getTitle().toString();
        // Pops the intent that the Map tap recorded. It would be null had nothing started, as in
        // the second test.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BusRouteMapActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the map fragment has
        // built its map before the checks.
        ActivityController<BusRouteMapActivity> controller = Robolectric.buildActivity(BusRouteMapActivity.class, started).setup();
        BusRouteMapActivity activity = controller.get();
        assertEquals(routeTitle, activity.getTitle().toString());
        MapFragmentImpl fragment = findMapView(activity.findViewById(R.id.route_map)).getMapFragment();
        GoogleMapImpl map = fragment.getMap();

        assertEquals(STOPS.size(), map.getMarkers().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(1, map.getPolylines().size());
        assertEquals(STOPS.size(), line.size());
        for (int i = 0; i < STOPS.size(); i++) {
            assertSamePlace(STOPS.get(i), map.getMarkers().get(i).getPosition());
            assertSamePlace(STOPS.get(i), line.get(i));
        }
        // Exactly one camera move, fitted to the stops. Southwest takes the lower latitude and the
        // more western longitude (12231, -123.1219 < -123.1186), and northeast takes the other
        // stop (12229).
        assertEquals(1, map.getCameraMoves().size());
        LatLngBounds bounds = map.getCameraMoves().get(0).getBounds();
        assertSamePlace(new LatLng(49.2746, -123.1219), bounds.southwest);
        assertSamePlace(new LatLng(49.2824, -123.1186), bounds.northeast);

        // Up leaves for the main activity; the renderer is told each step of the screen's life in order.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // The teardown after Up drives pause, stop and destroy, so the fragment's recorded
        // lifecycle is complete before it is read.
        controller.pause().stop().destroy();
        List<String> life = new ArrayList<>(fragment.getLifecycle());
        // Removed so the comparison covers only the ordered steps from onCreate to onDestroy.
        life.remove("onSaveInstanceState");
        assertEquals(Arrays.asList("onCreate", "onCreateView", "onStart", "onResume",
                "onPause", "onStop", "onDestroyView", "onDestroy"), life);
    }

    @Test
    public void withoutPlayServicesMapSaysSoAndOpensNothing() {
        MainActivity main = tapMapOnRoute5Direction0();
        assertEquals("Can't open map: Google Play Services not available or out of date.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
