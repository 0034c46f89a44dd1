package xzerrors;

import xz.XzCorruptedInputException;

/**
 * An XZ index whose totals overflow or that does not match the blocks that were decoded.
 */
public class IndexException extends XzCorruptedInputException {
    public IndexException() {
        super("XZ Index is corrupt");
    }

    public IndexException(String message) {
        super(message);
    }
}
