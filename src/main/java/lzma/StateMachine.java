/*
 * Holds the coder state, 0 to 11; states below 7 mean the last packet was a literal or none yet,
 * and each update maps it onward.
 */
package lzma;

final class StateMachine {
	final static int NUM_STATES = 12;
	private int state;
	
	final int getState() {
		return state;
	}
	
	final boolean isLiteral() {
		return state < 7;
	}
	
	void reset() {
		state = 0;
	}
	
	void updateLiteral() {
		if (state <= 3)
			state = 0;
		else if (state <= 9)
			state -= 3;
		else
			state -= 6;
	}
	
	void updateLongRep() {
		state = state < 7 ? 8 : 11;
	}
	
	void updateMatch() {
		state = state < 7 ? 7 : 10;
	}
	
	void updateShortRep() {
		state = state < 7 ? 9 : 11;
	}
}
