/*
 * Handles code 1 by wrapping the received marker binder with MarkerDelegateStub.asInterface and
 * calling onMarkerClick. It then writes the no-exception header followed by the boolean result;
 * any other code returns false.
 */
package app.maps.bridge;

import android.os.Parcel;

import app.maps.delegate.MarkerDelegateStub;
import app.maps.delegate.ParcelUtil;
import app.maps.delegate.StubBase;

public abstract class OnMarkerClickListenerStub extends StubBase implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        boolean handled = onMarkerClick(MarkerDelegateStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        ParcelUtil.writeBoolean(reply, handled);
        return true;
    }
}
