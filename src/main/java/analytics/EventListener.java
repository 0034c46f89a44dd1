/*
 * Callback that receives a logged event's origin, name, parameters and timestamp.
 */
package analytics;

import android.os.Bundle;

public interface EventListener {
    void onEvent(final String origin, final String name, final Bundle params, final long timestamp);
}
