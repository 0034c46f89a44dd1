/*
 * Builder for a marker's position and title that also parcels itself. Its setters return this for
 * chaining. writeToParcel writes the position with its null flag, then the title, and CREATOR
 * reads them back in that same order.
 */
package app.maps.options;

import android.os.Parcel;
import android.os.Parcelable;

import app.maps.delegate.ParcelUtil;

import com.google.android.gms.maps.model.LatLng;

/**
 * Settings of one marker sent with addMarker: its position and title. Wire order is the
 * position (as ParcelUtil writes it), then the title.
 */
public final class MarkerOptions implements Parcelable {
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel source) {
            // Reading order must follow writeToParcel: the flag and LatLng first, then the title
            // string.
            return new MarkerOptions()
                    .position(ParcelUtil.readParcelable(source, LatLng.CREATOR))
                    .title(source.readString());
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null position is allowed and is sent as the 0 flag alone.
        ParcelUtil.writeParcelable(dest, position);
        dest.writeString(title);
    }
}
