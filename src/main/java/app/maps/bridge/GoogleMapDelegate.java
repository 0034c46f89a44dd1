/*
 * Declares the remote map calls used here: camera moves and animations that take wrapped updates,
 * marker and polyline creation that return delegates, the my-location toggle, and registration of
 * the info-window, camera-change and marker-click callbacks.
 */
package app.maps.bridge;

import app.maps.wrapper.ObjectWrapper;

import android.os.IInterface;
import android.os.RemoteException;

import app.maps.delegate.MarkerDelegate;
import app.maps.delegate.PolylineDelegate;

import app.maps.options.MarkerOptions;
import app.maps.options.TileOverlayOptions;

public interface GoogleMapDelegate extends IInterface {
    void setMyLocationEnabled(boolean enabled) throws RemoteException;
    void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) throws RemoteException;
    PolylineDelegate addPolyline(TileOverlayOptions tileOverlayOptions) throws RemoteException;
    void moveCamera(ObjectWrapper cameraUpdate) throws RemoteException;
    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) throws RemoteException;
    void animateCamera(ObjectWrapper cameraUpdate) throws RemoteException;
    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) throws RemoteException;
    MarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException;
}
