/*
 * Scans 16-byte bundles and, in each slot the bundle's template enables, rewrites a 21-bit field
 * of the 41-bit slot by adding (encoding) or subtracting (decoding) the bundle's stream position
 * in 16-byte units. The other bits of the slot and bundle are written back unchanged. ipOffset
 * grows by the bytes processed, so calls must follow stream order.
 */
package app.codec.branch;

public final class Ia64BranchConverter
        implements BranchFilter {
    private static final int[] slotMaskByTemplate = {
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            4, 4, 6, 6, 0, 0, 7, 7,
            4, 4, 0, 0, 4, 4, 0, 0
    };
    private final boolean encoding;
    private int ipOffset;

    public Ia64BranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = ipOffset;
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int i = offset;
        for (int limit = offset + length - 16;
             i <= limit;
             i += 16) {
            // The low 5 bits of byte 0 index the table, and bit n of the result enables slot n;
            // e.g. template 0x10 gives 4, so only slot 2, at bit 87, is checked.
            int slotMask = slotMaskByTemplate[(data[i] & 0x1F)];
            for (int bitPos = 5, slot = 0; slot < 3; bitPos += 41) {
                if (slotMask >>> slot++ << 31 < 0) {
                    int byteNum = bitPos >>> 3;
                    int bitNum = bitPos & 0x7;
                    long instruction = 0L;
                    for (int j = 0; j < 6; j++) {
                        instruction |= (data[(i + byteNum + j)] & 0xFFL) << 8 * j;
                    }
                    // Six bytes cover the 41 slot bits from any starting bit 0-7, and the shift
                    // moves the slot down to bit 0.
                    instruction >>>= bitNum;
                    if (((instruction >>> 37 & 0xF) != 5L) ||
                            ((instruction >>> 9 & 0x7) != 0L)) continue;
                    int dest = (
                            (int)(instruction >>> 36) & 0x1) << 20 |
                            (int)(instruction >>> 13 & 0xFFFFF);
                    dest <<= 4;
                    if (encoding) {
                        dest += this.ipOffset + (i - offset);
                    } else {
                        dest -= (this.ipOffset + (i - offset));
                    }
                    dest >>>= 4;
                    instruction &= ~0x11FFFFE000L;

                    instruction |= ((dest & 0xFFFFFL) << 13) | ((dest & 0x100000L) << 16);

                    instruction <<= bitNum;
                    // The low bitNum bits of the first byte belong to the previous slot or the
                    // template, so they are copied back from the original byte.
                    long filledMask = (1L << bitNum) - 1L;
                    instruction |= filledMask & data[(i + byteNum)];

                    for (int j = 0; j < 6; j++) {
                        data[(i + byteNum + j)] = ((byte)(int)(instruction >>> 8 * j));
                    }
                }
            }
        }
        int filtered = i - offset;
        this.ipOffset += filtered;
        return filtered;
    }
}
