/*
 * Base for in-process bitmap descriptor factory implementations, plus the conversion from a raw
 * IBinder to the delegate interface.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends StubBase implements BitmapDescriptorFactoryDelegate {
    /**
     * A null binder gives null; an object in this process registered under the descriptor is
     * returned as is, and any other binder is wrapped in a new BitmapDescriptorFactoryProxy.
     */
    public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        return queryLocalInterface instanceof BitmapDescriptorFactoryDelegate ? (BitmapDescriptorFactoryDelegate) queryLocalInterface : new BitmapDescriptorFactoryProxy(binder);
    }

    /**
     * Registering under the descriptor through StubBase is what lets asInterface find this object
     * locally.
     */
    protected BitmapDescriptorFactoryStub() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
