package app.io;

import java.io.IOException;

/**
 * Writes typed values under an {@link Output} key; each call returns a writer for chaining.
 */
public interface ValueWriter {
	/**
	 * Each call returns a writer for chaining. Any write can throw IOException, which ends the
	 * chain.
	 */
	ValueWriter writeObject(Output output, Object value) throws IOException;
	ValueWriter writeBoolean(Output output, boolean value) throws IOException;
	ValueWriter writeLong(Output output, long value) throws IOException;
	ValueWriter writeInt(Output output, int value) throws IOException;
}
