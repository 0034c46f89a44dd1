/*
 * Turns each MapFactoryDelegate call into a binder transaction on the remote creator. Each call
 * writes its arguments into a request from newRequest and sends it with the matching code. It then
 * reads any returned binder from the reply, wraps it in the matching delegate type, and recycles
 * the reply. The descriptor passed to ProxyBase and the one looked up in asInterface are the same
 * string.
 */
package app.maps.bridge;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.delegate.BitmapDescriptorFactoryDelegate;
import app.maps.delegate.BitmapDescriptorFactoryStub;
import app.maps.delegate.ParcelUtil;
import app.maps.delegate.ProxyBase;

import app.maps.wrapper.ObjectWrapper;

/**
 * Client side of the remote creator. Codes: 2 newMapFragmentDelegate, 4
 * newCameraUpdateFactoryDelegate, 5 newBitmapDescriptorFactoryDelegate, 6 initV2; they must match
 * the remote interface.
 */
public final class MapFactoryProxy extends ProxyBase implements MapFactoryDelegate {
    MapFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICreator");
    }

    /**
     * Returns null for a null binder. An in-process object is used directly; any other binder gets
     * a proxy.
     */
    public static MapFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Asks for the same descriptor the proxy uses, so an in-process creator of this interface
        // type skips the binder calls.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICreator");
        return queryLocalInterface instanceof MapFactoryDelegate ? (MapFactoryDelegate) queryLocalInterface : new MapFactoryProxy(binder);
    }

    @Override
    public final MapFragmentDelegate createMapFragment(ObjectWrapper activity) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeStrongInterface(newRequest, activity);
        Parcel transact = transact(2, newRequest);
        // The fragment binder is wrapped directly, without an asInterface lookup.
        MapFragmentDelegate fragment = new MapFragmentProxy(transact.readStrongBinder());
        // The binder is read before the reply is recycled, since a recycled Parcel must not be
        // read.
        transact.recycle();
        return fragment;
    }

    @Override
    public final BitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() throws RemoteException {
        Parcel transact = transact(5, newRequest());
        // Unlike the camera factory, this binder goes through
        // BitmapDescriptorFactoryStub.asInterface.
        BitmapDescriptorFactoryDelegate factory = BitmapDescriptorFactoryStub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return factory;
    }

    @Override
    public final void initLibrary(ObjectWrapper resources, int version) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeStrongInterface(newRequest, resources);
        // Argument order, resources then version, must match what the remote side reads.
        newRequest.writeInt(version);
        // transactVoid is used because this call returns nothing.
        transactVoid(6, newRequest);
    }

    @Override
    public final CameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException {
        Parcel transact = transact(4, newRequest());
        CameraUpdateFactoryDelegate factory = new CameraUpdateFactoryProxy(transact.readStrongBinder());
        transact.recycle();
        return factory;
    }
}
