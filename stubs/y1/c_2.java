/*
 * Stand-in for firebase-components' Component, under the shrunk name the recovered library pieces
 * use (not served). This is a stand-in: l = intoSet, m = intoSetBuilder, c = builder; the builder's
 * b = add, f = factory, d = build.
 */
package y1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c_2 {
    /** Makes the component's value from its container. */
    public interface Factory {
        Object create(e_2 container);
    }

    public static final class Builder {
        private final Class<?> provided;
        private final boolean intoSet;
        private final List<r_2> dependencies = new ArrayList<>();
        private Factory factory;

        Builder(Class<?> provided, boolean intoSet) {
            this.provided = provided;
            this.intoSet = intoSet;
        }

        public Builder b(r_2 dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder f(Factory factory) {
            this.factory = factory;
            return this;
        }

        public c_2 d() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new c_2(provided, intoSet, dependencies, factory);
        }
    }

    public final Class<?> provided;
    public final boolean intoSet;
    public final List<r_2> dependencies;
    public final Factory factory;

    private c_2(Class<?> provided, boolean intoSet, List<r_2> dependencies, Factory factory) {
        this.provided = provided;
        this.intoSet = intoSet;
        this.dependencies = Collections.unmodifiableList(new ArrayList<>(dependencies));
        this.factory = factory;
    }

    public static Builder c(Class<?> provided) {
        return new Builder(provided, false);
    }

    public static Builder m(Class<?> provided) {
        return new Builder(provided, true);
    }

    public static c_2 l(Object value, Class<?> provided) {
        return m(provided).f(container -> value).d();
    }
}
