/*
 * Declares the camera-update factory calls that return wrapped update objects: one centers on a
 * point and one fits bounds with padding. Each call can throw RemoteException.
 */
package app.maps.bridge;

import app.maps.wrapper.ObjectWrapper;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraUpdateFactoryDelegate extends IInterface {
    ObjectWrapper newLatLng(LatLng latLng) throws RemoteException;
    ObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException;
}
