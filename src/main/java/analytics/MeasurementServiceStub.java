/*
 * Receives binder transactions for the measurement service interface and routes each one to the
 * matching MeasurementService method, which subclasses implement. For every code, the arguments
 * are read from the incoming parcel in a fixed order and the method is called. The reply then gets
 * writeNoException, followed by any result. dispatchTransaction returns true for a handled code
 * and false for a code with no case.
 */
package analytics;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.internal.measurement.S_2;
import com.google.android.gms.measurement.internal.i4;
import com.google.android.gms.measurement.internal.t4;

import java.util.List;

public abstract class MeasurementServiceStub extends Q_2 implements MeasurementService {
    /**
     * Hands Q_2 the fully qualified interface name of the measurement service as its descriptor
     * string.
     */
    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    /**
     * code selects the operation, parcel holds the arguments and reply receives the result; flags
     * is not read.
     */
    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        // Each case reads its arguments in exactly the order the sender wrote them. Reordering any
        // read shifts every later value and corrupts the call.
        switch (code) {
            case 1: {
                // S_2.a is given the CREATOR of the expected type and its result is cast to that
                // type. The event is read before the t4 argument.
                com.google.android.gms.measurement.internal.t_2 event = (com.google.android.gms.measurement.internal.t_2) S_2.a(parcel, com.google.android.gms.measurement.internal.t_2.CREATOR);
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                logEvent(event, app);
                // writeNoException has to come before any result, so that the reply starts with
                // the status the reading side checks first.
                reply.writeNoException();
                break;
            }
            case 2: {
                i4 property = (i4) S_2.a(parcel, i4.CREATOR);
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                setUserProperty(property, app);
                reply.writeNoException();
                break;
            }
            case 4: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                resetData(app);
                reply.writeNoException();
                break;
            }
            case 5: {
                com.google.android.gms.measurement.internal.t_2 event = (com.google.android.gms.measurement.internal.t_2) S_2.a(parcel, com.google.android.gms.measurement.internal.t_2.CREATOR);
                // After the event, two raw strings follow: app id first, then origin.
                String appId = parcel.readString();
                String origin = parcel.readString();
                logEventForApp(event, appId, origin);
                reply.writeNoException();
                break;
            }
            case 6: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                beginCollection(app);
                reply.writeNoException();
                break;
            }
            case 7: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                // Here the t4 comes before the boolean, while code 14 reads its boolean before its
                // t4, so each case's order is specific to that case.
                boolean flag = S_2.f(parcel);
                List properties = getUserPropertiesByFlag(app, flag);
                reply.writeNoException();
                // The list is written after the status; writeTypedList writes a null list as a
                // null marker.
                reply.writeTypedList(properties);
                break;
            }
            case 9: {
                com.google.android.gms.measurement.internal.t_2 event = (com.google.android.gms.measurement.internal.t_2) S_2.a(parcel, com.google.android.gms.measurement.internal.t_2.CREATOR);
                String appId = parcel.readString();
                byte[] bytes = getEventBytes(event, appId);
                reply.writeNoException();
                // writeByteArray also accepts a null array, so a null result from getEventBytes
                // still produces a well-formed reply.
                reply.writeByteArray(bytes);
                break;
            }
            case 10: {
                // The long is read first, then name, origin and appId, matching the parameter
                // order of logEventAtTime.
                long time = parcel.readLong();
                String name = parcel.readString();
                String origin = parcel.readString();
                String appId = parcel.readString();
                logEventAtTime(time, name, origin, appId);
                reply.writeNoException();
                break;
            }
            case 11: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                String appInstanceId = getAppInstanceId(app);
                reply.writeNoException();
                // The app instance id goes back as a single string, which writeString also allows
                // to be null.
                reply.writeString(appInstanceId);
                break;
            }
            case 12: {
                com.google.android.gms.measurement.internal.c_2 property = (com.google.android.gms.measurement.internal.c_2) S_2.a(parcel, com.google.android.gms.measurement.internal.c_2.CREATOR);
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                setConditionalUserProperty(property, app);
                reply.writeNoException();
                break;
            }
            case 13: {
                com.google.android.gms.measurement.internal.c_2 property = (com.google.android.gms.measurement.internal.c_2) S_2.a(parcel, com.google.android.gms.measurement.internal.c_2.CREATOR);
                // Code 13 carries only the property, with no t4.
                removeConditionalUserProperty(property);
                reply.writeNoException();
                break;
            }
            case 14: {
                String origin = parcel.readString();
                String name = parcel.readString();
                // The strings come first here and the t4 last, the reverse of code 7.
                boolean flag = S_2.f(parcel);
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                List properties = getUserProperties(origin, name, flag, app);
                reply.writeNoException();
                reply.writeTypedList(properties);
                break;
            }
            case 15: {
                String appId = parcel.readString();
                String origin = parcel.readString();
                String name = parcel.readString();
                boolean flag = S_2.f(parcel);
                List properties = getConditionalUserPropertiesByName(appId, origin, name, flag);
                reply.writeNoException();
                reply.writeTypedList(properties);
                break;
            }
            case 16: {
                String origin = parcel.readString();
                String name = parcel.readString();
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                List conditionalUserPropertiesForApp = getConditionalUserPropertiesForApp(origin, name, app);
                reply.writeNoException();
                reply.writeTypedList(conditionalUserPropertiesForApp);
                break;
            }
            case 17: {
                String appId = parcel.readString();
                String origin = parcel.readString();
                String name = parcel.readString();
                List properties = getConditionalUserPropertiesByOrigin(appId, origin, name);
                reply.writeNoException();
                reply.writeTypedList(properties);
                break;
            }
            case 18: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                setCollectionEnabled(app);
                reply.writeNoException();
                break;
            }
            case 19: {
                // The default event parameters arrive as a Bundle, read through S_2.a with
                // Bundle.CREATOR before the t4.
                Bundle bundle = (Bundle) S_2.a(parcel, Bundle.CREATOR);
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                setDefaultEventParameters(bundle, app);
                reply.writeNoException();
                break;
            }
            case 20: {
                t4 app = (t4) S_2.a(parcel, t4.CREATOR);
                uploadDataNow(app);
                reply.writeNoException();
                break;
            }
            default:
                // Any code without a case, such as 3 or 8, returns false without writing to reply.
                return false;
        }
        // Reached only after a handled case, to report that the code was handled.
        return true;
    }
}
