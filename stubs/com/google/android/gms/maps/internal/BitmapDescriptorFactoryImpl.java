package com.google.android.gms.maps.internal;

import android.os.Parcel;

/**
 * Stand-in for the renderer's bitmap descriptor factory (IBitmapDescriptorFactoryDelegate; see
 * CreatorImpl). The app only fetches the factory and asks it for no icon.
 */
class BitmapDescriptorFactoryImpl extends RendererBinder {
    BitmapDescriptorFactoryImpl() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) {
        // Every call is refused here, whereas the real factory delegate builds descriptors from
        // resources, assets, files or bitmaps.
        return false;
    }
}
