/*
 * Base IOException for the XZ classes, built with or without a message.
 */
package xz;

import java.io.IOException;

public class XzIOException extends IOException {
    public XzIOException() {
        super();
    }

    public XzIOException(String message) {
        super(message);
    }
}
