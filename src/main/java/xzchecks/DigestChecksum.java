package xzchecks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 through the platform's MessageDigest.
 */
public class DigestChecksum extends IndexChecksum {
    private final MessageDigest sha256;

    public DigestChecksum() throws NoSuchAlgorithmException {
        super(32);
        sha256 = MessageDigest.getInstance("SHA-256");
    }

    @Override
    public void update(byte[] buf, int off, int len) {
        sha256.update(buf, off, len);
    }

    @Override
    public byte[] digest() {
        // MessageDigest.digest() also resets it.
        return sha256.digest();
    }
}
