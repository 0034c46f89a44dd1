package app.maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server/stub for the service binder.
 */
public abstract class StubBase extends Binder implements IInterface {
	protected StubBase(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel out, int flags) throws RemoteException {
		// Codes above LAST_CALL_TRANSACTION are platform system transactions. If the platform
		// doesn't handle one, it still reaches dispatch. All other codes must carry this stub's
		// interface token.
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			if (super.onTransact(code, data, out, flags)) {
				return true;
			}
		} else {
			data.enforceInterface(getInterfaceDescriptor());
		}

		return dispatchTransaction(code, data, out, flags);
	}

	protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
