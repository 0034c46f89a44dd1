package app.nearby.callback;

/**
 * A Runnable that, when run, calls Notifier.access$000 with its owner and 0.
 */
final class DelayedCallback implements Runnable {
  private final Notifier owner;

  DelayedCallback(Notifier owner) {
    this.owner = owner;
  }

  @Override public final void run() {
    Notifier.access$000(owner, 0);
  }
}
