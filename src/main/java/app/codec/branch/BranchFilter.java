package app.codec.branch;

// Rewrites relative branch targets in place and returns the number of bytes processed.
public interface BranchFilter {
    /**
     * Returns the bytes consumed, which may be fewer than length; the unscanned tail is left
     * untouched.
     */
    int filter(byte[] data, int offset, int length);
}
