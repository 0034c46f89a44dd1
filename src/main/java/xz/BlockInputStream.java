/*
 * Decodes one XZ block. The constructor parses and checks the block header and then builds a chain
 * of streams: a counting stream over the raw input, LZMA2 over that, and any BCJ filters
 * outermost. read pulls decoded bytes through the chain, feeds them to the integrity check and
 * enforces the uncompressed size. When the chain ends, finish checks both sizes against the
 * header, skips the block padding and compares the stored check. getUnpaddedSize and
 * getUncompressedSize hold meaningful values only after the end has been reached, and the index
 * verification relies on them then.
 */
package xz;

import app.codec.branch.ArmBranchConverter;
import app.codec.branch.BranchFilter;
import app.codec.branch.BranchInputStream;
import app.codec.branch.Ia64BranchConverter;
import app.codec.branch.PowerPcBranchConverter;
import app.codec.branch.SparcBranchConverter;
import app.codec.branch.ThumbBranchConverter;
import app.codec.branch.X86BranchConverter;
import lzma.Lzma2InputStream;
import xzchecks.IndexChecksum;
import xzcommon.VarIntReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes one XZ block: the block header, the compressed data through the filter chain it names,
 * the block padding and the integrity check. The filter chain ends in LZMA2, optionally after up
 * to three BCJ filters.
 */
class BlockInputStream extends InputStream {
    private static final long FILTER_LZMA2 = 0x21;

    private final InputStream in;
    private final IndexChecksum check;
    private final boolean relaxChecks;
    private final int headerSize;
    private final CountingInputStream compressedIn;
    private final InputStream filterChain;
    /**
     * The sizes the header gives, or -1 where it gives none.
     */
    private long compressedSizeInHeader = -1;
    private long uncompressedSizeInHeader = -1;
    private long uncompressedSize = 0;
    private boolean endReached = false;
    private final byte[] singleByte = new byte[1];

    /**
     * @param headerSizeByte the first header byte, already read: the header size / 4 - 1
     */
    BlockInputStream(InputStream in, IndexChecksum check, boolean relaxChecks, int headerSizeByte)
            throws IOException {
        this.in = in;
        this.check = check;
        this.relaxChecks = relaxChecks;

        // For example, a size byte of 2 gives a 12-byte header.
        headerSize = (headerSizeByte + 1) * 4;
        final byte[] header = new byte[headerSize];
        header[0] = (byte) headerSizeByte;
        new DataInputStream(in).readFully(header, 1, headerSize - 1);
        // The last four header bytes hold the CRC32 of everything before them.
        if (!SingleXzInputStream.isCrc32Valid(header, 0, headerSize - 4, headerSize - 4))
            throw new XzCorruptedInputException("XZ Block Header is corrupt");

        // Flags: bits 0-1 filter count - 1, 0x40 compressed size given, 0x80 uncompressed size
        // given, the rest reserved.
        final int flags = header[1] & 0xFF;
        if ((flags & 0x3C) != 0)
            throw new XzStreamException("Unsupported options in XZ Block Header");

        // Covers the bytes after the size byte and the flags byte, up to but not including the
        // CRC32.
        final ByteArrayInputStream fields = new ByteArrayInputStream(header, 2, headerSize - 6);
        // At most four filters, which allows up to three BCJ filters before LZMA2.
        final int filterCount = (flags & 0x03) + 1;
        final long[] filterIds = new long[filterCount];
        final byte[][] filterProps = new byte[filterCount][];
        try {
            if ((flags & 0x40) != 0) {
                compressedSizeInHeader = VarIntReader.readVarInt(fields);
                // A block with data has at least one compressed byte, so a stated size of zero is
                // corrupt.
                if (compressedSizeInHeader == 0)
                    throw new XzCorruptedInputException("XZ Block Header is corrupt");
            }
            if ((flags & 0x80) != 0)
                uncompressedSizeInHeader = VarIntReader.readVarInt(fields);
            for (int i = 0; i < filterCount; ++i) {
                filterIds[i] = VarIntReader.readVarInt(fields);
                final long propsSize = VarIntReader.readVarInt(fields);
                // The length check also means the int casts below never truncate.
                if (propsSize > fields.available())
                    throw new XzCorruptedInputException("XZ Block Header is corrupt");
                filterProps[i] = new byte[(int) propsSize];
                fields.read(filterProps[i], 0, (int) propsSize);
            }
        } catch (EOFException e) {
            throw new XzCorruptedInputException("XZ Block Header is corrupt");
        }
        // Header padding must be zero.
        while (fields.available() > 0)
            if (fields.read() != 0)
                throw new XzStreamException("Unsupported options in XZ Block Header");

        final int last = filterCount - 1;
        // LZMA2 must come last and carry exactly one properties byte, its dictionary size.
        if (filterIds[last] != FILTER_LZMA2 || filterProps[last].length != 1)
            throw new XzStreamException("Unsupported XZ filter chain");
        compressedIn = new CountingInputStream(in);
        // Reads the raw input through compressedIn, so every compressed byte is counted and
        // checked against the header size.
        InputStream chain = new Lzma2InputStream(compressedIn,
                Lzma2InputStream.dictSize(filterProps[last][0] & 0xFF));
        // The header lists the filters in the order the encoder applied them, so they are undone
        // from the end.
        for (int i = last - 1; i >= 0; --i)
            chain = filterInput(chain, filterIds[i], filterProps[i]);
        filterChain = chain;
    }

    private static InputStream filterInput(InputStream in, long id, byte[] props)
            throws XzStreamException {
        // BCJ properties: none, or the start offset as four bytes, lowest first.
        if (props.length != 0 && props.length != 4)
            throw new XzStreamException("Unsupported XZ filter options");
        int startOffset = 0;
        // For example, the bytes 0x00 0x10 0x00 0x00 give an offset of 0x1000 = 4096.
        for (int i = 0; i < props.length; ++i)
            startOffset |= (props[i] & 0xFF) << (i * 8);

        final BranchFilter filter;
        if (id == 0x04)
            filter = new X86BranchConverter(false, startOffset);
        else if (id == 0x05)
            filter = new PowerPcBranchConverter(false, startOffset);
        else if (id == 0x06)
            filter = new Ia64BranchConverter(false, startOffset);
        else if (id == 0x07)
            filter = new ArmBranchConverter(false, startOffset);
        else if (id == 0x08)
            filter = new ThumbBranchConverter(false, startOffset);
        else if (id == 0x09)
            filter = new SparcBranchConverter(false, startOffset);
        else
            throw new XzStreamException("Unsupported XZ filter 0x" + Long.toHexString(id));
        return new BranchInputStream(in, filter);
    }

    @Override
    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (endReached)
            return -1;
        final int n = filterChain.read(buf, off, len);
        if (n > 0) {
            // The check covers the bytes after every filter has run, which are the bytes the
            // caller receives.
            check.update(buf, off, n);
            uncompressedSize += n;
            if (uncompressedSizeInHeader != -1 && uncompressedSize > uncompressedSizeInHeader)
                throw new XzCorruptedInputException();
        } else if (n == -1) {
            // finish runs once, the first time the chain reports the end; after that endReached
            // makes every read return -1.
            finish();
        }
        return n;
    }

    private void finish() throws IOException {
        // A stated size must match exactly; an unstated size is not checked here.
        if (compressedSizeInHeader != -1 && compressedIn.count != compressedSizeInHeader
                || uncompressedSizeInHeader != -1 && uncompressedSize != uncompressedSizeInHeader)
            throw new XzCorruptedInputException();

        // Block padding: zero bytes up to a multiple of four, then the check value.
        final DataInputStream data = new DataInputStream(in);
        // The header size is a multiple of four, so aligning the compressed count aligns the
        // block. For example, a count of 13 reads three padding bytes.
        for (long i = compressedIn.count; (i & 3) != 0; ++i)
            if (data.readUnsignedByte() != 0x00)
                throw new XzCorruptedInputException();
        final byte[] stored = new byte[check.size];
        data.readFully(stored);
        // With relaxChecks a mismatch is ignored, but the check bytes are still read so the stream
        // stays aligned.
        if (!Arrays.equals(stored, check.digest()) && !relaxChecks)
            throw new XzCorruptedInputException("Integrity check does not match");
        endReached = true;
    }

    /**
     * Header, compressed data and check, without the block padding, as the index records it.
     */
    long getUnpaddedSize() {
        // For example, a 12-byte header, 1000 compressed bytes and a check of size 8 give 1020.
        return headerSize + compressedIn.count + check.size;
    }

    long getUncompressedSize() {
        return uncompressedSize;
    }

    @Override
    public int available() throws IOException {
        // Reports 0 once the block is finished, even if the chain still has bytes buffered.
        return endReached ? 0 : filterChain.available();
    }

    /**
     * Counts the compressed bytes and stops at the size the header gives.
     */
    private class CountingInputStream extends InputStream {
        private final InputStream in;
        /**
         * Read by finish and getUnpaddedSize after decoding; counts only the bytes that pass
         * through this stream.
         */
        long count = 0;

        CountingInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            final int b = in.read();
            if (b != -1)
                counted(1);
            return b;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            final int n = in.read(buf, off, len);
            if (n > 0)
                counted(n);
            return n;
        }

        private void counted(int n) throws XzCorruptedInputException {
            count += n;
            // Fails as soon as the count passes the stated size, before those extra bytes are
            // decoded.
            if (compressedSizeInHeader != -1 && count > compressedSizeInHeader)
                throw new XzCorruptedInputException();
        }
    }
}
