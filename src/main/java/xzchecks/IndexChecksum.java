package xzchecks;

import xz.XzStreamException;

import java.security.NoSuchAlgorithmException;

/**
 * A running check value: the block integrity check of an XZ stream, or the hash that compares
 * index records.
 */
public abstract class IndexChecksum {
    /**
     * Length in bytes of the value digest() returns, which is also its length in the stream.
     */
    public final int size;

    IndexChecksum(int size) {
        this.size = size;
    }

    public abstract void update(byte[] buf, int off, int len);

    public void update(byte[] buf) {
        update(buf, 0, buf.length);
    }

    /**
     * Returns the value in the byte order the stream stores it in and starts over.
     */
    public abstract byte[] digest();

    /**
     * The check of an XZ stream's header flags: 0 none, 1 CRC32, 4 CRC64, 10 SHA-256.
     */
    public static IndexChecksum forCheckType(int checkType) throws XzStreamException {
        switch (checkType) {
            case 0x00:
                return new NoChecksum();
            case 0x01:
                return new FallbackChecksum();
            case 0x04:
                return new Crc64Checksum();
            case 0x0A:
                try {
                    return new DigestChecksum();
                } catch (NoSuchAlgorithmException e) {
                    break;
                }
        }
        throw new XzStreamException("Unsupported Check ID " + checkType);
    }
}
