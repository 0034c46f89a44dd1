/*
 * Turns map-fragment calls into binder transactions on the fragment delegate descriptor. The
 * argument-free lifecycle calls send an empty request through transactVoid. initialize, createView
 * and setOnMapReadyCallback write wrapped objects as strong binders, and bundles or options as
 * parcelables, in argument order. createView and onSaveInstanceState use transact because they
 * read a reply. The other codes are 2 for initialize, 4 for createView, 10 for onSaveInstanceState
 * and 12 for setOnMapReadyCallback.
 */
package app.maps.bridge;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.delegate.ParcelUtil;
import app.maps.delegate.ProxyBase;

import app.maps.wrapper.ObjectWrapper;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Client side of the remote map fragment. Lifecycle codes: onCreate 3, onResume 5, onPause 6,
 * onDestroyView 7, onDestroy 8, onLowMemory 9, onStart 15, onStop 16; they must match the remote
 * interface.
 */
public final class MapFragmentProxy extends ProxyBase implements MapFragmentDelegate {
    MapFragmentProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void initialize(ObjectWrapper objectWrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        Parcel newRequest = newRequest();
        // The write order is the wrapper, then the options, then the bundle, which is the order
        // the remote side reads them in.
        ParcelUtil.writeStrongInterface(newRequest, objectWrapper);
        ParcelUtil.writeParcelable(newRequest, googleMapOptions);
        ParcelUtil.writeParcelable(newRequest, bundle);
        transactVoid(2, newRequest);
    }

    @Override
    public final ObjectWrapper createView(ObjectWrapper inflater, ObjectWrapper container, Bundle bundle) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeStrongInterface(newRequest, inflater);
        ParcelUtil.writeStrongInterface(newRequest, container);
        ParcelUtil.writeParcelable(newRequest, bundle);
        Parcel transact = transact(4, newRequest);
        // The created view comes back as a binder and is wrapped through ObjectWrapper.Stub.
        ObjectWrapper asInterface = ObjectWrapper.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }

    @Override
    public final void onResume() throws RemoteException {
        transactVoid(5, newRequest());
    }

    @Override
    public final void setOnMapReadyCallback(OnMapReadyCallback onMapReadyCallback) throws RemoteException {
        Parcel newRequest = newRequest();
        // The remote side later calls this callback through OnMapReadyCallbackStub's code 1,
        // passing it the map delegate.
        ParcelUtil.writeStrongInterface(newRequest, onMapReadyCallback);
        transactVoid(12, newRequest);
    }

    @Override
    public final void onStart() throws RemoteException {
        transactVoid(15, newRequest());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactVoid(16, newRequest());
    }

    @Override
    public final void onPause() throws RemoteException {
        transactVoid(6, newRequest());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transactVoid(9, newRequest());
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        transactVoid(7, newRequest());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeParcelable(newRequest, bundle);
        Parcel transact = transact(10, newRequest);
        // the reply carries the saved state only when its flag is set
        if (transact.readInt() != 0) {
            // The state is read into the same bundle the caller passed in, so the caller sees the
            // saved values there. A zero flag leaves the bundle unchanged.
            bundle.readFromParcel(transact);
        }
        transact.recycle();
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactVoid(8, newRequest());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel newRequest = newRequest();
        // onCreate and onSaveInstanceState are the only lifecycle calls that send an argument,
        // here the bundle alone.
        ParcelUtil.writeParcelable(newRequest, bundle);
        transactVoid(3, newRequest);
    }
}
