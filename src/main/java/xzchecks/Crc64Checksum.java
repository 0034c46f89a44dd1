package xzchecks;

/**
 * CRC64 of ECMA-182 in its bit-reflected form, stored as eight bytes, lowest first.
 */
public class Crc64Checksum extends IndexChecksum {
    private static final long[] TABLE = new long[256];

    static {
        for (int i = 0; i < 256; ++i) {
            long r = i;
            for (int bit = 0; bit < 8; ++bit)
                r = (r & 1) != 0 ? (r >>> 1) ^ 0xC96C5795D7870F42L : r >>> 1;
            TABLE[i] = r;
        }
    }

    private long crc = -1;

    public Crc64Checksum() {
        super(8);
    }

    @Override
    public void update(byte[] buf, int off, int len) {
        final int end = off + len;
        for (int i = off; i < end; ++i)
            crc = TABLE[(buf[i] ^ (int) crc) & 0xFF] ^ (crc >>> 8);
    }

    @Override
    public byte[] digest() {
        final long value = ~crc;
        crc = -1;
        final byte[] out = new byte[8];
        for (int i = 0; i < 8; ++i)
            out[i] = (byte) (value >>> (i * 8));
        return out;
    }
}
