/*
 * Rewrites 4-byte big-endian words whose top 10 bits are 0100000000 or 0111111111, treating the
 * low 30 bits as a word displacement. The displacement is turned into bytes with <<2, the stream
 * position is added or subtracted, and the word is rebuilt with its top bits 01 and bits 22-29 all
 * equal to bit 24 of the byte result.
 */
package app.codec.branch;

public final class SparcBranchConverter
        implements BranchFilter {
    private final boolean encoding;
    private int ipOffset;

    public SparcBranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = ipOffset;
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int i = offset;
        for (int limit = offset + length - 4;
             i <= limit;
             i += 4) {
            if (((data[i] == 64) && ((data[(i + 1)] & 0xC0) == 0)) ||
                    ((data[i] == 127) && ((data[(i + 1)] & 0xC0) == 192))) {
                int dest = ((data[i] & 0xFF) << 24 |
                        (data[(i + 1)] & 0xFF) << 16 |
                        (data[(i + 2)] & 0xFF) << 8 |
                        data[(i + 3)] & 0xFF) << 2;
                if (encoding) {
                    dest += this.ipOffset + (i - offset);
                } else {
                    dest -= (this.ipOffset + (i - offset));
                }
                // Example: 40 00 00 10 at index 4 with ipOffset 0 gives dest 0x40; plus 4 is 0x44,
                // bit 24 is clear, so the word becomes 40 00 00 11.
                dest = (
                        0 - (dest >>> 24 & 1) << 22 & 0x3FFFFFFF |
                                dest >>> 2 & 0x3FFFFF | 0x40000000);
                data[i] = ((byte)(dest >>> 24));
                data[(i + 1)] = ((byte)(dest >>> 16));
                data[(i + 2)] = ((byte)(dest >>> 8));
                data[(i + 3)] = ((byte) dest);
            }
        }
        int filtered = i - offset;
        this.ipOffset += filtered;
        return filtered;
    }
}
