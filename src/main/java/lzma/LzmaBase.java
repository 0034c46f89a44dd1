/*
 * Holds the probability tables and shared state of an LZMA coder: four recent match distances, the
 * state machine, and bit models for the match, rep, distance-slot, distance and align decisions,
 * each indexed by state or by position bits. reset zeroes the distances, resets the state and
 * restores every table declared here through RangeDecoder.initProbs. LzmaDecoder's reset extends
 * this to the literal and length coders. The inner LiteralCoder picks a literal table from the
 * previous byte and the write position, and LenCoder groups the three length trees.
 */
package lzma;

import java.lang.reflect.Array;

abstract class LzmaBase {
	final static int POS_STATES_MAX = 16;
	
	final static int ALIGN_BITS = 4;
	final static int ALIGN_SIZE = 1 << ALIGN_BITS;
	
	final static int DIST_MODEL_START = 4;
	final static int DIST_MODEL_END = 14;

	final static int MATCH_LEN_MIN = 2;
	final static int LEN_LOW_SYMBOLS = 8;
	final static int LEN_MID_SYMBOLS = 8;

	/**
	 * The four most recent match distances, newest first; LzmaDecoder shifts or rotates them on
	 * each match and rep and copies from reps[0].
	 */
	final int reps[] = new int[4];
	final StateMachine state = new StateMachine();

	final short[][] isMatch = new short[StateMachine.NUM_STATES][POS_STATES_MAX];
	final short[] isRep = new short[StateMachine.NUM_STATES];
	final short[] isRepG0 = new short[StateMachine.NUM_STATES];
	final short[] isRepG1 = new short[StateMachine.NUM_STATES];
	final short[] isRepG2 = new short[StateMachine.NUM_STATES];
	final short[][] isRep0Long = new short[StateMachine.NUM_STATES][POS_STATES_MAX];

	final short[][] posSlot = new short[DIST_MODEL_START][1 << 6];
	/**
	 * Ten reverse-tree tables, one for each distance slot from DIST_MODEL_START up to
	 * DIST_MODEL_END minus one; their sizes double every two slots, from 2 to 32.
	 */
	final short[][] posDecoders = { new short[2], new short[2], new short[4],
			new short[4], new short[8], new short[8], new short[16],
			new short[16], new short[32], new short[32] };
	final short[] align = new short[ALIGN_SIZE];

	/**
	 * Maps a match length to one of the DIST_MODEL_START distance-slot tables: lengths 2 to 5 give
	 * 0 to 3 and anything longer gives 3, so length 4 gives 2 and length 40 gives 3.
	 */
	static final int getLenToPosState(int len) {
		if (len < MATCH_LEN_MIN + DIST_MODEL_START)
			return len - MATCH_LEN_MIN;
		else
			return DIST_MODEL_START - 1;
	}

	final int posMask;

	LzmaBase(int posBits) {
		// With posBits 2 the mask is 3, so the low two bits of the write position choose among the
		// per-position tables.
		posMask = (1 << posBits) - 1;
	}

	void reset() {
		reps[0] = 0;
		reps[1] = 0;
		reps[2] = 0;
		reps[3] = 0;
		state.reset();

		for (int i = 0; i < isMatch.length; ++i)
			RangeDecoder.initProbs(isMatch[i]);

		RangeDecoder.initProbs(isRep);
		RangeDecoder.initProbs(isRepG0);
		RangeDecoder.initProbs(isRepG1);
		RangeDecoder.initProbs(isRepG2);
		for (int i = 0; i < isRep0Long.length; ++i)
			RangeDecoder.initProbs(isRep0Long[i]);

		for (int i = 0; i < posSlot.length; ++i)
			RangeDecoder.initProbs(posSlot[i]);

		for (int i = 0; i < posDecoders.length; ++i)
			RangeDecoder.initProbs(posDecoders[i]);

		RangeDecoder.initProbs(align);
	}

	abstract class LiteralCoder {
		private final int literalPosMask;
		private final int literalContextBits;

		abstract class LiteralSubcoder {
			/**
			 * 0x300 entries cover both literal modes: plain decoding uses indexes below 0x100, and
			 * matched decoding adds 0x100 plus the match bit, reaching at most 0x2FF.
			 */
			final short[] probs = new short[0x300];

			void reset() {
				RangeDecoder.initProbs(probs);
			}
		}

		LiteralCoder(int lc, int lp) {
			literalContextBits = lc;
			literalPosMask = (1 << lp) - 1;
		}

		final int getSubcoderIndex(int prevByte, int pos) {
			// Shift binds looser than subtraction, so the previous byte is shifted right by 8
			// minus lc and keeps its top lc bits; with lc 3, lp 2, previous byte 0xE5 and position
			// 6 this gives 7 plus (6 & 3) << 3, index 23.
			final int low = prevByte >> 8 - literalContextBits;
			final int high = (pos & literalPosMask) << literalContextBits;
			return low + high;
		}
	}

	abstract class LenCoder {
		final short[] choice = new short[2];
		final short[][] lowCoder = new short[POS_STATES_MAX][LEN_LOW_SYMBOLS];
		final short[][] midCoder = new short[POS_STATES_MAX][LEN_MID_SYMBOLS];
		final short[] highCoder = new short[1 << 8];

		void reset() {
			RangeDecoder.initProbs(choice);
			for (int i = 0; i < lowCoder.length; ++i)
				RangeDecoder.initProbs(lowCoder[i]);
			for (int i = 0; i < lowCoder.length; ++i)
				RangeDecoder.initProbs(midCoder[i]);
			RangeDecoder.initProbs(highCoder);
		}
	}
}
