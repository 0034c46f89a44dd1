package xzcommon;

public final class VarIntSize {
    private VarIntSize() {
    }

    /**
     * Number of bytes VarIntReader reads for value: 1 up to 0x7F, 2 up to 0x3FFF, and so on.
     */
    public static int size(long value) {
        int size = 0;
        do {
            ++size;
            value >>>= 7;
        } while (value != 0);
        return size;
    }
}
