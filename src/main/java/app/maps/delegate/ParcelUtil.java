/*
 * Static helpers that write and read the map wire forms symmetrically. Each reader must be called
 * at the same position, and in the same order, as the matching writer.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wire forms shared by the map proxies and stubs: a Parcelable is an int flag (0 for null)
 * followed by its fields, a boolean is an int, and an interface travels as its strong binder.
 */
public final class ParcelUtil {
    private ParcelUtil() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // A non-zero flag lets the creator read the fields that follow; 0 returns null and
        // consumes nothing more.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface is sent as a null binder.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void writeInterface(Parcel parcel, IInterface value) {
        // Same wire form as writeStrongInterface.
        writeStrongInterface(parcel, value);
    }
}
