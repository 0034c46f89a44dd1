/*
 * Stand-in for firebase-common's LibraryVersion, under the name and in the package the recovered
 * library pieces give it. This is a stand-in: a library name and its version.
 */
package app.libinfo;

public final class LibraryInfo {
    private final String libraryName;
    private final String version;

    private LibraryInfo(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryInfo create(String libraryName, String version) {
        return new LibraryInfo(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }
}
