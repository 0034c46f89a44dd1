/*
 * Decodes an LZMA2 stream one chunk at a time into a SlidingWindow shared across chunks. read
 * starts a new chunk with startChunk whenever the current one has no bytes left; startChunk parses
 * the control byte and either sets up the range decoder for an LZMA chunk or marks a stored chunk.
 * Every chunk then fills the window up to the bytes the caller asked for, and those bytes are
 * copied out. The needDictReset and needProps flags enforce the order the format requires: a
 * dictionary reset before any data, and properties before the first LZMA chunk after each reset.
 */
package lzma;

import compression.SlidingWindow;
import xz.XzCorruptedInputException;
import xz.XzStreamException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes LZMA2 data: a run of chunks, each stored or LZMA-compressed, up to a 0x00 control byte.
 */
public class Lzma2InputStream extends InputStream {
	private final DataInputStream in;
	private final SlidingWindow window;
	private final RangeDecoder rangeDecoder = new RangeDecoder();
	/**
	 * Rebuilt by readProps each time a chunk carries new properties; null until the first such
	 * chunk.
	 */
	private LzmaDecoder lzma;

	/**
	 * Uncompressed bytes of the current chunk that are still to be returned.
	 */
	private int chunkRemaining = 0;
	private boolean lzmaChunk = false;
	/**
	 * Starts true so that a first chunk without a dictionary reset is rejected.
	 */
	private boolean needDictReset = true;
	/**
	 * Set by every dictionary reset and cleared only when properties are read, so an LZMA chunk
	 * after a reset must carry properties.
	 */
	private boolean needProps = true;
	private boolean endReached = false;
	private final byte[] singleByte = new byte[1];

	public Lzma2InputStream(InputStream in, int dictSize) {
		this.in = new DataInputStream(in);
		// Rounded up to a multiple of 16, as other decoders do, so any distance below dictSize fits.
		window = new SlidingWindow((dictSize + 15) & ~15, null);
	}

	/**
	 * Dictionary size of the LZMA2 filter properties byte: 2 or 3 times a power of two, from 4 KiB.
	 */
	public static int dictSize(int props) throws IOException {
		// Rejects bits 6-7 and values above 40.
		if ((props & 0xC0) != 0 || props > 40)
			throw new XzCorruptedInputException("Invalid LZMA2 dictionary size");
		// From 38 up the size does not fit in a Java array.
		if (props > 37)
			throw new XzStreamException("Unsupported LZMA2 dictionary size");
		// Bit 0 picks a mantissa of 2 or 3, and the rest sets the shift. For example, 0 gives 2 <<
		// 11 = 4096, 1 gives 3 << 11 = 6144, and 37 gives 3 << 29.
		return (2 | (props & 1)) << (props / 2 + 11);
	}

	private void startChunk() throws IOException {
		final int control = in.readUnsignedByte();
		if (control == 0x00) {
			endReached = true;
			return;
		}

		// 0x01 and 0xE0-0xFF reset the dictionary; the first chunk must be one of them.
		if (control >= 0xE0 || control == 0x01) {
			needProps = true;
			needDictReset = false;
			window.reset();
		} else if (needDictReset) {
			throw new XzCorruptedInputException();
		}

		if (control >= 0x80) {
			lzmaChunk = true;
			// The uncompressed size has 21 bits: the low five bits of the control byte followed by
			// a 16-bit value, plus one. For example, 0xE0 followed by 0x12 0x34 gives 0x1234 + 1 =
			// 4661 bytes.
			chunkRemaining = ((control & 0x1F) << 16) + in.readUnsignedShort() + 1;
			// At most 65536 bytes, which matches the range decoder's buffer.
			final int compressedSize = in.readUnsignedShort() + 1;
			// Bits 5-6: 1 resets the state, 2 also sets new properties, 3 also resets the dictionary.
			if (control >= 0xC0) {
				needProps = false;
				// A fresh decoder comes with fresh state, so this branch needs no separate reset.
				readProps();
			} else if (needProps) {
				throw new XzCorruptedInputException();
			} else if (control >= 0xA0) {
				lzma.reset();
			}
			// Reads the whole compressed chunk now, so decoding never reads from the stream
			// mid-chunk.
			rangeDecoder.prepareInputBuffer(in, compressedSize);
		} else if (control > 0x02) {
			throw new XzCorruptedInputException();
		} else {
			lzmaChunk = false;
			chunkRemaining = in.readUnsignedShort() + 1;
		}
	}

	/**
	 * The properties byte is (pb * 5 + lp) * 9 + lc, with lc + lp at most 4 in LZMA2.
	 */
	private void readProps() throws IOException {
		int props = in.readUnsignedByte();
		// 224 is the largest value with pb and lp at 4 and lc at 8.
		if (props > (4 * 5 + 4) * 9 + 8)
			throw new XzCorruptedInputException();
		// For example, 93 gives pb = 2, leaving 3, so lp = 0 and lc = 3.
		final int pb = props / (9 * 5);
		props -= pb * 9 * 5;
		final int lp = props / 9;
		final int lc = props - lp * 9;
		if (lc + lp > 4)
			throw new XzCorruptedInputException();
		lzma = new LzmaDecoder(window, rangeDecoder, lc, lp, pb);
	}

	@Override
	public int read() throws IOException {
		// Returns -1 at the end, and otherwise the byte as an unsigned value from 0 to 255.
		return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		// Loops because a chunk header can be the end marker, and a finished chunk is followed by
		// another header.
		while (chunkRemaining == 0) {
			if (endReached)
				return -1;
			startChunk();
		}

		// Never decodes past the end of the chunk or more than the caller can take.
		final int wanted = Math.min(chunkRemaining, len);
		window.setLimit(wanted);
		if (lzmaChunk)
			lzma.decode();
		else
			window.fill(in, wanted);
		final int copied = window.read(buf, off);
		// Counts down by what was actually copied, so the next call resumes inside the same chunk.
		chunkRemaining -= copied;

		// An LZMA chunk must use up its compressed bytes exactly and end on a whole match.
		if (chunkRemaining == 0 && lzmaChunk
				&& (!rangeDecoder.isFinished() || window.hasPending()))
			throw new XzCorruptedInputException();
		return copied;
	}
}
