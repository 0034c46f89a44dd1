/*
 * Draws the stops of one headsign variant of a route on a map. onCreate reads the route and the
 * stop list from the database using the intent extras, and it makes sure a MapHost fragment is
 * attached before asking it for the map. The map then arrives through onCameraChange, which adds
 * one marker per stop, one line through the stops and a camera move that fits them all. The stops
 * field is the only state passed from onCreate to the map callback.
 */
package ca.zenvitix.mobile.android;

import android.content.Intent;
import android.os.Bundle;

import app.maps.options.MarkerOptions;
import app.maps.options.TileOverlayOptions;
import app.maps.wrap.CameraListener;
import app.maps.wrap.CameraUpdateFactory;
import app.maps.wrap.GoogleMap;
import app.maps.wrap.MapHost;
import app.timetable.Route;
import app.timetable.Stop;
import app.transit.TextFormatter;
import app.transit.TransitActivity;

import R.RouteStopDao;
import R.StopDao;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Shows the stops of one headsign variant on a map: a marker per stop, one line through them in
 * stop order, and the camera fitted to them. Started from a route's direction tab with the int
 * extras ROUTE_ID, HEADSIGN_ID, DIRECTION and V (the variant).
 */
public class BusRouteMapActivity extends TransitActivity implements CameraListener {
    /**
     * Raw list of Stop objects in stop order, loaded once in onCreate and read on every
     * onCameraChange.
     */
    private List stops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra reads as 0.
        Route route = Route.findById(this, intent.getIntExtra("ROUTE_ID", 0));
        setTitle(TextFormatter.stripLeadingZeros(route.getShortName()) + " "
                + TextFormatter.expandAbbreviations(route.getLongName()));
        // The three extras are passed in the order headsign, direction, V.
        stops = new RouteStopDao(getDatabase(), new StopDao(getDatabase())).getStopsByHeadsign(
                intent.getIntExtra("HEADSIGN_ID", 0), intent.getIntExtra("DIRECTION", 0), intent.getIntExtra("V", 0));

        // After a recreate the FragmentManager has restored the map fragment already.
        MapHost mapHost = (MapHost) getSupportFragmentManager().findFragmentById(R.id.route_map);
        if (mapHost == null) {
            mapHost = new MapHost();
            // commitNow attaches the fragment at once, so it exists before getMapAsync is called
            // on the next line.
            getSupportFragmentManager().beginTransaction().add(R.id.route_map, mapHost).commitNow();
        }
        // This activity is the callback, so the map is handed to onCameraChange.
        mapHost.getMapAsync(this);
    }

    @Override
    public void onCameraChange(GoogleMap map) {
        // Gathers the stop positions in order and passes them to addPolyline as one line.
        TileOverlayOptions line = new TileOverlayOptions();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // A single pass adds each marker, extends the line and grows the bounds, so all three
        // follow the same stop order.
        for (Object item : stops) {
            Stop stop = (Stop) item;
            LatLng position = new LatLng(stop.getLatitude(), stop.getLongitude());
            map.addMarker(new MarkerOptions().position(position).title(TextFormatter.expandAbbreviations(stop.getName())));
            line.add(position);
            bounds.include(position);
        }
        map.addPolyline(line);
        // A bounds needs at least one point.
        if (!stops.isEmpty()) {
            // The padding is a dimension resource converted to pixels, which keeps the outer
            // markers away from the map's edges.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    getResources().getDimensionPixelSize(R.dimen.route_map_padding)));
        }
    }
}
