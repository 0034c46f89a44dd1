package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import I0.b_2;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
    /**
     * Asks the remote factory for a descriptor, so it can throw RemoteException.
     */
    b_2 getBitmapDescriptor(int i) throws RemoteException;
}
