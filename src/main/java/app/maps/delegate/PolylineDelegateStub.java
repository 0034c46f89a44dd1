/*
 * Base for in-process polyline delegate implementations, with asInterface turning an IBinder into
 * a PolylineDelegate.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class PolylineDelegateStub extends StubBase implements PolylineDelegate {
    /**
     * A null binder gives null; an object in this process registered under the polyline descriptor
     * is used directly, otherwise calls go through a new PolylineDelegateProxy.
     */
    public static PolylineDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        return queryLocalInterface instanceof PolylineDelegate ? (PolylineDelegate) queryLocalInterface : new PolylineDelegateProxy(binder);
    }

    protected PolylineDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }
}
