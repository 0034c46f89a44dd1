/*
 * Stand-in for firebase-components' Dependency, under the shrunk name the recovered library pieces
 * use (not served). This is a stand-in: j = required, m = setOf.
 */
package y1;

public final class r_2 {
    public final Class<?> anInterface;
    public final boolean set;

    private r_2(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    public static r_2 j(Class<?> anInterface) {
        return new r_2(anInterface, false);
    }

    public static r_2 m(Class<?> anInterface) {
        return new r_2(anInterface, true);
    }
}
