/*
 * Stand-in for kotlin-stdlib's KotlinVersion, under the shrunk name the recovered library pieces
 * use (kotlin-stdlib is not on the class path). This is a stand-in: q is CURRENT, and its version
 * number is a placeholder.
 */
package i2;

public final class e_2 {
    public static final e_2 q = new e_2(1, 9, 0);

    private final int major;
    private final int minor;
    private final int patch;

    private e_2(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
