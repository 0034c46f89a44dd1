/*
 * Loads the map renderer's creator from the Play services package and returns it ready for use.
 * checkAvailable and load both build a package context that includes that package's code, then
 * load the creator class through its class loader. load also instantiates the class and treats the
 * instance as a binder. It wraps the instance with MapFactoryProxy.asInterface and calls
 * initLibrary once before returning. A missing package or class becomes
 * GooglePlayServicesNotAvailableException with a ConnectionResult code.
 */
package app.maps.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import app.maps.wrapper.ObjectWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Finds the map renderer: its creator class lives in the Google Play services package and is
 * loaded through that package's context. The package is looked up on every call, so a removed or
 * newly installed package is seen at once.
 */
public final class MapCreatorLoader {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String CREATOR_CLASS = "com.google.android.gms.maps.internal.CreatorImpl";

    private MapCreatorLoader() {
    }

    /**
     * Throws with SERVICE_MISSING when the package is not installed, and with
     * SERVICE_VERSION_UPDATE_REQUIRED when it holds no map creator.
     */
    public static void checkAvailable(Context context) throws GooglePlayServicesNotAvailableException {
        // Runs the same lookups as load without creating anything.
        findCreatorClass(remoteContext(context));
    }

    /**
     * Creates the remote creator and initialises it with the Play services package's resources.
     */
    public static MapFactoryDelegate load(Context context) throws GooglePlayServicesNotAvailableException {
        Context remoteContext = remoteContext(context);
        Class<?> creatorClass = findCreatorClass(remoteContext);
        IBinder binder;
        try {
            // The creator needs a no-argument constructor and must be a binder; any other object
            // fails the cast with ClassCastException.
            binder = (IBinder) creatorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate " + CREATOR_CLASS, e);
        }
        MapFactoryDelegate creator = MapFactoryProxy.asInterface(binder);
        try {
            // Sends the remote package's resources and this client's Play services version code; a
            // RemoteException comes back unchecked.
            creator.initLibrary(ObjectWrapper.wrap(remoteContext.getResources()), GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        return creator;
    }

    private static Context remoteContext(Context context) throws GooglePlayServicesNotAvailableException {
        try {
            // CONTEXT_INCLUDE_CODE is what gives the returned context a class loader for the
            // package's code.
            return context.createPackageContext(PACKAGE, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }

    private static Class<?> findCreatorClass(Context remoteContext) throws GooglePlayServicesNotAvailableException {
        try {
            return remoteContext.getClassLoader().loadClass(CREATOR_CLASS);
        } catch (ClassNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        }
    }
}
