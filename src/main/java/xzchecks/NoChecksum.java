package xzchecks;

/**
 * Check ID 0: the stream stores no check value.
 */
public class NoChecksum extends IndexChecksum {
    public NoChecksum() {
        super(0);
    }

    @Override
    public void update(byte[] buf, int off, int len) {
    }

    @Override
    public byte[] digest() {
        return new byte[0];
    }
}
