/*
 * Declares the entry points into the remote map library: initializing it with wrapped resources
 * and a version, creating a map fragment for a wrapped activity, and getting the bitmap-descriptor
 * and camera-update factories.
 */
package app.maps.bridge;

import android.os.IInterface;
import android.os.RemoteException;

import app.maps.delegate.BitmapDescriptorFactoryDelegate;

import app.maps.wrapper.ObjectWrapper;

public interface MapFactoryDelegate extends IInterface {
    MapFragmentDelegate createMapFragment(ObjectWrapper activity) throws RemoteException;
    BitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() throws RemoteException;
    void initLibrary(ObjectWrapper resources, int version) throws RemoteException;
    CameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException;
}
