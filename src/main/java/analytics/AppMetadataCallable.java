/*
 * Defers building an app metadata value: each call() returns a new d7 named
 * "internal.appMetadata", wrapping a fresh G1_2 made from the stored source and app id.
 */
package analytics;

import com.google.android.gms.internal.measurement.d7;
import com.google.android.gms.measurement.internal.G1_2;
import com.google.android.gms.measurement.internal.K1_2;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {
    public final K1_2 metadataSource;
    public final String appId;
    public AppMetadataCallable(K1_2 metadataSource, String appId) {
        this.metadataSource = metadataSource;
        this.appId = appId;
    }

    @Override
    public final Object call() {
        return new d7("internal.appMetadata", new G1_2(metadataSource, appId));
    }

}
