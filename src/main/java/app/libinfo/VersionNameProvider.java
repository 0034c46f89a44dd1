package app.libinfo;

/**
 * Returns the bundled runtime's version string, or null when it is not on the classpath.
 */
public abstract class VersionNameProvider {
    public static String getVersion() {
        // Catching the linkage error lets callers run without that class present.
        try {
            return i2.e_2.q.toString();
        } catch (final NoClassDefFoundError e) {
            return null;
        }
    }
}
