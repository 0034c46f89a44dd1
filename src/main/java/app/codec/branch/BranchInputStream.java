/*
 * Decodes a branch-converted stream in 4096-byte chunks. read refills the buffer only after every
 * converted byte has been handed out. A refill moves the waiting tail to the front, appends new
 * input, and lets the filter report how many leading bytes it converted. The remaining bytes stay
 * unconverted until the next round. read() goes through the array read using a one-byte scratch
 * array.
 */
package app.codec.branch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes a BCJ filter while reading: bytes pass through a BranchFilter made for decoding, and a
 * tail too short to hold a whole instruction waits for more input. At the end of the input that
 * tail is returned as it is, since the encoder left it unconverted too.
 */
public class BranchInputStream extends InputStream {
    private final InputStream in;
    private final BranchFilter filter;
    private final byte[] buffer = new byte[4096];
    /**
     * buffer[pos, pos + converted) is ready to return; the next unconverted bytes follow it.
     */
    private int pos = 0;
    private int converted = 0;
    private int unconverted = 0;
    private boolean endReached = false;
    private final byte[] singleByte = new byte[1];

    public BranchInputStream(InputStream in, BranchFilter filter) {
        this.in = in;
        this.filter = filter;
    }

    @Override
    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        // Loops because a refill may convert nothing, for example when the new bytes still don't
        // complete an instruction.
        while (converted == 0) {
            if (endReached) {
                if (unconverted == 0)
                    return -1;
                converted = unconverted;
                unconverted = 0;
                break;
            }
            // Move the waiting tail to the front and append new input to it.
            System.arraycopy(buffer, pos, buffer, 0, unconverted);
            pos = 0;
            final int n = in.read(buffer, unconverted, buffer.length - unconverted);
            if (n == -1) {
                endReached = true;
            } else {
                unconverted += n;
                converted = filter.filter(buffer, 0, unconverted);
                unconverted -= converted;
            }
        }

        // May return fewer bytes than asked, as InputStream allows: with 100 converted and len
        // 4096 it returns 100.
        final int n = Math.min(converted, len);
        System.arraycopy(buffer, pos, buf, off, n);
        pos += n;
        converted -= n;
        return n;
    }
}
