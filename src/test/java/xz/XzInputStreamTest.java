/*
 * Tests XzInputStream by encoding seeded sample data with org.tukaani's XZOutputStream, or with
 * the xz command, and decoding it back through decode, then comparing byte arrays. Bad input goes
 * through assertRejected, which accepts only an XzIOException. The last test drives SlidingWindow
 * directly, checking that a match is held back when the window is full.
 */
package xz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import compression.SlidingWindow;

import org.junit.Test;
import org.tukaani.xz.ARMOptions;
import org.tukaani.xz.ARMThumbOptions;
import org.tukaani.xz.FilterOptions;
import org.tukaani.xz.IA64Options;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.PowerPCOptions;
import org.tukaani.xz.SPARCOptions;
import org.tukaani.xz.X86Options;
import org.tukaani.xz.XZ;
import org.tukaani.xz.XZOutputStream;

/**
 * Decodes files made by org.tukaani:xz (and by the xz command, which CI installs) and compares
 * them byte for byte; broken files must end in the decoder's own XzIOException (padding or a
 * following stream cut short in its header: EOFException).
 */
public class XzInputStreamTest {
    /** Noise, text-like runs and half-compressible nibbles: every kind of LZMA2 chunk and reset. */
    private static final byte[] DATA =
            sample(new Random(1), 80_000, 60_000, 150_000, 80_000, 20_000);

    /**
     * Each part is built according to its index mod 3: 0 is raw random bytes, 1 is runs copied
     * from a 3000-byte random table, and 2 is random bytes cut to their low nibble. For DATA this
     * gives 80,000 noise, 60,000 text-like, 150,000 nibble, 80,000 noise and 20,000 text-like
     * bytes, 390,000 in total, the same on every run because the seed is fixed.
     */
    private static byte[] sample(Random random, int... parts) {
        final byte[] words = new byte[3000];
        random.nextBytes(words);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int part = 0; part < parts.length; ++part) {
            final byte[] piece = new byte[parts[part]];
            random.nextBytes(piece);
            if (part % 3 == 2) {
                for (int i = 0; i < piece.length; ++i)
                    piece[i] &= 0x0F;
            } else if (part % 3 == 1) {
                for (int i = 0; i < piece.length; ) {
                    // Each run is 4 to 203 bytes, capped at what is left, so the last run ends
                    // exactly at the end of the piece; the source offset stays below 3000 - n, so
                    // the copy stays inside words.
                    final int n = Math.min(4 + random.nextInt(200), piece.length - i);
                    System.arraycopy(words, random.nextInt(words.length - n), piece, i, n);
                    i += n;
                }
            }
            out.write(piece, 0, piece.length);
        }
        return out.toByteArray();
    }

    /** One stream; a new block starts every blockSize bytes. A 64 KiB dictionary makes it wrap. */
    private static byte[] encode(byte[] data, int check, int blockSize, FilterOptions... bcj)
            throws IOException {
        // DATA's 390,000 bytes are about six times the 64 KiB dictionary.
        final LZMA2Options lzma2 = new LZMA2Options(1);
        lzma2.setDictSize(64 << 10);
        // The BCJ filters go first and LZMA2 goes last, as the xz format requires LZMA2 to end the
        // chain.
        final FilterOptions[] filters = Arrays.copyOf(bcj, bcj.length + 1);
        filters[bcj.length] = lzma2;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XZOutputStream xz = new XZOutputStream(out, filters, check)) {
            // With DATA and a blockSize of 90,000, this makes four 90,000-byte blocks and one of
            // 30,000; empty data never enters the loop, which leaves a stream with no blocks.
            for (int off = 0; off < data.length; off += blockSize) {
                xz.write(data, off, Math.min(blockSize, data.length - off));
                xz.endBlock();
            }
        }
        return out.toByteArray();
    }

    private static byte[] decode(byte[] xz, boolean relaxChecks) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new XzInputStream(new ByteArrayInputStream(xz), -1, relaxChecks)) {
            // A buffer of 777 bytes makes the reads end at places that have nothing to do with
            // chunk or block boundaries.
            final byte[] buf = new byte[777];
            for (int n; (n = in.read(buf, 0, buf.length)) != -1; )
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /**
     * Passes only when an XzIOException is thrown; acceptance, or any other IOException, fails
     * with its own message.
     */
    private static void assertRejected(byte[] xz, String what) {
        try {
            decode(xz, false);
            fail(what + " was accepted");
        } catch (XzIOException expected) {
            // the decoder's own error
        } catch (IOException e) {
            fail(what + " threw " + e);
        }
    }

    @Test
    public void decodesEveryCheckWithSeveralBlocks() throws IOException {
        for (int check : new int[] {XZ.CHECK_NONE, XZ.CHECK_CRC32, XZ.CHECK_CRC64, XZ.CHECK_SHA256})
            assertArrayEquals("check " + check, DATA, decode(encode(DATA, check, 90_000), false));
    }

    @Test
    public void decodesEveryFilter() throws IOException {
        final X86Options x86WithStart = new X86Options();
        // The second x86 filter runs with a start offset of 16, so a non-zero start offset is
        // decoded too.
        x86WithStart.setStartOffset(16);
        final FilterOptions[] filters = {new X86Options(), x86WithStart, new PowerPCOptions(),
                new IA64Options(), new ARMOptions(), new ARMThumbOptions(), new SPARCOptions()};
        // The first 150,000 bytes, encoded as one block because blockSize equals the length.
        final byte[] data = Arrays.copyOf(DATA, 150_000);
        for (FilterOptions filter : filters) {
            final byte[] xz = encode(data, XZ.CHECK_CRC32, data.length, filter);
            assertArrayEquals(filter.getClass().getSimpleName(), data, decode(xz, false));
        }
    }

    @Test
    public void decodesConcatenatedStreamsWithPadding() throws IOException {
        final byte[] first = Arrays.copyOf(DATA, 150_000);
        final byte[] last = Arrays.copyOfRange(DATA, 150_000, DATA.length);
        // The layout is: stream 1 (three 50,000-byte CRC64 blocks), 4 padding bytes, an empty
        // stream, stream 3 (the remaining 240,000 bytes in one SHA-256 block, since 1 << 20 is
        // larger), then 8 padding bytes.
        final byte[] xz = concat(encode(first, XZ.CHECK_CRC64, 50_000), new byte[4],
                encode(new byte[0], XZ.CHECK_CRC32, 1), encode(last, XZ.CHECK_SHA256, 1 << 20),
                new byte[8]);
        assertArrayEquals(DATA, decode(xz, false));

        // Padding that is not a whole group of four, and a second stream cut short in its header.
        final byte[] one = encode(first, XZ.CHECK_CRC64, 1 << 20);
        assertThrows(EOFException.class, () -> decode(concat(one, new byte[6]), false));
        // The first 7 bytes of a stream header, which is 12 bytes long.
        assertThrows(EOFException.class, () -> decode(concat(one, Arrays.copyOf(one, 7)), false));
        assertRejected(concat(one, "garbage after the stream".getBytes("US-ASCII")), "trailing garbage");
    }

    @Test
    public void corruptOrTruncatedInputEndsInXzIOException() throws IOException {
        // Small enough to try every byte: three blocks, with LZMA and stored chunks.
        final byte[] data = sample(new Random(2), 1000, 1000, 500);
        final byte[] xz = encode(data, XZ.CHECK_CRC64, 1000);
        assertArrayEquals(data, decode(xz, false));
        // Every byte gets a one-bit flip, using bit i % 8 so all bit positions are covered, plus a
        // truncation just before it; i = 0 covers empty input.
        for (int i = 0; i < xz.length; ++i) {
            final byte[] flipped = xz.clone();
            flipped[i] ^= (byte) (1 << (i % 8));
            assertRejected(flipped, "flipped byte " + i);
            assertRejected(Arrays.copyOf(xz, i), "truncated at " + i);
        }
    }

    @Test
    public void relaxChecksSkipsOnlyTheBlockCheck() throws IOException {
        for (int check : new int[] {XZ.CHECK_CRC32, XZ.CHECK_CRC64, XZ.CHECK_SHA256}) {
            final byte[] xz = encode(DATA, check, 1 << 20);
            // The footer's backward size gives the index size; the block check ends just before.
            final int footer = xz.length - 12;
            final int indexSize = ((xz[footer + 4] & 0xFF) + 1) * 4;
            xz[footer - indexSize - 1] ^= 0x40;
            assertRejected(xz, "wrong check " + check);
            // With relaxChecks the same data decodes despite the wrong check.
            assertArrayEquals(DATA, decode(xz, true));
        }
    }

    @Test
    public void decodesTheXzCommandsDefaultFormat() throws Exception {
        // Preset 6, one thread, output to stdout.
        final Process xz = new ProcessBuilder("xz", "-6", "-T1", "-c").start();
        // Input is fed from a second thread while this thread drains stdout, so neither pipe can
        // fill and stall the other; closing stdin ends xz's input.
        final Thread feeder = new Thread(() -> {
            try (OutputStream in = xz.getOutputStream()) {
                in.write(DATA);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        feeder.start();
        final byte[] file;
        try (InputStream out = xz.getInputStream()) {
            file = out.readAllBytes();
        }
        feeder.join();
        assertArrayEquals(DATA, decode(file, false));
    }

    /** A match that meets a full window is kept whole as pending and copied once read makes room. */
    @Test
    public void matchAtTheLimitWaitsForRoom() {
        final SlidingWindow window = new SlidingWindow(4, null);
        window.setLimit(4);
        for (byte b = 1; b <= 4; ++b)
            window.write(b);
        // The window already holds its limit of 4 bytes, so the match stays pending and the write
        // position stays at 4.
        window.copyMatch(1, 2);
        assertEquals(4, window.getWritePos());
        final byte[] out = new byte[6];
        assertEquals(4, window.read(out, 0));
        window.setLimit(2);
        // The read has freed room, so the pending match is now copied as 3, 4, the last two bytes
        // that were written.
        window.flushPending();
        assertEquals(2, window.read(out, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 3, 4}, out);
    }
}
