/*
 * Decodes an LZMA stream into a sliding output window, one packet at a time: a literal byte, a new
 * match with a fresh distance, or a repeat of one of four recent distances. decode drives the
 * loop: at each write position it reads the isMatch and isRep bits under the current state, hands
 * off to the literal decoder, decodeMatch or decodeRep, and copies len bytes from distance
 * reps[0]. All bits come from the shared RangeDecoder, and the probability tables, distances and
 * state persist across decode calls until reset.
 */
package lzma;

import compression.SlidingWindow;
import xz.XzCorruptedInputException;

public final class LzmaDecoder extends LzmaBase {
	private final LiteralDecoder literalDecoder;
	private final SlidingWindow outWindow;
	private final RangeDecoder rangeDecoder;

	public LzmaDecoder(SlidingWindow outWin, RangeDecoder rc, int lc, int lp,
			int pb) {
		super(pb);
		outWindow = outWin;
		rangeDecoder = rc;
		literalDecoder = new LiteralDecoder(lc, lp);
		// reset is overridden to use literalDecoder and the length decoders, so it must run after
		// literalDecoder is assigned; the length decoder fields are already set because field
		// initializers run right after super.
		reset();
	}

	private class LenDecoder extends LenCoder {
		int decodeLength(int posState) throws XzCorruptedInputException {
			// Two choice bits pick one of three length ranges: the tree value is added to a start
			// of MATCH_LEN_MIN (2) for low, 10 for mid and 18 for high.
			if (rangeDecoder.decodeBit(choice, 0) == 0)
				return rangeDecoder.decodeBitTree(lowCoder[posState])
						+ MATCH_LEN_MIN;

			if (rangeDecoder.decodeBit(choice, 1) == 0)
				return rangeDecoder.decodeBitTree(midCoder[posState])
						+ MATCH_LEN_MIN + LEN_LOW_SYMBOLS;

			return rangeDecoder.decodeBitTree(highCoder) + MATCH_LEN_MIN
					+ LEN_LOW_SYMBOLS + LEN_MID_SYMBOLS;
		}
	}

	private final LenDecoder matchLenDecoder = new LenDecoder();
	private final LenDecoder repLenDecoder = new LenDecoder();

	private class LiteralDecoder extends LiteralCoder {
		private class LiteralSubdecoder extends LiteralSubcoder {
			void decodeSymbol() throws XzCorruptedInputException {
				int symbol = 1;

				// After a literal the byte is a plain eight-step tree walk: symbol starts at 1 and
				// gains one bit per step, so once it reaches 0x100 its low byte is the literal.
				if (state.isLiteral()) {
					do
						symbol = symbol << 1 | rangeDecoder.decodeBit(probs,
								symbol);
					while (symbol < 0x100);
				} else {
					// After a match or rep, the byte found at reps[0] guides the first bits; while
					// the decoded bits agree with it, probabilities come from the area at 0x100
					// and above, chosen by its bit.
					int matchByte = outWindow.peek(reps[0]);
					int offset = 0x100; // Mask for compensating previous end bit
					do {
						matchByte <<= 1;
						final int matchBit = matchByte & offset; // Get bit ~ end
						final int bit = rangeDecoder.decodeBit(probs, offset
								+ matchBit + symbol);
						symbol = (symbol << 1) | bit;
						// When bit equals the match bit the mask stays 0x100; on the first
						// difference it drops to 0, so all remaining bits use the plain area. For
						// bit 1 and match bit 0 the right side is -1 ^ -1, which is 0.
						offset &= (~matchBit) ^ (-bit); // Set mask if bits
														// differ
					} while (symbol < 0x100);
				}

				// state.isLiteral is read above before updateLiteral changes the state, so the
				// update has to come last.
				outWindow.write((byte) symbol);

				state.updateLiteral();
			}
		}

		private final LiteralSubdecoder subcoders[];

		LiteralDecoder(int lc, int lp) {
			super(lc, lp);
			subcoders = new LiteralSubdecoder[1 << (lc + lp)];
			for (int i = 0; i < subcoders.length; ++i)
				subcoders[i] = new LiteralSubdecoder();
		}

		void decodeLiteral() throws XzCorruptedInputException {
			// The previous byte and the write position select one of the 1 << (lc + lp)
			// subdecoders.
			final int idx = getSubcoderIndex(outWindow.peek(0),
					outWindow.getWritePos());
			subcoders[idx].decodeSymbol();
		}

		void reset() {
			for (int i = 0; i < subcoders.length; ++i)
				subcoders[i].reset();
		}
	}

	private int decodeMatch(int posState) throws XzCorruptedInputException {
		// The older distances shift down before the new one is decoded into reps[0], and the old
		// reps[3] is dropped.
		state.updateMatch();
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];

		final int len = matchLenDecoder.decodeLength(posState);

		// The distance-slot table is chosen by the length just decoded, so the length must be
		// decoded first.
		final int distSlot = rangeDecoder.decodeBitTree(posSlot[getLenToPosState(len)]);

		if (distSlot < DIST_MODEL_START) {
			reps[0] = distSlot;
		} else {
			// Slots 4 and up give a base of 2 or 3 shifted left by limit, with limit low bits
			// still to read; slot 13 gives 3 << 5 = 96 plus a reverse-tree value, and slot 20
			// gives 2 << 9 = 1024 plus five direct bits above four align bits.
			final int limit = (distSlot >> 1) - 1;
			reps[0] = (2 | (distSlot & 1)) << limit;
			if (distSlot < DIST_MODEL_END) {
				reps[0] |= rangeDecoder.decodeReverseBitTree(posDecoders[distSlot
						- DIST_MODEL_START]);
			} else {
				reps[0] |= rangeDecoder.decodeDirectBits(limit - ALIGN_BITS) << ALIGN_BITS;
				reps[0] |= rangeDecoder.decodeReverseBitTree(align);
			}
		}
		return len;
	}

	/**
	 * A zero isRepG0 bit reuses reps[0] unchanged, either as a one-byte short rep or with a
	 * decoded length; otherwise the chosen older distance moves to the front, so with reps a, b,
	 * c, d and both G1 and G2 bits set the order becomes d, a, b, c.
	 */
	private int decodeRep(int posState) throws XzCorruptedInputException {
		// 1 = Long rep
		// 0 = Short Rep
		if (rangeDecoder.decodeBit(isRepG0, state.getState()) == 0) {
			if (rangeDecoder.decodeBit(isRep0Long[state.getState()], posState) != 0) {
				state.updateLongRep();
				return repLenDecoder.decodeLength(posState);
			}
			state.updateShortRep();
			return 1;
		}
		
		int distance;
		if (rangeDecoder.decodeBit(isRepG1, state.getState()) == 0) {
			distance = reps[1];
		} else {
			if (rangeDecoder.decodeBit(isRepG2, state.getState()) == 0) {
				distance = reps[2];
			} else {
				distance = reps[3];
				reps[3] = reps[2];
			}
			reps[2] = reps[1];
		}

		reps[1] = reps[0];
		reps[0] = distance;

		state.updateLongRep();
		return repLenDecoder.decodeLength(posState);
	}

	@Override
	public void reset() {
		super.reset();
		literalDecoder.reset();
		matchLenDecoder.reset();
		repLenDecoder.reset();
	}

	public void decode() throws XzCorruptedInputException {
		outWindow.flushPending();
		
		while (outWindow.hasRoom()) {
			// posState is the write position masked by posMask, so it can change with every output
			// byte.
			final int posState = outWindow.getWritePos() & posMask;
			
			if (rangeDecoder.decodeBit(isMatch[state.getState()], posState) == 0) {
				literalDecoder.decodeLiteral();
				// A literal writes its own byte, so the match copy below is skipped.
				continue;
			}

			int len;
			if (rangeDecoder.decodeBit(isRep, state.getState()) == 0)
				len = decodeMatch(posState);
			else
				len = decodeRep(posState);

			// Both decodeMatch and decodeRep leave the distance to copy in reps[0], so one copy
			// call serves new matches and reps alike.
			outWindow.copyMatch(reps[0], len);
		}
		rangeDecoder.normalize();
	}
}
