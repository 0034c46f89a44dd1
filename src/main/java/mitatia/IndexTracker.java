package mitatia;

import xzerrors.IndexException;

import xzcommon.VarIntSize;

// Keeps the totals of the records of an XZ index; the records themselves
// are not stored.
abstract class IndexTracker {
    final private IndexException error;
    long compressedBytes = 0;
    long uncompressedBytes = 0;
    long indexBytes = 0;
    long recordCount = 0;

    // The given error is thrown when a total overflows or the index grows too big.
    IndexTracker(IndexException ex) {
        this.error = ex;
    }

    /**
     * Size of the index before padding: indicator, record count, records and CRC32.
     */
    private long indexSize() {
        return 1 // index indicator
                + VarIntSize.size(recordCount) // record count field
                + indexBytes // records field
                + 4; // CRC32
    }

    /**
     * Blocks are counted at their padded size, so a 5-byte block adds 8 to compressedBytes.
     */
    void addRecord(long compressed, long uncompressed) throws IndexException {
        compressedBytes +=
                compressed + 3 // round up to a multiple of four
                        & ~3;
        uncompressedBytes += uncompressed;
        indexBytes += VarIntSize.size(compressed) + VarIntSize.size(uncompressed);
        recordCount += 1;

        // A negative total means a long addition overflowed; the padded index may not exceed 16
        // GiB.
        if (compressedBytes < 0 || uncompressedBytes < 0
                || paddedIndexSize() > 17179869184L
                || totalSize() < 0) {
            throw error;
        }
    }

    // number of padding bytes before the CRC32 of the index
    int paddingSize() {
        // An index of 13 bytes gets 3 padding bytes; one of 16 bytes gets none.
        return (int) (4 - indexSize() & 3);
    }

    // size of the index including its padding
    public long paddedIndexSize() {
        return (indexSize() + 3) & ~3;
    }

    // size of the whole stream
    public long totalSize() {
        return compressedBytes // padded blocks
                + 12 // stream header
                + paddedIndexSize() // index
                + 12; // stream footer
    }
}
