/*
 * Stand-in for a shrunk play-services-measurement type (not served under this name; likely its
 * user attribute parcel). This is a stand-in: an empty Parcelable, only so the recovered analytics pieces compile.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class i4 implements Parcelable {
    public static final Parcelable.Creator<i4> CREATOR = new Parcelable.Creator<i4>() {
        @Override
        public i4 createFromParcel(Parcel source) {
            return new i4();
        }

        @Override
        public i4[] newArray(int size) {
            return new i4[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
