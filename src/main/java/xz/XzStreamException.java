/*
 * An XzIOException subtype that can be built with or without a message.
 */
package xz;

public class XzStreamException extends XzIOException {
    public XzStreamException() {
        super();
    }

    public XzStreamException(String message) {
        super(message);
    }
}
