/*
 * Carries arbitrary objects across the map binder interfaces. Stub is the local binder side,
 * Holder is the Stub subclass that stores the object, and Proxy stands for a binder from
 * elsewhere. Both sides use DESCRIPTOR, so asInterface finds a local handle through
 * queryLocalInterface. wrap and unwrap are the only ways an object goes in or comes out.
 */
package app.maps.wrapper;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.maps.delegate.ProxyBase;
import app.maps.delegate.StubBase;

/**
 * Opaque handle to an object passed through the map binder interfaces (descriptor
 * com.google.android.gms.dynamic.IObjectWrapper). It has no calls of its own: wrap puts an
 * in-process object behind a binder, and unwrap takes it out again on the other side.
 */
public interface ObjectWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    static ObjectWrapper wrap(Object object) {
        // Each call makes a new Holder, even for the same object.
        return new Holder(object);
    }

    /**
     * Only handles made by wrap in this process can be opened.
     */
    @SuppressWarnings("unchecked")
    static <T> T unwrap(ObjectWrapper wrapper) {
        // A binder that is not a Holder fails this cast with ClassCastException, and a null
        // wrapper throws NullPointerException.
        return (T) ((Holder) wrapper.asBinder()).object;
    }

    abstract class Stub extends StubBase implements ObjectWrapper {
        protected Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a local handle is used as is, any other binder gets a
         * proxy.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            return queryLocalInterface instanceof ObjectWrapper ? (ObjectWrapper) queryLocalInterface : new Proxy(binder);
        }

        @Override
        protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // The handle answers no calls.
            return false;
        }
    }

    final class Proxy extends ProxyBase implements ObjectWrapper {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }

    final class Holder extends Stub {
        /**
         * Final and set once, so a handle always yields the object it was made with.
         */
        private final Object object;

        Holder(Object object) {
            this.object = object;
        }
    }
}
