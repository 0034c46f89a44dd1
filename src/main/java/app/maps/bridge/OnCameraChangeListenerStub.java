/*
 * Accepts only code 1. It reads a CameraPosition from the data through its CREATOR, passes it to
 * onCameraChange, and writes the no-exception reply. Any other code returns false as unhandled.
 */
package app.maps.bridge;

import android.os.Parcel;

import app.maps.delegate.ParcelUtil;
import app.maps.delegate.StubBase;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class OnCameraChangeListenerStub extends StubBase implements OnCameraChangeListener {
    public OnCameraChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraChangeListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onCameraChange(ParcelUtil.readParcelable(data, CameraPosition.CREATOR));
        reply.writeNoException();
        return true;
    }
}
