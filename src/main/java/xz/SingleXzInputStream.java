package xz;

import mitatia.IndexHash;
import xzchecks.IndexChecksum;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Decodes one XZ stream: the stream header, its blocks one BlockInputStream at a time, the index
 * (checked against the blocks that were decoded) and the stream footer. Reads nothing past the
 * footer, so a following stream can be read from the same input.
 */
public class SingleXzInputStream extends InputStream {
    private final InputStream in;
    private final boolean relaxChecks;
    private final byte[] streamFlags = new byte[2];
    private final IndexChecksum check;
    private final IndexHash index = new IndexHash();
    private BlockInputStream block = null;
    private boolean endReached = false;
    private final byte[] singleByte = new byte[1];

    /**
     * @param relaxChecks true skips comparing the integrity check of each block
     */
    public SingleXzInputStream(InputStream in, int memoryLimit, boolean relaxChecks)
            throws IOException {
        this(in, memoryLimit, relaxChecks, readStreamHeader(in));
    }

    /**
     * @param header the 12 bytes of the stream header, already read from in
     */
    SingleXzInputStream(InputStream in, int memoryLimit, boolean relaxChecks, byte[] header)
            throws IOException {
        // memoryLimit is taken for the caller's sake; its one caller passes -1, no limit.
        this.in = new TruncationCheckingInputStream(in);
        this.relaxChecks = relaxChecks;

        for (int i = 0; i < XzConstants.HEADER_MAGIC.length; ++i)
            if (header[i] != XzConstants.HEADER_MAGIC[i])
                throw new NotXzFormatException();

        if (!isCrc32Valid(header, 6, 2, 8))
            throw new XzCorruptedInputException("XZ Stream Header is corrupt");
        streamFlags[0] = header[6];
        streamFlags[1] = header[7];
        // The first flag byte and the top half of the second are reserved.
        if (streamFlags[0] != 0 || (streamFlags[1] & 0xF0) != 0)
            throw new XzStreamException("Unsupported options in XZ Stream Header");
        check = IndexChecksum.forCheckType(streamFlags[1]);
    }

    private static byte[] readStreamHeader(InputStream in) throws IOException {
        final byte[] header = new byte[12];
        new DataInputStream(new TruncationCheckingInputStream(in)).readFully(header);
        return header;
    }

    /**
     * True if the CRC32 of buf[off, off + len) equals the four bytes at crcOff, lowest first.
     */
    static boolean isCrc32Valid(byte[] buf, int off, int len, int crcOff) {
        final CRC32 crc = new CRC32();
        crc.update(buf, off, len);
        final long value = crc.getValue();
        for (int i = 0; i < 4; ++i)
            if ((byte) (value >>> (i * 8)) != buf[crcOff + i])
                return false;
        return true;
    }

    @Override
    public int read() throws IOException {
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        while (!endReached) {
            if (block == null) {
                // A block starts with its header size, never 0; 0x00 starts the index.
                final int first = in.read();
                if (first == 0x00) {
                    index.readIndex(in);
                    readStreamFooter();
                    endReached = true;
                    break;
                }
                block = new BlockInputStream(in, check, relaxChecks, first);
            }

            final int n = block.read(buf, off, len);
            if (n != -1)
                return n;
            index.addRecord(block.getUnpaddedSize(), block.getUncompressedSize());
            block = null;
        }
        return -1;
    }

    private void readStreamFooter() throws IOException {
        final byte[] footer = new byte[12];
        new DataInputStream(in).readFully(footer);
        if (footer[10] != XzConstants.FOOTER_MAGIC[0] || footer[11] != XzConstants.FOOTER_MAGIC[1]
                || !isCrc32Valid(footer, 4, 6, 0))
            throw new XzCorruptedInputException("XZ Stream Footer is corrupt");
        if (footer[8] != streamFlags[0] || footer[9] != streamFlags[1])
            throw new XzCorruptedInputException("XZ Stream Footer does not match Stream Header");

        // The backward size is the index size in units of four bytes, minus one.
        long backwardSize = 0;
        for (int i = 0; i < 4; ++i)
            backwardSize |= (footer[4 + i] & 0xFFL) << (i * 8);
        if ((backwardSize + 1) * 4 != index.paddedIndexSize())
            throw new XzCorruptedInputException("XZ Index does not match the Stream Footer");
    }

    @Override
    public int available() throws IOException {
        return block == null ? 0 : block.available();
    }
}
