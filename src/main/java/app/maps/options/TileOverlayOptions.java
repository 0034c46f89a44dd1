/*
 * Collects points in the order add is called and sends them as a typed list of LatLng. CREATOR
 * copies the list it reads into a fresh instance, so the points field can stay final.
 */
package app.maps.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one polyline sent with addPolyline (code 9): the points it runs through, in order.
 */
public final class TileOverlayOptions implements Parcelable {
    public static final Parcelable.Creator<TileOverlayOptions> CREATOR = new Parcelable.Creator<TileOverlayOptions>() {
        @Override
        public TileOverlayOptions createFromParcel(Parcel source) {
            TileOverlayOptions options = new TileOverlayOptions();
            // createTypedArrayList reads back the count and items that writeTypedList wrote.
            options.points.addAll(source.createTypedArrayList(LatLng.CREATOR));
            return options;
        }

        @Override
        public TileOverlayOptions[] newArray(int size) {
            return new TileOverlayOptions[size];
        }
    };

    private final List<LatLng> points = new ArrayList<>();

    public TileOverlayOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        // Returns the live list, so changes made through it are sent too.
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(points);
    }
}
