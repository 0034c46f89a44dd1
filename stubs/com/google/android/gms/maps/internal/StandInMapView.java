package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

/**
 * The plain view the stand-in renderer (see CreatorImpl) hands back in place of a map. It lists
 * what was added to its map as text and draws the lines and markers into the area of the last
 * camera fit. A test finds it in the activity's views and reads getMapFragment().
 */
public class StandInMapView extends TextView {
    private final MapFragmentImpl fragment;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    StandInMapView(Context context, MapFragmentImpl fragment) {
        super(context);
        this.fragment = fragment;
        setBackgroundColor(Color.rgb(232, 236, 224));
        setGravity(Gravity.BOTTOM);
        setPadding(16, 16, 16, 16);
        linePaint.setColor(Color.rgb(0, 91, 170));
        linePaint.setStrokeWidth(6);
        markerPaint.setColor(Color.rgb(204, 32, 32));
        fragment.getMap().setView(this);
        refresh();
    }

    public MapFragmentImpl getMapFragment() {
        return fragment;
    }

    void refresh() {
        GoogleMapImpl map = fragment.getMap();
        StringBuilder text = new StringBuilder("Map (stand-in renderer)");
        for (GoogleMapImpl.MarkerImpl marker : map.getMarkers()) {
            text.append("\n\u2022 ").append(marker.getTitle()).append(' ').append(format(marker.getPosition()));
        }
        for (GoogleMapImpl.PolylineImpl polyline : map.getPolylines()) {
            text.append("\nLine through ").append(polyline.getPoints().size()).append(" points");
        }
        List<CameraUpdateImpl> moves = map.getCameraMoves();
        if (!moves.isEmpty()) {
            text.append("\nCamera: ").append(moves.get(moves.size() - 1));
        }
        setText(text);
        invalidate();
    }

    private static String format(LatLng position) {
        return String.format(Locale.US, "(%.5f, %.5f)", position.latitude, position.longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraUpdateImpl fit = lastFit();
        // Only the text shows until a camera update has come, whereas Google Maps draws its map at
        // a default camera from the start.
        if (fit != null && getWidth() > 0 && getHeight() > 0) {
            GoogleMapImpl map = fragment.getMap();
            for (GoogleMapImpl.PolylineImpl polyline : map.getPolylines()) {
                List<LatLng> points = polyline.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(fit, points.get(i - 1)), y(fit, points.get(i - 1)),
                            x(fit, points.get(i)), y(fit, points.get(i)), linePaint);
                }
            }
            for (GoogleMapImpl.MarkerImpl marker : map.getMarkers()) {
                canvas.drawCircle(x(fit, marker.getPosition()), y(fit, marker.getPosition()), 10, markerPaint);
            }
        }
        super.onDraw(canvas);
    }

    /** The last camera update (each one fits an area), or null. */
    private CameraUpdateImpl lastFit() {
        List<CameraUpdateImpl> moves = fragment.getMap().getCameraMoves();
        return moves.isEmpty() ? null : moves.get(moves.size() - 1);
    }

    private float x(CameraUpdateImpl fit, LatLng point) {
        LatLngBounds area = fit.getBounds();
        double span = area.northeast.longitude - area.southwest.longitude;
        double f = span == 0 ? 0.5 : (point.longitude - area.southwest.longitude) / span;
        return (float) (fit.getPadding() + f * (getWidth() - 2 * fit.getPadding()));
    }

    private float y(CameraUpdateImpl fit, LatLng point) {
        LatLngBounds area = fit.getBounds();
        double span = area.northeast.latitude - area.southwest.latitude;
        // Latitude maps linearly onto height here, while Google Maps uses the Mercator projection,
        // so points far apart north to south land at other heights than on a real map.
        double f = span == 0 ? 0.5 : (area.northeast.latitude - point.latitude) / span;
        return (float) (fit.getPadding() + f * (getHeight() - 2 * fit.getPadding()));
    }
}
