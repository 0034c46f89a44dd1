/*
 * Builds a user agent string from the LibraryInfo set that the component container collects. That
 * part is formatted once, in the constructor. getUserAgent then appends the versions from
 * VersionProvider, which it re-reads and re-formats on every call. component declares the set
 * dependency, and its factory, create, passes that set and VersionProvider.getInstance() to the
 * constructor.
 */
package app.libinfo;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar implements UserAgentProvider {
    private final String libraries;

    private final VersionProvider versionProvider;

    LibraryVersionRegistrar(Set<LibraryInfo> libraries, VersionProvider versionProvider) {
        this.libraries = formatLibraries(libraries);
        this.versionProvider = versionProvider;
    }

    private static UserAgentProvider create(ComponentContainer container) {
        return new LibraryVersionRegistrar(
                container.setOf(LibraryInfo.class),
                VersionProvider.getInstance());
    }

    /**
     * Writes each entry as name/version, separated by single spaces with none trailing, in the
     * set's iteration order. For example, {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
     */
    private static String formatLibraries(Set<LibraryInfo> libraries) {
        StringBuilder result = new StringBuilder();
        for (Iterator<LibraryInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryInfo info = iterator.next();
            result.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (iterator.hasNext()) {
                result.append(' ');
            }
        }
        return result.toString();
    }

    public static Component<UserAgentProvider> component() {
        return Component.builder(UserAgentProvider.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(LibraryVersionRegistrar::create)
                .build();
    }

    @Override
    public String getUserAgent() {
        // For example, libraries "a/1" with provider versions {k/2} give "a/1 k/2". With no
        // provider versions, the stored string is returned alone, with no extra space.
        if (versionProvider.getVersions().isEmpty()) {
            return libraries;
        } else {
            return libraries + " " + formatLibraries(versionProvider.getVersions());
        }
    }
}
