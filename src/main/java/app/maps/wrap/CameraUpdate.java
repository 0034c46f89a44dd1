/*
 * Holds a non-null ObjectWrapper built by CameraUpdateFactory; construction fails fast on null,
 * and getDelegate returns that same instance.
 */
package app.maps.wrap;

import com.google.android.gms.common.internal.Preconditions;
import app.maps.wrapper.ObjectWrapper;

public final class CameraUpdate {
    private final ObjectWrapper delegate;

    CameraUpdate(ObjectWrapper delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * @return the wrapped delegate
     */
    public final ObjectWrapper getDelegate() {
        return this.delegate;
    }
}
