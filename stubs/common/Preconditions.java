/*
 * Stand-in for play-services-basement's Preconditions, as the recovered analytics pieces name it
 * (not served). This is a stand-in: checkNotNull throws NullPointerException for null.
 */
package common;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
