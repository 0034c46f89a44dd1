/*
 * Binder interface of the measurement service calls. MeasurementServiceStub decodes each incoming
 * transaction, calls one of these methods and writes any returned list, string or byte array into
 * the reply. Most calls carry a t4 argument.
 */
package analytics;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.i4;
import com.google.android.gms.measurement.internal.t4;

import java.util.List;

public interface MeasurementService extends IInterface {
    /**
     * Reached by transaction code 9; the returned bytes are written to the reply after the status.
     */
    byte[] getEventBytes(com.google.android.gms.measurement.internal.t_2 event, String appId);

    void setDefaultEventParameters(Bundle bundle, t4 app);

    List getUserProperties(String origin, String name, boolean flag, t4 app);

    void setUserProperty(i4 property, t4 app);

    void setConditionalUserProperty(com.google.android.gms.measurement.internal.c_2 property, t4 app);

    void logEventForApp(com.google.android.gms.measurement.internal.t_2 event, String appId, String origin);

    List getConditionalUserPropertiesByName(String appId, String origin, String name, boolean flag);

    void resetData(t4 app);

    List getConditionalUserPropertiesForApp(String origin, String name, t4 app);

    void setCollectionEnabled(t4 app);

    void beginCollection(t4 app);

    String getAppInstanceId(t4 app);

    void removeConditionalUserProperty(com.google.android.gms.measurement.internal.c_2 property);

    void logEvent(com.google.android.gms.measurement.internal.t_2 event, t4 app);

    List getConditionalUserPropertiesByOrigin(String appId, String origin, String name);

    List getUserPropertiesByFlag(t4 app, boolean flag);

    void uploadDataNow(t4 app);

    /**
     * Reached by code 10, the only call with a timestamp, which is read as a long before its three
     * strings.
     */
    void logEventAtTime(long time, String name, String origin, String appId);
}
