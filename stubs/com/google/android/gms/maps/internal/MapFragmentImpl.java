package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renderer's map fragment (IMapFragmentDelegate; see CreatorImpl). It keeps the
 * lifecycle calls it received, in order, and makes one map and its view. The view is made with
 * the context of the inflater the app passes, so the activity passed at creation is not kept.
 */
public class MapFragmentImpl extends RendererBinder {
    private final GoogleMapImpl map = new GoogleMapImpl();
    private final List<String> lifecycle = new ArrayList<>();

    MapFragmentImpl() {
        super("com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) throws RemoteException {
        switch (code) {
            // The saved Bundle is not read, so nothing is restored from it, while the real
            // renderer restores the map, its camera among it, from saved state.
            case 3: // onCreate(Bundle state)
                lifecycle.add("onCreate");
                break;
            case 4: { // onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle state)
                LayoutInflater inflater = readWrapped(data);
                lifecycle.add("onCreateView");
                StandInMapView view = new StandInMapView(inflater.getContext(), this);
                reply.writeNoException();
                writeWrapped(reply, view);
                return true;
            }
            case 5:
                lifecycle.add("onResume");
                break;
            case 6:
                lifecycle.add("onPause");
                break;
            case 7:
                lifecycle.add("onDestroyView");
                break;
            case 8:
                lifecycle.add("onDestroy");
                break;
            case 9:
                lifecycle.add("onLowMemory");
                break;
            case 10: // onSaveInstanceState(Bundle state): the stand-in has no state to add
                lifecycle.add("onSaveInstanceState");
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 12: { // getMapAsync(IOnMapReadyCallback callback)
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                // The map is ready at once: IOnMapReadyCallback.onMapReady (code 1) with the map.
                Parcel call = Parcel.obtain();
                Parcel answer = Parcel.obtain();
                try {
                    call.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
                    call.writeStrongBinder(map);
                    callback.transact(1, call, answer, 0);
                    answer.readException();
                } finally {
                    call.recycle();
                    answer.recycle();
                }
                return true;
            }
            case 15:
                lifecycle.add("onStart");
                break;
            case 16:
                lifecycle.add("onStop");
                break;
            // Other fragment calls that the real renderer answers, such as onInflate, get false
            // here.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }

    public GoogleMapImpl getMap() {
        return map;
    }

    /** Lifecycle calls received so far, by name, in order. */
    public List<String> getLifecycle() {
        return lifecycle;
    }
}
