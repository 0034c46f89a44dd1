package com.google.android.gms.maps.internal;

import android.os.Parcel;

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
        // Only newLatLngBounds is answered; the real factory also builds zoom, scroll and
        // camera-position updates.
        if (code != 10) { // newLatLngBounds(LatLngBounds, int padding)
            return false;
        }
        LatLngBounds bounds = readParcelable(data, LatLngBounds.CREATOR);
        CameraUpdateImpl update = new CameraUpdateImpl(bounds, data.readInt());
        reply.writeNoException();
        writeWrapped(reply, update);
        return true;
    }
}
