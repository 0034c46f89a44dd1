/*
 * Declares two callbacks that each return a wrapped view for a marker's info window: one for the
 * whole window and one for just its contents.
 */
package app.maps.bridge;

import android.os.IInterface;

import app.maps.delegate.MarkerDelegate;

import app.maps.wrapper.ObjectWrapper;

public interface InfoWindowAdapter extends IInterface {
    ObjectWrapper getInfoWindow(MarkerDelegate markerDelegate);
    ObjectWrapper getInfoContents(MarkerDelegate markerDelegate);
}
