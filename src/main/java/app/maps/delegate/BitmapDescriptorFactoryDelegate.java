/*
 * Declares the single binder call that maps an int handle to a wrapped bitmap descriptor object.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import app.maps.wrapper.ObjectWrapper;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
    ObjectWrapper getBitmapDescriptor(int handle) throws RemoteException;
}
