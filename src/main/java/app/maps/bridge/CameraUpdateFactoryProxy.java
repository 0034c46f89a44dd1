/*
 * Turns each factory call into a binder transaction on the camera-update-factory descriptor and
 * converts the returned binder into an ObjectWrapper. Transaction codes 8 and 10 must match the
 * remote interface's numbering.
 */
package app.maps.bridge;

import app.maps.wrapper.ObjectWrapper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.delegate.ParcelUtil;
import app.maps.delegate.ProxyBase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactoryProxy extends ProxyBase implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeParcelable(newRequest, latLng);
        // The result binder is the only value read from the reply. The reply parcel is recycled
        // right after, because nothing else uses it.
        Parcel transact = transact(8, newRequest);
        ObjectWrapper asInterface = ObjectWrapper.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }

    @Override
    public final ObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException {
        Parcel newRequest = newRequest();
        ParcelUtil.writeParcelable(newRequest, latLngBounds);
        // Padding is written after the bounds, which is the order the remote side reads them in.
        newRequest.writeInt(padding);
        Parcel transact = transact(10, newRequest);
        ObjectWrapper asInterface = ObjectWrapper.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }
}
