package compression;

import xz.XzCorruptedInputException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Ring buffer of recently written bytes that later matches copy from. Writes stop at limit, and
 * the uncopied remainder of a match is kept as pending.
 */
public final class SlidingWindow {
	private final byte[] buffer;

	/**
	 * Data through readPos has been read already (and is safe to overwrite)
	 */
	private int readPos = 0;

	/**
	 * Data up to writePos is safe to read out
	 */
	private int writePos = 0;

	/**
	 * Data up to filled is valid (meaning actually filled once)
	 */
	private int filled = 0;

	/**
	 * Should not write beyond here (but can read up to filled)
	 */
	private int limit = 0;

	/**
	 * Bytes of the last match that were not copied because of the limit
	 */
	private int pending = 0;
	private int distance = 0;

	/**
	 * @param initial Prefill the buffer
	 */
	public SlidingWindow(int bufferSize, byte[] initial) {
		buffer = new byte[bufferSize];
		if (initial != null) {
			// Only the last bufferSize bytes of initial are kept. For example, 10 initial bytes
			// into a 4-byte buffer copies bytes 6 to 9 to positions 0 to 3.
			final int initialBytes = Math.min(initial.length, bufferSize);
			writePos = writePos + initialBytes;
			filled = writePos;
			// readPos starts at writePos, so read() never returns the prefilled bytes.
			readPos = writePos;
			System.arraycopy(initial, initial.length - initialBytes, buffer, 0, initialBytes);
		}
	}

	/**
	 * Reads count bytes from the input stream at the write position, stopping at the end of the buffer
	 */
	public void fill(DataInputStream input, int count) throws IOException {
		// Never wraps. A count past the end of the buffer is cut short, and the rest must be read
		// after read() wraps writePos.
		int bytesToEnd = buffer.length - writePos;
		int bytesRead = Math.min(bytesToEnd, count);
		input.readFully(buffer, writePos, bytesRead);
		writePos += bytesRead;
		if (filled < writePos)
			filled = writePos;
	}

	/**
	 * Copies unwrapped data from the window to the target
	 *
	 * @return The number of bytes written to the target
	 */
	public int read(byte[] target, int offset) {
		final int count = writePos - readPos;
		// count is taken before wrapping, so the copy still covers readPos up to the old
		// end. After that, both positions are 0.
		if (writePos == buffer.length) writePos = 0;
		System.arraycopy(buffer, readPos, target, offset, count);
		readPos = writePos;
		return count;
	}

	/**
	 * Looks at a byte but does not change the position.
	 *
	 * @param distance how many bytes before the last written byte
	 */
	public int peek(int distance) {
		// An offset of 0 means the last written byte. With writePos 0 and distance 0, pos
		// becomes -1 + length, the final buffer byte.
		int pos = writePos - distance - 1;
		if (distance >= writePos) {
			// Wrap around to the end of the buffer
			pos += buffer.length;
		}
		return buffer[pos] & 0xff;
	}

	public int getWritePos() {
		return writePos;
	}

	/**
	 * @return True iff part of a match has not been copied yet
	 */
	public boolean hasPending() {
		return pending > 0;
	}

	/**
	 * @return True iff there is room to write more bytes within the current limit
	 */
	public boolean hasRoom() {
		return writePos < limit;
	}

	public void write(byte c) {
		buffer[writePos++] = c;
		if (filled < writePos) filled = writePos;
	}

	public void copyMatch(int distance, int length) {
		try {
			// distance counts from the previous byte, so 0 repeats the last byte written. It may
			// reach back only into bytes filled at least once.
			if (distance < 0 || distance >= filled) throw new XzCorruptedInputException();
			// Copies at most up to limit. pending holds what is left, for flushPending to finish
			// with the same distance.
			int i = Math.min(limit - writePos, length);
			pending = length - i;
			this.distance = distance;
			// The source may overlap the bytes being written and may
			// wrap around the end of the buffer, so they MUST be copied sequentially
			int readPtr = writePos - distance - 1;
			if (distance >= writePos)
				readPtr = readPtr + buffer.length;
			while (i-- > 0) {
				buffer[writePos++] = buffer[readPtr++];
				if (readPtr == buffer.length) readPtr = 0;
			}
			if (filled < writePos) filled = writePos;
		} catch (Throwable t) {
			// Any exception, checked or not, propagates unchanged rather than wrapped.
			throw rethrow(t);
		}
	}

	public void flushPending() {
		// Resumes with the stored distance. A new limit is needed first, or nothing more fits.
		if (pending > 0)
			copyMatch(distance, pending);
	}

	public void reset() {
		readPos = 0;
		writePos = 0;
		filled = 0;
		limit = 0;
		pending = 0;
		// Zeroing the last byte makes peek(0) right after reset return 0, since it wraps to that
		// slot.
		buffer[buffer.length - 1] = 0;
	}

	/**
	 * Limits how many bytes may be written from the current write position,
	 * never past the end of the buffer
	 */
	public void setLimit(int maxBytes) {
		// With a 100-byte buffer, writePos 90 and maxBytes 20, limit is 100, not 110.
		if (buffer.length - writePos <= maxBytes)
			limit = buffer.length;
		else
			limit = writePos + maxBytes;
	}

	// Lets a checked exception pass without being declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
