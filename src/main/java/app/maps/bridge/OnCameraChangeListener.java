/*
 * Declares the callback that receives the map's camera position when it changes.
 */
package app.maps.bridge;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;

public interface OnCameraChangeListener extends IInterface {
    void onCameraChange(CameraPosition cameraPosition);
}
