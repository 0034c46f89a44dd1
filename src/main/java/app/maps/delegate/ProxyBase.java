/*
 * Shared plumbing for the binder proxies: newRequest starts a parcel tagged with the interface
 * descriptor, and transact or transactVoid send it synchronously, rethrowing any exception the
 * remote side wrote into the reply. Both send methods recycle the request, so callers must not
 * touch it afterwards.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for binder proxies.
 */
public abstract class ProxyBase implements IInterface {
	private final IBinder binder;
	private final String descriptor;

	protected ProxyBase(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}

	/**
	 * On success the caller owns the returned reply and must recycle it; on failure the reply is
	 * recycled here before the exception propagates.
	 */
	protected final Parcel transact(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			reply.readException();
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
		return reply;
	}

	protected final Parcel newRequest() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		return data;
	}

	protected final void transactVoid(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

}
