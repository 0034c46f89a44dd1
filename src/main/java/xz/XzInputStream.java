/*
 * Decodes input that may hold several XZ streams in a row, giving each one to a
 * SingleXzInputStream with the same memory limit and check setting. read fills the caller's buffer
 * from the current decoder. When the decoder reports end of stream, it is dropped. readNextStream
 * then skips zero padding and either starts a new decoder on the next header or marks the end. An
 * error hit after some bytes were read is kept and thrown on the next call.
 */
package xz;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XzInputStream extends InputStream {
    private InputStream in;
    private SingleXzInputStream decoder;
    private boolean endReached = false;
    /**
     * Once set, every later read or available call throws it.
     */
    private IOException pendingException = null;
    private final byte[] singleByte = new byte[1];
    private final int memoryLimit;
    private final boolean relaxChecks;

    public XzInputStream(InputStream in, int memoryLimit, boolean relaxChecks) throws IOException {
        this.in = in;
        this.memoryLimit = memoryLimit;
        this.relaxChecks = relaxChecks;
        this.decoder = new SingleXzInputStream(in, memoryLimit, relaxChecks);
    }

    private void readNextStream() throws IOException {
        DataInputStream dis = new DataInputStream(in);
        byte[] buf = new byte[12];

        // End of input exactly at a stream boundary is a normal end.
        if (dis.read(buf, 0, 1) == -1) {
            endReached = true;
            return;
        }

        // Groups of four zero bytes are padding between concatenated streams.
        while (true) {
            // readFully throws EOFException if input ends inside a four-byte group.
            dis.readFully(buf, 1, 3);
            if (buf[0] != 0 || buf[1] != 0 || buf[2] != 0 || buf[3] != 0) {
                break;
            }
            if (dis.read(buf, 0, 1) == -1) {
                endReached = true;
                return;
            }
        }

        // The four bytes already read plus eight more make twelve header bytes, all handed to the
        // new decoder.
        dis.readFully(buf, 4, 8);
        try {
            decoder = new SingleXzInputStream(in, memoryLimit, relaxChecks, buf);
        } catch (NotXzFormatException e) {
            throw new XzCorruptedInputException("Garbage after a valid XZ Stream");
        }
    }

    @Override
    public int available() throws IOException {
        if (in == null) {
            throw new XzIOException("Stream closed");
        }

        if (pendingException != null) {
            throw pendingException;
        }

        // Returns 0 between streams, while no decoder is set.
        return decoder == null ? 0 : decoder.available();
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            try {
                in.close();
            } finally {
                in = null;
            }
        }

    }

    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        // The off + len < 0 test catches int overflow of the sum.
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) return 0;

        if (in == null) {
            throw new XzIOException("Stream closed");
        }

        if (pendingException != null) {
            throw pendingException;
        }

        if (endReached) {
            return -1;
        }

        int size = 0;

        while (len > 0) {
            try {
                if (decoder == null) {
                    readNextStream();
                    if (endReached) {
                        // Bytes already copied are returned; the next call then sees endReached
                        // and returns -1.
                        return size == 0 ? -1 : size;
                    }
                }

                int ret = decoder.read(buf, off, len);
                if (ret > 0) {
                    size += ret;
                    off += ret;
                    len -= ret;
                } else if (ret == -1) {
                    decoder = null;
                }
            } catch (IOException e) {
                pendingException = e;
                if (size == 0) {
                    throw e;
                }
                break;
            }
        }
        return size;
    }
}
