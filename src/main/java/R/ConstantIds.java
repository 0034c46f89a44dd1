/*
 * Exposes a shared public static array holding two integer ids.
 */
package R;

public abstract class ConstantIds {
    public static final int[] ids = new int[] {
            12238,
            12239
    };

    public ConstantIds() {
    }
}
