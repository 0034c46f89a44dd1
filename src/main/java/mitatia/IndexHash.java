/*
 * Checks an XZ index read from the stream against the blocks that were actually decoded. The block
 * reader reports each block's sizes through addRecord, which updates the IndexTracker totals and
 * feeds the two sizes into a running digest. readIndex then parses the stored index into a second
 * IndexHash built the same way, compares counts, running totals and final totals, then the two
 * digests, and finally checks the padding and the stored CRC32 of the whole index. Every record
 * must be added before readIndex is called, because that call compares against the totals as they
 * stand at that point.
 */
package mitatia;

import xzerrors.CorruptIndexException;
import xzerrors.IndexException;

import xzchecks.DigestChecksum;
import xzchecks.FallbackChecksum;
import xzchecks.IndexChecksum;

import xzcommon.VarIntReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

// An XZ index tracker that can verify an index read from a stream.
public class IndexHash extends IndexTracker {
    /**
     * Hashes each record as it is added, so the records read back can be compared without storing
     * them.
     */
    private IndexChecksum checksum;

    public IndexHash() {
        super(new CorruptIndexException());
        try {
            // Uses the digest checksum when the platform provides its algorithm and otherwise
            // falls back to FallbackChecksum; both the parsed index and this one are built this
            // way, so the two digests compare the same kind of hash.
            checksum = new DigestChecksum();
        } catch (final NoSuchAlgorithmException ex) {
            checksum = new FallbackChecksum();
        }
    }

    @Override
    public void addRecord(long compressed, long uncompressed) throws IndexException {
        // The superclass updates recordCount and the byte totals, and an invalid record makes it
        // throw IndexException.
        super.addRecord(compressed, uncompressed);

        // Each record is hashed as its two sizes in 16 big-endian bytes. Both trackers do the
        // same, so equal record lists give equal digests.
        final ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(compressed);
        buffer.putLong(uncompressed);
        checksum.update(buffer.array());
    }

    /**
     * Reads an index whose indicator byte was already consumed and checks it against the records
     * added through addRecord. Any mismatch throws CorruptIndexException.
     */
    public void readIndex(InputStream in) throws IOException {
        final CRC32 crc = new CRC32();
        // The indicator byte was read before this call, so it is added to the CRC by hand.
        crc.update(0); // index indicator
        // Every later read goes through crcIn, so the count, the records and the padding all count
        // toward the CRC.
        final CheckedInputStream crcIn = new CheckedInputStream(in, crc);

        // A different record count means the stream and the decoded blocks disagree at the very
        // start.
        if (VarIntReader.readVarInt(crcIn) != recordCount)
            throw new CorruptIndexException("XZ Block Header or the start of XZ Index is corrupt");

        // Tracks the records read from the stream, to be compared with this tracker's totals and
        // digest.
        final IndexHash index = new IndexHash();
        for (long count = 0; count < recordCount; ++count) {
            final long unpaddedSize = VarIntReader.readVarInt(crcIn);
            final long uncompressedSize = VarIntReader.readVarInt(crcIn);

            try {
                index.addRecord(unpaddedSize, uncompressedSize);
            } catch (IndexException e) {
                // An invalid record size found while parsing counts as a corrupt index.
                throw new CorruptIndexException("XZ Index is corrupt");
            }

            // the records read so far must not exceed the totals
            if (index.compressedBytes > compressedBytes) throw new CorruptIndexException("XZ Index is corrupt");
            if (index.uncompressedBytes > uncompressedBytes) throw new CorruptIndexException("XZ Index is corrupt");
            if (index.indexBytes > indexBytes) throw new CorruptIndexException("XZ Index is corrupt");
        }

        // verify totals
        if (index.compressedBytes != compressedBytes
                || index.uncompressedBytes != uncompressedBytes
                || index.indexBytes != indexBytes
        ) {
            throw new CorruptIndexException("XZ Index is corrupt");
        }

        // verify record hashes
        if (!Arrays.equals(index.checksum.digest(), checksum.digest())) {
            throw new CorruptIndexException("XZ Index is corrupt");
        }

        final DataInputStream data = new DataInputStream(crcIn);
        // Padding bytes pass through the checked stream, so they count in the CRC32, and each must
        // be zero.
        int i = paddingSize();
        while (0 < i--)
            if (data.readUnsignedByte() != 0)
                throw new CorruptIndexException("XZ Index is corrupt");

        // stored CRC32, little endian
        final long crc1 = crc.getValue();

        // crc1 was taken before these bytes are read, because reading them through the checked
        // stream updates crc.
        int i1 = 0;
        while (i1 < Integer.BYTES) {
            // Compares the value lowest byte first; for example, 0x12345678 must be stored as 0x78
            // 0x56 0x34 0x12.
            if (((crc1 >>> (i1 * 8)) & 0xFF) != data.readUnsignedByte())
                throw new CorruptIndexException("XZ Index is corrupt");
            ++i1;
        }
    }
}
