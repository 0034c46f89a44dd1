package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of a remote polyline delegate.
 */
public interface PolylineDelegate extends IInterface {
	/**
	 * Equality is decided by the remote side, not by object identity.
	 */
	boolean isEqualTo(PolylineDelegate other) throws RemoteException;

	int hashCodeRemote() throws RemoteException;
}
