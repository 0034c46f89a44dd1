/*
 * Implements the LZMA range decoder over one chunk held in memory. prepareInputBuffer loads the
 * chunk and sets code and range; each decode method then narrows range by adapting 11-bit
 * probabilities, and normalize shifts in one byte whenever the top byte of range is zero.
 * isFinished tells the caller whether the chunk was used up exactly. Probability arrays belong to
 * the caller and are reset with initProbs.
 */
package lzma;

import xz.XzCorruptedInputException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Range decoder over the compressed bytes of one LZMA2 chunk, which are read in whole first.
 * Probabilities are 11-bit values; 1024 stands for one half.
 */
public final class RangeDecoder {
	private static final int PROB_BITS = 11;
	/**
	 * 1024, which is one half of 2048.
	 */
	private static final int PROB_INIT = 1 << (PROB_BITS - 1);
	/**
	 * Each decoded bit moves its probability by 1/32 of the distance to the bound.
	 */
	private static final int MOVE_BITS = 5;
	private static final int TOP_MASK = 0xFF000000;

	/**
	 * An LZMA2 chunk holds at most 64 KiB of compressed data.
	 */
	private final byte[] buf = new byte[1 << 16];
	private int pos = 0;
	private int end = 0;
	private int range = 0;
	private int code = 0;

	public static void initProbs(short[] probs) {
		Arrays.fill(probs, (short) PROB_INIT);
	}

	/**
	 * Reads a chunk of len bytes: a zero byte, the first four code bytes, then the rest.
	 */
	public void prepareInputBuffer(DataInputStream in, int len) throws IOException {
		if (len < 5)
			throw new XzCorruptedInputException();
		if (in.readUnsignedByte() != 0x00)
			throw new XzCorruptedInputException();
		code = in.readInt();
		range = 0xFFFFFFFF;
		pos = 0;
		// Counts the bytes left after those five; for example, a chunk of 5 leaves 0.
		end = len - 5;
		in.readFully(buf, 0, end);
	}

	/**
	 * A chunk was decoded exactly when all its bytes were used and the code came back to zero.
	 */
	public boolean isFinished() {
		return pos == end && code == 0;
	}

	public void normalize() throws XzCorruptedInputException {
		// Runs at most once per call, because each decode step narrows range by less than eight
		// bits.
		if ((range & TOP_MASK) == 0) {
			// Running past the chunk means the data is corrupt, not that more input is needed.
			if (pos == end)
				throw new XzCorruptedInputException();
			code = (code << 8) | (buf[pos++] & 0xFF);
			range <<= 8;
		}
	}

	public int decodeBit(short[] probs, int index) throws XzCorruptedInputException {
		normalize();
		final int prob = probs[index];
		// The split point is range scaled by prob / 2048.
		final int bound = (range >>> PROB_BITS) * prob;
		// Unsigned comparison of code and bound (Integer.compareUnsigned needs Android API 26).
		if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
			range = bound;
			// A 0 raises the probability of 0; for example, 1024 becomes 1024 + (1024 >>> 5) =
			// 1056.
			probs[index] = (short) (prob + (((1 << PROB_BITS) - prob) >>> MOVE_BITS));
			return 0;
		}
		range -= bound;
		code -= bound;
		// A 1 lowers it; for example, 1024 becomes 1024 - 32 = 992.
		probs[index] = (short) (prob - (prob >>> MOVE_BITS));
		return 1;
	}

	/**
	 * Decodes log2(probs.length) bits, highest first.
	 */
	public int decodeBitTree(short[] probs) throws XzCorruptedInputException {
		// probs.length must be a power of two. With length 8 the symbol grows from 1 into 8..15
		// and the result is symbol - 8, in 0..7.
		int symbol = 1;
		do
			symbol = (symbol << 1) | decodeBit(probs, symbol);
		while (symbol < probs.length);
		return symbol - probs.length;
	}

	/**
	 * Decodes log2(probs.length) bits, lowest first.
	 */
	public int decodeReverseBitTree(short[] probs) throws XzCorruptedInputException {
		int symbol = 1;
		int bitPos = 0;
		int result = 0;
		do {
			final int bit = decodeBit(probs, symbol);
			symbol = (symbol << 1) | bit;
			// Each bit goes in one place higher than the one before, so the first decoded bit is
			// bit 0.
			result |= bit << bitPos++;
		} while (symbol < probs.length);
		return result;
	}

	/**
	 * Decodes count bits of even probability, highest first.
	 */
	public int decodeDirectBits(int count) throws XzCorruptedInputException {
		int result = 0;
		// The loop tests count after decoding, so every call decodes at least one bit.
		do {
			normalize();
			range >>>= 1;
			// bit is 1 when code >= range (unsigned); then range is taken off code.
			final int bit = ((code - range) >>> 31) ^ 1;
			// -bit is all ones when bit is 1 and zero otherwise, so range is subtracted only for a
			// 1, without a branch.
			code -= range & -bit;
			result = (result << 1) | bit;
		} while (--count != 0);
		return result;
	}
}
