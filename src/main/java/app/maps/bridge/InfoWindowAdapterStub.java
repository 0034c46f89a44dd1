/*
 * Receives incoming info-window transactions and routes them to the abstract callbacks. Code 1
 * goes to getInfoWindow and code 2 to getInfoContents; any other code returns false, which marks
 * it as unhandled.
 */
package app.maps.bridge;

import android.os.Parcel;

import app.maps.delegate.MarkerDelegateStub;
import app.maps.delegate.ParcelUtil;
import app.maps.delegate.StubBase;

import app.maps.wrapper.ObjectWrapper;

public abstract class InfoWindowAdapterStub extends StubBase implements InfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // Each branch reads the marker binder and calls the callback. It then writes the
            // no-exception header before the result, which is the order the caller reads the reply
            // in.
            ObjectWrapper infoWindow = getInfoWindow(MarkerDelegateStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            ParcelUtil.writeStrongInterface(reply, infoWindow);
        } else if (code != 2) {
            return false;
        } else {
            ObjectWrapper infoContents = getInfoContents(MarkerDelegateStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            ParcelUtil.writeStrongInterface(reply, infoContents);
        }
        return true;
    }
}
