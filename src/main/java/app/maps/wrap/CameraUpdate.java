package app.maps.wrap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Immutable holder for a delegate that the constructor requires to be non-null.
 */
public final class CameraUpdate {
    private final IObjectWrapper delegate;

    CameraUpdate(IObjectWrapper delegate) {
        this.delegate = (IObjectWrapper) Preconditions.checkNotNull(delegate);
    }

    /**
     * @return the wrapped delegate
     */
    public final IObjectWrapper getDelegate() {
        return this.delegate;
    }
}
