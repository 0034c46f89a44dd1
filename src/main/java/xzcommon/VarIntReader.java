package xzcommon;

import xz.XzCorruptedInputException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the variable-length integers of the XZ format: seven bits a byte, lowest bits first, the
 * top bit set on every byte but the last, at most nine bytes.
 */
public final class VarIntReader {
    private VarIntReader() {
    }

    public static long readVarInt(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1)
            throw new EOFException();
        long value = b & 0x7F;
        int i = 0;
        while ((b & 0x80) != 0) {
            if (++i >= 9)
                throw new XzCorruptedInputException();
            b = in.read();
            if (b == -1)
                throw new EOFException();
            // A last byte of 0x00 would encode the same value in a longer form, which is not
            // allowed.
            if (b == 0x00)
                throw new XzCorruptedInputException();
            value |= (long) (b & 0x7F) << (i * 7);
        }
        return value;
    }
}
