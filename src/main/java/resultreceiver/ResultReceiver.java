/*
 * Parcelable holder for an IResultReceiver binder. When first written to a parcel it creates a
 * ReceiverStub, so a receiving process gets a binder whose send calls reach this object's
 * onReceiveResult. Delivery happens either directly or through a posted ResultRunnable when a
 * handler is present. The parcel constructor, reached through CREATOR, rebuilds the receiving side
 * from that binder using Stub.asInterface.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Receives results sent through a binder and reports them to {@link #onReceiveResult},
 * posting them to a {@link Handler} when one is set.
 */
public class ResultReceiver implements Parcelable {

    /**
     * Lets Parcel rebuild instances by passing the parcel to the parcel constructor.
     */
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {

        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    final boolean local = false;
    final Handler handler = null;
    /**
     * Null until the object is first written to a parcel, unless this instance was itself read
     * from one.
     */
    IResultReceiver mReceiver;

    class ReceiverStub extends IResultReceiver.Stub {

        @Override
        public void send(int resultCode, Bundle resultData) {
            final Handler handler = ResultReceiver.this.handler;
            // With a handler, ResultRunnable defers delivery to the handler's thread; without one,
            // onReceiveResult runs on the thread that called send.
            if (handler != null) {
                handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    /**
     * Carries one result code and bundle so that the result can be delivered later on a handler
     * thread.
     */
    class ResultRunnable implements Runnable {

        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Recreates a receiver from a parcel, keeping the binder it carries.
     */
    ResultReceiver(Parcel in) {
        // Wraps the binder from the parcel; if that binder belongs to this process, asInterface
        // returns the original stub.
        mReceiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Override to receive results delivered to this object.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so that concurrent writes create only one stub and every parcel carries the
        // same binder.
        synchronized (this) {
            if (mReceiver == null) {
                mReceiver = new ResultReceiver.ReceiverStub();
            }
            out.writeStrongBinder(mReceiver.asBinder());
        }
    }
}
