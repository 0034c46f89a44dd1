package com.google.android.gms.maps.internal;

import android.os.Parcel;

/**
 * Stand-in for the renderer's bitmap descriptor factory (IBitmapDescriptorFactoryDelegate; see
 * CreatorImpl): an icon is handed back as an IObjectWrapper handle around its resource id.
 */
class BitmapDescriptorFactoryImpl extends RendererBinder {
    BitmapDescriptorFactoryImpl() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) {
        if (code != 1) { // fromResource(int resourceId)
            return false;
        }
        int resourceId = data.readInt();
        reply.writeNoException();
        writeWrapped(reply, resourceId);
        return true;
    }
}
