package lzma;

public final class LzmaDecoder extends LzmaBase {
	private final LiteralDecoder literalDecoder;
	private final V2.a_2 outWindow;
	private final X2.b_2 rangeDecoder;

	/**
	 * reset() must run last, because the override uses literalDecoder, which is only assigned on
	 * the line before.
	 */
	public LzmaDecoder(V2.a_2 outWin, X2.b_2 rc, int lc, int lp,
			int pb) {
		super(pb);
		outWindow = outWin;
		rangeDecoder = rc;
		literalDecoder = new LiteralDecoder(lc, lp);
		reset();
	}

	private class LenDecoder extends LenCoder {
		/**
		 * Lengths come in three bands: low codes add 2, mid codes add 10 and high codes add 18.
		 */
		int decodeLength(int posState) throws Q2.d_2 {
			if (rangeDecoder.b(choice, 0) == 0)
				return rangeDecoder.c(lowCoder[posState])
						+ MATCH_LEN_MIN;

			if (rangeDecoder.b(choice, 1) == 0)
				return rangeDecoder.c(midCoder[posState])
						+ MATCH_LEN_MIN + LEN_LOW_SYMBOLS;

			return rangeDecoder.c(highCoder) + MATCH_LEN_MIN
					+ LEN_LOW_SYMBOLS + LEN_MID_SYMBOLS;
		}
	}

	private final LenDecoder matchLenDecoder = new LenDecoder();
	private final LenDecoder repLenDecoder = new LenDecoder();

	private class LiteralDecoder extends LiteralCoder {
		private class LiteralSubdecoder extends LiteralSubcoder {
			void decodeSymbol() throws Q2.d_2 {
				int symbol = 1;

				// States below 7 read the byte plainly. Otherwise each bit is steered by
				// matchByte, taken at distance reps[0].
				if (state.isLiteral()) {
					do
						symbol = symbol << 1 | rangeDecoder.b(probs,
								symbol);
					while (symbol < 0x100);
				} else {
					int matchByte = outWindow.c(reps[0]);
					int offset = 0x100; // Mask for compensating previous end bit
					do {
						matchByte <<= 1;
						final int matchBit = matchByte & offset; // Get bit ~ end
						final int bit = rangeDecoder.b(probs, offset
								+ matchBit + symbol);
						symbol = (symbol << 1) | bit;
						// Once a decoded bit disagrees with the match byte, offset drops to 0 and
						// stays there. The remaining bits then use the plain indices below 0x100.
						offset &= (~matchBit) ^ (-bit); // Set mask if bits
														// differ
					} while (symbol < 0x100);
				}

				// symbol now lies in 0x100..0x1FF, and the cast drops the leading marker bit.
				outWindow.g((byte) symbol);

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

		void decodeLiteral() throws Q2.d_2 {
			final int idx = getSubcoderIndex(outWindow.c(0),
					outWindow.d());
			subcoders[idx].decodeSymbol();
		}

		void updateState() {
			for (int i = 0; i < subcoders.length; ++i)
				subcoders[i].reset();
		}
	}

	private int decodeMatch(int posState) throws Q2.d_2 {
		state.updateRep();
		// The old distances shift down before reps[0] is replaced, and the oldest one is dropped.
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];

		final int len = matchLenDecoder.decodeLength(posState);

		final int distSlot = rangeDecoder.c(posSlot[getLenToPosState(len)]);

		if (distSlot < DIST_MODEL_START) {
			reps[0] = distSlot;
		} else {
			// For example, slot 7 gives limit 2 and base (2 | 1) << 2 = 12, followed by 2 coded
			// low bits.
			final int limit = (distSlot >> 1) - 1;
			reps[0] = (2 | (distSlot & 1)) << limit;
			if (distSlot < DIST_MODEL_END) {
				reps[0] |= rangeDecoder.e(posDecoders[distSlot
						- DIST_MODEL_START]);
			} else {
				// From slot 14 up, the bits above the lowest 4 are read without a table and the
				// lowest 4 come from align. Slot 14 has base 2 << 6 = 128.
				reps[0] |= rangeDecoder.d(limit - ALIGN_BITS) << ALIGN_BITS;
				reps[0] |= rangeDecoder.e(align);
			}
		}
		return len;
	}

	private int decodeRep(int posState) throws Q2.d_2 {
		// 1 = Long rep
		// 0 = Short Rep
		int len = 1;
		if (rangeDecoder.b(isRepG0, state.getState()) == 0) {
			if (rangeDecoder.b(isRep0Long[state.getState()], posState) != 0) {
				state.updateMatch();
				len = repLenDecoder.decodeLength(posState);
				return len;
			}
			// A short rep leaves reps unchanged and always yields length 1.
			state.updateShortRep();
			return len;
		}
		
		int distance;
		if (rangeDecoder.b(isRepG1, state.getState()) == 0) {
			distance = reps[1];
		} else {
			if (rangeDecoder.b(isRepG2, state.getState()) == 0) {
				distance = reps[2];
			} else {
				// Picking reps[3] moves it to the front, and reps[1] and reps[2] each move back
				// one place.
				distance = reps[3];
				reps[3] = reps[2];
			}
			reps[2] = reps[1];
		}

		reps[1] = reps[0];
		reps[0] = distance;

		state.updateMatch();
		len = repLenDecoder.decodeLength(posState);
		return len;
	}

	@Override
	public void reset() {
		super.reset();
		literalDecoder.updateState();
		matchLenDecoder.reset();
		repLenDecoder.reset();
	}

	public void decode() throws Q2.d_2 {
		outWindow.i();
		
		while (outWindow.f()) {
			final int posState = outWindow.d() & posMask;
			
			if (rangeDecoder.b(isMatch[state.getState()], posState) == 0) {
				literalDecoder.decodeLiteral();
				continue;
			}

			int len;
			if (rangeDecoder.b(isRep, state.getState()) == 0)
				len = decodeMatch(posState);
			else
				len = decodeRep(posState);

			// reps[0] was set by the branch just taken, so the copy uses that distance.
			outWindow.h(reps[0], len);
		}
		rangeDecoder.f();
	}
}
