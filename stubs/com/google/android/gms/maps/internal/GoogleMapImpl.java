package com.google.android.gms.maps.internal;

import android.os.Parcel;

import app.maps.options.MarkerOptions;
import app.maps.options.TileOverlayOptions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renderer's map (IGoogleMapDelegate; see CreatorImpl). It keeps what the app
 * added, in the order it came: markers, lines and camera updates, and shows them in its view.
 * Marker and line options arrive in the wire form of the app's own option classes.
 */
public class GoogleMapImpl extends RendererBinder {
    private final List<MarkerImpl> markers = new ArrayList<>();
    private final List<PolylineImpl> polylines = new ArrayList<>();
    private final List<CameraUpdateImpl> cameraMoves = new ArrayList<>();
    private StandInMapView view;

    GoogleMapImpl() {
        super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) {
        switch (code) {
            // The update is only stored and the view redrawn; no camera moves, as it would in the
            // real renderer.
            case 4: // moveCamera(IObjectWrapper update)
                cameraMoves.add(readWrapped(data));
                break;
            case 9: { // addPolyline(PolylineOptions)
                PolylineImpl polyline = new PolylineImpl(readParcelable(data, TileOverlayOptions.CREATOR).getPoints());
                polylines.add(polyline);
                changed();
                reply.writeNoException();
                reply.writeStrongBinder(polyline);
                return true;
            }
            case 11: { // addMarker(MarkerOptions)
                MarkerOptions options = readParcelable(data, MarkerOptions.CREATOR);
                MarkerImpl marker = new MarkerImpl(options.getPosition(), options.getTitle());
                markers.add(marker);
                changed();
                reply.writeNoException();
                reply.writeStrongBinder(marker);
                return true;
            }
            // Every other map call, such as clearing the map or animating the camera, makes this
            // return false, while the real renderer answers such calls.
            default:
                return false;
        }
        changed();
        reply.writeNoException();
        return true;
    }

    void setView(StandInMapView view) {
        this.view = view;
    }

    private void changed() {
        if (view != null) {
            view.refresh();
        }
    }

    public List<MarkerImpl> getMarkers() {
        return markers;
    }

    public List<PolylineImpl> getPolylines() {
        return polylines;
    }

    public List<CameraUpdateImpl> getCameraMoves() {
        return cameraMoves;
    }

    /** A marker on the stand-in map (IMarkerDelegate). */
    public static class MarkerImpl extends RendererBinder {
        private final LatLng position;
        private final String title;

        MarkerImpl(LatLng position, String title) {
            super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            this.position = position;
            this.title = title;
        }

        /**
         * Calls a real marker answers, such as remove or setPosition, get false here.
         */
        @Override
        boolean answer(int code, Parcel data, Parcel reply) {
            // The app sends its markers no calls.
            return false;
        }

        public LatLng getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }
    }

    /** A line on the stand-in map (IPolylineDelegate). */
    public static class PolylineImpl extends RendererBinder {
        private final List<LatLng> points;

        PolylineImpl(List<LatLng> points) {
            super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
            this.points = points;
        }

        @Override
        boolean answer(int code, Parcel data, Parcel reply) {
            // The app sends its lines no calls.
            return false;
        }

        public List<LatLng> getPoints() {
            return points;
        }
    }
}
