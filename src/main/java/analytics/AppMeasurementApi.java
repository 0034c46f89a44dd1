/*
 * Declares the operations a measurement client exposes: logging events with an origin, reading
 * conditional and other user properties, setting consent and session duration, and reading the
 * clock and the app's identity values.
 */
package analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementApi {
    void logEventInternal(String origin, String name, Bundle params);

    void logEventInternalWithOrigin(String origin, String name, Bundle params);

    List getConditionalUserProperties(String name, String prefix);

    int getMaxUserProperties(String origin);

    Map getUserPropertyMap(String origin, String prefix, boolean flag);

    void setConsent(Bundle bundle);

    void setMinimumSessionDuration(String value);

    long getCurrentTime();
    String getAppId();
    String getAppName();
    String getAppVersion();
    String getAppInstanceIdValue();

    void clearConditionalUserProperty(String name);
}
