package app.nearby.callback;

/**
 * Implements Notifier.Listener and declares no members of its own.
 */
final class NoOpListener implements Notifier.Listener {}
