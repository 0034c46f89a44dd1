/*
 * Looks at pairs of 16-bit little-endian halfwords whose high bytes, masked with 0xF8, are 0xF0
 * and 0xF8. It joins their 11-bit fields into a 22-bit halfword offset and adds or subtracts the
 * stream position. A matching pair advances 4 bytes and anything else 2, and the constructor adds
 * 4 to the start position.
 */
package app.codec.branch;

public final class ThumbBranchConverter
        implements BranchFilter {
    private final boolean encoding;
    private int ipOffset;

    public ThumbBranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = ipOffset + 4;
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int i = offset;
        int limit = offset + length - 4;
        while (i <= limit) {
            byte b0 = data[(i + 1)];
            if ((b0 & 0xF8) == 240) {
                byte b1 = data[(i + 3)];
                if ((b1 & 0xF8) == 248) {
                    int dest = ((b0 & 0x7) << 19 |
                            (data[i] & 0xFF) << 11 |
                            (b1 & 0x7) << 8 | data[(i + 2)] & 0xFF) << 1;
                    // Example: bytes 00 F0 10 F8 at index 0 with ipOffset 0 give field 0x10, so
                    // dest is 0x20; plus 4 is 0x24, written back as 00 F0 12 F8.
                    if (encoding) {
                        dest += this.ipOffset + (i - offset);
                    } else {
                        dest -= (this.ipOffset + (i - offset));
                    }
                    dest >>>= 1;
                    data[(i + 1)] = ((byte)(0xF0 | dest >>> 19 & 0x7));
                    data[i] = ((byte)(dest >>> 11));
                    data[(i + 3)] = ((byte)(0xF8 | dest >>> 8 & 0x7));
                    data[(i + 2)] = ((byte) dest);
                    i += 2;
                }
            }
            i += 2;
        }
        int filtered = i - offset;
        this.ipOffset += filtered;
        return filtered;
    }
}
