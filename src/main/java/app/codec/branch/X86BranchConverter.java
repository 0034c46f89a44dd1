/*
 * Scans for bytes 232 or 233 followed by a 4-byte little-endian operand whose top byte is 0 or
 * 255, and adds or subtracts the stream position of the byte after that operand. prevMask records
 * which of the last three bytes were matches left unconverted. It persists across calls, so
 * buffers must come in stream order.
 */
package app.codec.branch;

public final class X86BranchConverter
        implements BranchFilter {
    private static final boolean[] validStates = {
            true, true, true, false, true, false, false, false
    };

    private static final int[] prefixBits = {
            0, 1, 2, 2, 3, 3, 3, 3
    };
    private final boolean encoding;
    private int ipOffset;
    private int prevMask = 0;

    public X86BranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = (ipOffset + 5);
    }

    private static boolean isFillerByte(byte b) {
        int value = b & 255;
        return (value == 0) || (value == 255);
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int prevPos = offset - 1;
        int i = offset;
        for (int limit = offset + length - 5;
             i <= limit;
             i++) {
            if ((data[i] & 0xFE) == 232) {
                int gap = i - prevPos;
                // A gap above 3 bytes clears the mask; otherwise the mask is aged by gap-1 bits
                // and kept to three bits.
                if ((gap & 0xFFFFFFFC) != 0) {
                    this.prevMask = 0;
                } else {
                    this.prevMask = this.prevMask << gap - 1 & 0x7;
                    if ((this.prevMask != 0) &&
                            ((!validStates[this.prevMask]) ||
                                    (isFillerByte(data[(i + 4 - prefixBits[this.prevMask])])))) {
                        this.prevMask = (this.prevMask << 1 | 0x1);
                        prevPos = i;
                        continue;
                    }
                }
                if (isFillerByte(data[(i + 4)])) {
                    int dest = data[(i + 1)] & 0xFF |
                            (data[(i + 2)] & 0xFF) << 8 |
                            (data[(i + 3)] & 0xFF) << 16 |
                            (data[(i + 4)] & 0xFF) << 24;

                    int shift;
                    while (true) {
                        if (encoding) {
                            dest += ipOffset + (i - offset);
                        } else {
                            dest -= (ipOffset + (i - offset));
                        }
                        // While earlier unconverted matches are in range, if the result byte
                        // chosen by prefixBits is 0 or 255, the low bits are inverted and the
                        // position is applied again.
                        if (this.prevMask == 0) break;
                        shift = prefixBits[this.prevMask] * 8;
                        if (this.isFillerByte((byte) (dest >>> 24 - shift))) {
                            dest ^= (1 << 32 - shift) - 1;
                        }else{
                            break;
                        }
                    }
                    data[(i + 1)] = ((byte) dest);
                    data[(i + 2)] = ((byte)(dest >>> 8));
                    data[(i + 3)] = ((byte)(dest >>> 16));
                    // The top byte is written as 0 or 255 from bit 24; e.g. E8 10 00 00 00 at
                    // index 0 with ipOffset 0 adds 5 and becomes E8 15 00 00 00.
                    data[(i + 4)] = ((byte)(~((dest >>> 24 & 1) - 1)));
                    prevPos = i;
                    i += 4;
                } else {
                    this.prevMask = (this.prevMask << 1 | 0x1);
                    prevPos = i;
                }
            }
        }
        int filtered = i - offset;
        // Carries the mask into the next call, aged by the bytes that follow the last match.
        this.prevMask = ((i - prevPos & 0xFFFFFFFC) != 0 ? 0 : this.prevMask << i - prevPos - 1);
        this.ipOffset += filtered;
        return filtered;
    }
}
