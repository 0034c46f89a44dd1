/*
 * Defines a binder interface with a single send call, together with its binder plumbing.
 * Stub.asInterface returns the local object when the binder belongs to this process and otherwise
 * wraps it in Proxy. onTransact decodes incoming transaction 1 into a call to send. Every side
 * names the interface with the same descriptor string, which enforceInterface checks on incoming
 * user calls and INTERFACE_TRANSACTION reports back.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface through which results are delivered to a {@link ResultReceiver}.
 */
public interface IResultReceiver extends IInterface {

    /**
     * Delivers a result code and an optional bundle; a null bundle travels as a zero flag in the
     * parcel.
     */
    void send(int resultCode, Bundle resultData);

    abstract class ParcelHelper {
        /**
         * Reads the int presence flag that comes before a parcelable: 0 means null, and any other
         * value means the object follows and the creator builds it.
         */
        private static Object readParcelableOrNull(Parcel in, Parcelable.Creator c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements IResultReceiver {

        public Stub() {
            // Registers this object as the local implementation for the descriptor, so that
            // queryLocalInterface in asInterface finds it within the same process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // Within the same process, the implementation itself is returned and no parceling
            // takes place.
            if (((iin != null) && (iin instanceof IResultReceiver))) {
                return ((IResultReceiver) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes are checked against the descriptor; system codes such as
            // INTERFACE_TRANSACTION do not carry the interface token.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                }
                case 1: { // send
                    // Reads the values in the order they were written: the int code first, then
                    // the flagged bundle.
                    send(data.readInt(),
                            ((Bundle) ParcelHelper.readParcelableOrNull(data, Bundle.CREATOR)));
                    return true;
                }
                default: {
                    // Any other code, including system codes, is handled by Binder.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side wrapper around a remote binder; asBinder returns that binder so it can be
         * written to a parcel again.
         */
        private static class Proxy implements IResultReceiver {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) {
            }
        }
    }
}
