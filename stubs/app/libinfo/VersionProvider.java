/*
 * Stand-in for firebase-common's global library version registrar, under the name and in the
 * package the recovered library pieces give it. This is a stand-in: one shared, empty set of extra
 * versions.
 */
package app.libinfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class VersionProvider {
    private static final VersionProvider INSTANCE = new VersionProvider();

    private final Set<LibraryInfo> versions = new HashSet<>();

    private VersionProvider() {}

    public static VersionProvider getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the set is always empty, as nothing here adds to versions; firebase-common's
     * registrar also lets versions be registered.
     */
    public Set<LibraryInfo> getVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
