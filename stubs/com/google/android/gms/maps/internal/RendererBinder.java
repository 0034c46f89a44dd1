package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.maps.wrapper.ObjectWrapper;

/**
 * Stand-in for Google's map renderer, which runs inside Google Play services and can't be had
 * here (see CreatorImpl). Base of its binder objects: each checks the interface token of a call
 * and answers it by transaction code. It attaches no local interface on purpose, so the app always
 * reaches it through its own proxies in app.maps.
 */
abstract class RendererBinder extends Binder {
    private final String descriptor;

    RendererBinder(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        return answer(code, data, reply);
    }

    /**
     * Reads the arguments of call code, writes the no-exception header and the result into reply,
     * and returns false for a code this interface doesn't have.
     */
    abstract boolean answer(int code, Parcel data, Parcel reply) throws RemoteException;

    /** A Parcelable on the wire: an int flag (0 for null), then its fields. */
    static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }

    static void writeParcelable(Parcel reply, Parcelable value) {
        if (value == null) {
            reply.writeInt(0);
            return;
        }
        reply.writeInt(1);
        value.writeToParcel(reply, 0);
    }

    /** The object behind an IObjectWrapper handle read from data. */
    static <T> T readWrapped(Parcel data) {
        return ObjectWrapper.unwrap(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
    }

    static void writeWrapped(Parcel reply, Object value) {
        reply.writeStrongBinder(ObjectWrapper.wrap(value).asBinder());
    }
}
