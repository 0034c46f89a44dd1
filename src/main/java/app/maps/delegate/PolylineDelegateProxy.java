/*
 * Client side of the polyline binder: isEqualTo sends the other delegate under code 15 and reads a
 * boolean, and hashCodeRemote sends a token-only request under code 16 and reads an int.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PolylineDelegateProxy extends ProxyBase implements PolylineDelegate {
	/**
	 * Package-private, so PolylineDelegateStub.asInterface is the way to get one.
	 */
	PolylineDelegateProxy(IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
	}

	@Override
	public final boolean isEqualTo(PolylineDelegate other) throws RemoteException {
		Parcel data = newRequest();
		ParcelUtil.writeInterface(data, other);
		Parcel reply = transact(15, data);
		boolean result = ParcelUtil.readBoolean(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final int hashCodeRemote() throws RemoteException {
		Parcel reply = transact(16, newRequest());
		int hashCode = reply.readInt();
		reply.recycle();
		return hashCode;
	}
}
