/*
 * A Fragment that owns one renderer map fragment delegate, created in onCreate from the creator
 * MapCreatorLoader loads. Each lifecycle callback is forwarded to the delegate. Going up, the
 * forward comes after the Fragment's own super call; going down, it comes before. The renderer
 * therefore starts after the host and stops before it. Every RemoteException is rethrown as an
 * unchecked RuntimeRemoteException.
 */
package app.maps.wrap;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.maps.bridge.GoogleMapDelegate;
import app.maps.bridge.MapCreatorLoader;
import app.maps.bridge.MapFragmentDelegate;
import app.maps.bridge.OnMapReadyCallbackStub;

import app.maps.wrapper.ObjectWrapper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Fragment that shows a map: it creates the renderer's map fragment, passes its own lifecycle on
 * to it, shows the view the renderer returns, and hands out the map through getMapAsync.
 */
public class MapHost extends Fragment {
    /**
     * Null until onCreate runs. onCreateView, getMapAsync and every later callback dereference it,
     * so getMapAsync must not be called before onCreate.
     */
    private MapFragmentDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up CameraUpdateFactory and BitmapDescriptorFactory before the map is used.
        MapsInitializer.initialize(requireContext());
        try {
            // The renderer receives this fragment's activity as a wrapped handle.
            delegate = MapCreatorLoader.load(requireContext()).createMapFragment(ObjectWrapper.wrap(requireActivity()));
            // The saved state is passed on so the renderer can restore its own entries.
            delegate.onCreate(savedInstanceState);
        } catch (GooglePlayServicesNotAvailableException e) {
            // A missing package or creator makes fragment creation fail outright.
            throw new IllegalStateException("Google Play services not available", e);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // createView receives the inflater and container as handles and returns a handle,
            // whose View is taken out with unwrap.
            return ObjectWrapper.unwrap(delegate.createView(ObjectWrapper.wrap(inflater), ObjectWrapper.wrap(container), savedInstanceState));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * The callback runs once the renderer's map is ready.
     */
    public void getMapAsync(final CameraListener callback) {
        try {
            // Each ready call builds a fresh GoogleMap around the delegate the renderer supplies.
            delegate.setOnMapReadyCallback(new OnMapReadyCallbackStub() {
                @Override
                public void onMapReady(GoogleMapDelegate googleMap) {
                    callback.onCameraChange(new GoogleMap(googleMap));
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            delegate.onStart();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            delegate.onResume();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            delegate.onPause();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            delegate.onStop();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Runs after super, so the renderer writes its entries into the same outState bundle.
            delegate.onSaveInstanceState(outState);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            // The renderer handles low memory before the host's own handling.
            delegate.onLowMemory();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        try {
            delegate.onDestroyView();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // The renderer is destroyed before the host, while the delegate is still set.
            delegate.onDestroy();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        super.onDestroy();
    }
}
