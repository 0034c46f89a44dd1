package xz;

import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes the delta filter: each byte was stored as its difference from the byte distance places
 * before it.
 */
class DeltaInputStream extends InputStream {
    private final InputStream in;
    private final int distance;
    /**
     * The last 256 output bytes; history[pos + d] is the byte d places back.
     */
    private final byte[] history = new byte[256];
    private int pos = 0;
    private final byte[] singleByte = new byte[1];

    DeltaInputStream(InputStream in, int distance) {
        this.in = in;
        this.distance = distance;
    }

    @Override
    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        final int n = in.read(buf, off, len);
        for (int i = off; i < off + n; ++i) {
            buf[i] += history[(distance + pos) & 0xFF];
            history[pos-- & 0xFF] = buf[i];
        }
        return n;
    }
}
