package xz;

/**
 * The decoder's one "corrupt input" error: the data breaks the XZ or LZMA2 format, a size or an
 * integrity check does not match, or the input ends before the stream does.
 */
public class XzCorruptedInputException extends XzIOException {
    public XzCorruptedInputException() {
        super("Compressed data is corrupt");
    }

    public XzCorruptedInputException(String message) {
        super(message);
    }
}
