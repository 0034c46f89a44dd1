/*
 * Stand-in for a shrunk play-services-measurement type (not served under this name; likely its
 * app metadata parcel). This is a stand-in: an empty Parcelable, only so the recovered analytics pieces compile.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class t4 implements Parcelable {
    public static final Parcelable.Creator<t4> CREATOR = new Parcelable.Creator<t4>() {
        @Override
        public t4 createFromParcel(Parcel source) {
            return new t4();
        }

        @Override
        public t4[] newArray(int size) {
            return new t4[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
