/*
 * Stand-in for firebase-components' ComponentContainer, under the shrunk name the recovered library
 * pieces use (not served). This is a stand-in: a = get, e = setOf.
 */
package y1;

import java.util.Set;

public interface e_2 {
    <T> T a(Class<T> anInterface);

    <T> Set<T> e(Class<T> anInterface);
}
