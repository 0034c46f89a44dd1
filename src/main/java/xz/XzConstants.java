/*
 * Holds the XZ header and footer magic byte arrays as shared constants.
 */
package xz;

public abstract class XzConstants {
    public static final byte[] HEADER_MAGIC = new byte[] {
            (byte) 0xFD, '7', 'z', 'X', 'Z', '\0'
    };

    public static final byte[] FOOTER_MAGIC = new byte[] {
            'Y', 'Z'
    };
}
