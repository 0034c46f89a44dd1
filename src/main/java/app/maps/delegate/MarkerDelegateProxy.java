/*
 * Client side of the marker binder: each method starts a request with newRequest, sends it under
 * its own transaction code through ProxyBase, reads one typed value from the reply and recycles
 * that reply.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Client/proxy for the marker delegate binder.
 */
public final class MarkerDelegateProxy extends ProxyBase implements MarkerDelegate {
	/**
	 * Package-private, so MarkerDelegateStub.asInterface is the way to get one.
	 */
	MarkerDelegateProxy(IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
	}

	@Override
	public final boolean isEqualTo(MarkerDelegate other) throws RemoteException {
		Parcel data = newRequest();
		ParcelUtil.writeInterface(data, other);
		Parcel reply = transact(16, data);
		boolean result = ParcelUtil.readBoolean(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final String getTitle() throws RemoteException {
		// The request holds only the interface token; the title is the single string in the reply.
		Parcel reply = transact(6, newRequest());
		String title = reply.readString();
		reply.recycle();
		return title;
	}

	@Override
	public final LatLng getPosition() throws RemoteException {
		Parcel reply = transact(4, newRequest());
		LatLng position = ParcelUtil.readParcelable(reply, LatLng.CREATOR);
		reply.recycle();
		return position;
	}

	@Override
	public final void showInfoWindow() throws RemoteException {
		// transactVoid recycles both the request and its own reply, so nothing is left to release
		// here.
		transactVoid(11, newRequest());
	}

	@Override
	public final int hashCodeRemote() throws RemoteException {
		// Code 17 returns the remote side's hash as a plain int.
		Parcel reply = transact(17, newRequest());
		int hashCode = reply.readInt();
		reply.recycle();
		return hashCode;
	}
}
