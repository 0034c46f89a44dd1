/*
 * Rewrites the 24-bit little-endian field of each 4-byte word whose fourth byte is 235, adding the
 * word's stream position when encoding and subtracting it when decoding. ipOffset carries that
 * position from call to call, so buffers must be passed in stream order.
 */
package app.codec.branch;

public final class ArmBranchConverter
        implements BranchFilter {
    private final boolean encoding;
    private int ipOffset;

    public ArmBranchConverter(boolean encoding, int ipOffset) {
        this.encoding = encoding;
        this.ipOffset = ipOffset + 8;
    }

    @Override
    public int filter(byte[] data, int offset, int length) {
        int i = offset;
        for (int limit = offset + length - 4;
             i <= limit;
             i += 4) {
            // Example: on the first call with ipOffset 0, a word at index 4 with field 0x10 gives
            // dest 0x40, plus 8+4 is 0x4C, shifted back to field 0x13.
            if ((data[i + 3] & 0xFF) == 235) {
                int dest = ((data[(i + 2)] & 0xFF) << 16 |
                        (data[(i + 1)] & 0xFF) << 8 | data[i] & 0xFF) << 2;
                if (encoding) {
                    dest += this.ipOffset + (i - offset);
                } else {
                    dest -= (this.ipOffset + (i - offset));
                }
                dest >>>= 2;
                data[(i + 2)] = ((byte)(dest >>> 16));
                data[(i + 1)] = ((byte)(dest >>> 8));
                data[i] = ((byte) dest);
            }
        }
        int filtered = i - offset;
        this.ipOffset += filtered;
        return filtered;
    }
}
