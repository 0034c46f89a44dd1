/*
 * Declares the remote map fragment. It is initialized with a wrapped object, map options and a
 * bundle, builds its view from a wrapped inflater and container, takes a ready callback, and
 * receives each fragment lifecycle event. onSaveInstanceState fills the bundle it is given, and
 * every call can throw RemoteException.
 */
package app.maps.bridge;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.maps.wrapper.ObjectWrapper;

import com.google.android.gms.maps.GoogleMapOptions;

public interface MapFragmentDelegate extends IInterface {
    void initialize(ObjectWrapper objectWrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;
    ObjectWrapper createView(ObjectWrapper inflater, ObjectWrapper container, Bundle bundle) throws RemoteException;
    void onDestroy() throws RemoteException;
    void setOnMapReadyCallback(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
    void onPause() throws RemoteException;
    void onResume() throws RemoteException;
    void onStop() throws RemoteException;
    void onLowMemory() throws RemoteException;
    void onStart() throws RemoteException;
    void onSaveInstanceState(Bundle bundle) throws RemoteException;
    void onDestroyView() throws RemoteException;
    void onCreate(Bundle bundle) throws RemoteException;
}
