package xz;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through, but treats the end of the input as corruption: inside an XZ stream every
 * part knows its own length, so input that ends there has been cut short.
 */
class TruncationCheckingInputStream extends InputStream {
    private final InputStream in;

    TruncationCheckingInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        final int b = in.read();
        if (b == -1)
            throw new XzCorruptedInputException("Input is truncated");
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        final int n = in.read(buf, off, len);
        if (n == -1)
            throw new XzCorruptedInputException("Input is truncated");
        return n;
    }
}
