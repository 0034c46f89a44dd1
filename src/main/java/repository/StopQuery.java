package repository;

/**
 * Marks a reader of stop sequences. It has no members.
 */
public interface StopQuery {
}
