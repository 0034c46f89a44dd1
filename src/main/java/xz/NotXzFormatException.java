/*
 * A fixed-message XzIOException; XzInputStream rethrows it as corrupted input when it follows a
 * stream.
 */
package xz;

public class NotXzFormatException extends XzIOException {
    public NotXzFormatException() {
        super("Input is not in the XZ format");
    }
}
