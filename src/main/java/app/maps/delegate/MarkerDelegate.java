/*
 * Declares the marker calls made across the binder: comparing with another marker delegate,
 * reading title and position, showing the info window and fetching the remote hash code.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface of a remote marker delegate.
 */
public interface MarkerDelegate extends IInterface {
	boolean isEqualTo(MarkerDelegate other) throws RemoteException;

	String getTitle() throws RemoteException;
	LatLng getPosition() throws RemoteException;
	void showInfoWindow() throws RemoteException;
	int hashCodeRemote() throws RemoteException;
}
