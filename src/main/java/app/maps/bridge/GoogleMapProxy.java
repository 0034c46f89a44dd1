/*
 * Turns each map call into a binder transaction on the map delegate descriptor. Setters and camera
 * calls write one argument and send it with transactVoid. addPolyline and addMarker use transact
 * instead: they read a binder from the reply, wrap it with the matching stub's asInterface, and
 * recycle the reply. Callback objects are written as strong interfaces so the remote map can call
 * back into this process. Each numeric code selects a remote method and must match the remote
 * numbering.
 */
package app.maps.bridge;

import app.maps.wrapper.ObjectWrapper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.delegate.MarkerDelegate;
import app.maps.delegate.MarkerDelegateStub;
import app.maps.delegate.ParcelUtil;
import app.maps.delegate.PolylineDelegate;
import app.maps.delegate.PolylineDelegateStub;
import app.maps.delegate.ProxyBase;

import app.maps.options.MarkerOptions;
import app.maps.options.TileOverlayOptions;

public final class GoogleMapProxy extends ProxyBase implements GoogleMapDelegate {
    GoogleMapProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void setMyLocationEnabled(boolean enabled) throws RemoteException {
        Parcel newRequest = newRequest();
        // Code 22 toggles the my-location layer; the flag is the only argument.
        ParcelUtil.writeBoolean(newRequest, enabled);
        transactVoid(22, newRequest);
    }

    @Override
    public final void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) throws RemoteException {
        Parcel newRequest = newRequest();
        // The adapter is sent as a strong binder, so the remote map can reach getInfoWindow and
        // getInfoContents through codes 1 and 2 when the adapter extends InfoWindowAdapterStub.
        ParcelUtil.writeStrongInterface(newRequest, infoWindowAdapter);
        transactVoid(33, newRequest);
    }

    @Override
    public final PolylineDelegate addPolyline(TileOverlayOptions tileOverlayOptions) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeParcelable(newRequest, tileOverlayOptions);
        // Code 9 returns the new polyline as a binder, and asInterface turns it into a
        // PolylineDelegate.
        Parcel transact = transact(9, newRequest);
        PolylineDelegate asInterface = PolylineDelegateStub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }

    @Override
    public final void moveCamera(ObjectWrapper cameraUpdate) throws RemoteException {
        Parcel newRequest = newRequest();
        // moveCamera (code 4) and animateCamera (code 5) take the same kind of wrapped update,
        // such as one from CameraUpdateFactoryProxy.newLatLng. Only the transaction code differs.
        ParcelUtil.writeStrongInterface(newRequest, cameraUpdate);
        transactVoid(4, newRequest);
    }

    @Override
    public final void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) throws RemoteException {
        Parcel newRequest = newRequest();
        // The remote map later delivers camera positions to this listener through
        // OnCameraChangeListenerStub's code 1.
        ParcelUtil.writeStrongInterface(newRequest, onCameraChangeListener);
        transactVoid(27, newRequest);
    }

    @Override
    public final void animateCamera(ObjectWrapper cameraUpdate) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeStrongInterface(newRequest, cameraUpdate);
        transactVoid(5, newRequest);
    }

    @Override
    public final void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) throws RemoteException {
        Parcel newRequest = newRequest();
        // The listener's boolean result travels back in the reply written by
        // OnMarkerClickListenerStub.
        ParcelUtil.writeStrongInterface(newRequest, onMarkerClickListener);
        transactVoid(30, newRequest);
    }

    @Override
    public final MarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeParcelable(newRequest, markerOptions);
        Parcel transact = transact(11, newRequest);
        // Same reply handling as addPolyline: read the binder, then recycle.
        MarkerDelegate asInterface = MarkerDelegateStub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }
}
