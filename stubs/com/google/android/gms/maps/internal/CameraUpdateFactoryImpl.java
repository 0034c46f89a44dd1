package com.google.android.gms.maps.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the renderer's camera update factory (ICameraUpdateFactoryDelegate; see
 * CreatorImpl). Each update is handed back as an IObjectWrapper handle around a CameraUpdateImpl,
 * which the map opens again when the update is applied.
 */
class CameraUpdateFactoryImpl extends RendererBinder {
    CameraUpdateFactoryImpl() {
        super("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) {
        CameraUpdateImpl update;
        if (code == 8) { // newLatLng(LatLng)
            update = new CameraUpdateImpl(readParcelable(data, LatLng.CREATOR), null, 0);
        } else if (code == 10) { // newLatLngBounds(LatLngBounds, int padding)
            LatLngBounds bounds = readParcelable(data, LatLngBounds.CREATOR);
            update = new CameraUpdateImpl(null, bounds, data.readInt());
        } else {
            return false;
        }
        reply.writeNoException();
        writeWrapped(reply, update);
        return true;
    }
}
