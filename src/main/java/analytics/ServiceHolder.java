package analytics;

import com.google.android.gms.measurement.internal.Q1_2;

/**
 * Holds a single delegate that is fixed at construction.
 */
public final class ServiceHolder {
    public final Q1_2 delegate;

    public ServiceHolder(Q1_2 delegate) {
        this.delegate = delegate;
    }
}
