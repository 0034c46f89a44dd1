package analytics;

/**
 * Reports whether the implementing feature is currently on.
 */
public interface Switchable {
    boolean isEnabled();
}
