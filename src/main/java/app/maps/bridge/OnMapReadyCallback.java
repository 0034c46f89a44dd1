/*
 * Declares the callback that receives the map delegate once the remote map is ready.
 */
package app.maps.bridge;

import android.os.IInterface;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMap);
}
