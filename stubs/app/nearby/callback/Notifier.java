/*
 * Stand-in for the missing outer class of the recovered callback pieces in this package (origin
 * unknown, not served). This is a stand-in: only the names those pieces use, doing nothing.
 */
package app.nearby.callback;

final class Notifier {
    interface Listener {}

    static void access$000(Notifier owner, int value) {}
}
