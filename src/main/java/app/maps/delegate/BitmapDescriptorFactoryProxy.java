/*
 * Client side of the bitmap descriptor factory binder: getBitmapDescriptor writes the handle after
 * the interface token, sends it as transaction code 1 through ProxyBase, and wraps the binder in
 * the reply.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.wrapper.ObjectWrapper;

/**
 * Client/proxy for the bitmap descriptor factory binder.
 */
public final class BitmapDescriptorFactoryProxy extends ProxyBase implements BitmapDescriptorFactoryDelegate {
	/**
	 * Package-private, so callers obtain one through BitmapDescriptorFactoryStub.asInterface.
	 */
	BitmapDescriptorFactoryProxy(IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
	}

	@Override
	public final ObjectWrapper getBitmapDescriptor(int handle) throws RemoteException {
		Parcel data = newRequest();
		data.writeInt(handle);
		Parcel reply = transact(1, data);
		ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
		// The reply belongs to this method once transact returns, so it is recycled here after the
		// binder is read.
		reply.recycle();
		return result;
	}
}
