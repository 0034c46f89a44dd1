package xzerrors;

public class CorruptIndexException extends IndexException {
    public CorruptIndexException() {
        super();
    }

    public CorruptIndexException(String message) {
        super(message);
    }
}
