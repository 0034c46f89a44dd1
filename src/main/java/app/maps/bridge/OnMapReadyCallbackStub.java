/*
 * Handles code 1 by turning the received binder into a GoogleMapDelegate, passing it to
 * onMapReady, and then writing the no-exception reply; other codes return false. A null binder is
 * passed on as a null map, so onMapReady implementations must accept null.
 */
package app.maps.bridge;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.maps.delegate.StubBase;

public abstract class OnMapReadyCallbackStub extends StubBase implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        GoogleMapDelegate googleMapDelegate;
        if (binder == null) {
            googleMapDelegate = null;
        } else {
            // use the local object when in-process, otherwise a proxy
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            // This descriptor must be the same one GoogleMapProxy passes to its base, so that both
            // sides refer to the same interface.
            googleMapDelegate = local instanceof GoogleMapDelegate ? (GoogleMapDelegate) local : new GoogleMapProxy(binder);
        }
        onMapReady(googleMapDelegate);
        reply.writeNoException();
        return true;
    }
}
