package app.libinfo;

import kotlin.KotlinVersion;

/**
 * Returns the bundled runtime's version string, or null when it is not on the classpath.
 */
public abstract class VersionNameProvider {
    public static String getVersion() {
        // Catching the linkage error lets callers run without that class present.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (final NoClassDefFoundError e) {
            return null;
        }
    }
}
