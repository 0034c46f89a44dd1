/*
 * Stand-in for the shrunk AIDL parcel helpers of play-services-measurement (not served under this
 * name). This is a stand-in: a(...) is createParcelable (an int flag, 0 for null, then the value),
 * f(...) is createBoolean.
 */
package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.Parcelable;

public final class S_2 {
    private S_2() {}

    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static boolean f(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
