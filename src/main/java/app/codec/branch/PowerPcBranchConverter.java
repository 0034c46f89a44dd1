/*
 * Rewrites the 26-bit big-endian field of each 4-byte word whose first byte masked with 0xFC is 72
 * and whose last two bits are 01. The word's stream position is added when encoding and subtracted
 * when decoding, and ipOffset advances by the bytes processed.
 */
package app.codec.branch;

public final class PowerPcBranchConverter
        implements BranchFilter {
    private final boolean encoding;
    private int ipOffset;

    public PowerPcBranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = ipOffset;
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int i = offset;
        for (int limit = offset + length - 4;
             i <= limit;
             i += 4) {
            if (((data[i] & 0xFC) == 72) && ((data[(i + 3)] & 0x3) == 1)) {
                int dest = ((data[i] & 0x3) << 24 |
                        (data[(i + 1)] & 0xFF) << 16 |
                        (data[(i + 2)] & 0xFF) << 8 |
                        data[(i + 3)] & 0xFC);
                // Example: bytes 48 00 00 11 at index 8 with ipOffset 0 give field 0x10; plus 8 is
                // 0x18, written as 48 00 00 19 with the low bits kept.
                if (encoding) {
                    dest += this.ipOffset + (i - offset);
                } else {
                    dest -= (this.ipOffset + (i - offset));
                }
                data[i] = ((byte)(0x48 | dest >>> 24 & 0x3));
                data[(i + 1)] = ((byte)(dest >>> 16));
                data[(i + 2)] = ((byte)(dest >>> 8));
                data[(i + 3)] = ((byte)(dest | data[(i + 3)] & 0x3));
            }
        }
        int filtered = i - offset;
        this.ipOffset += filtered;
        return filtered;
    }
}
