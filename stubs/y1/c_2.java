/*
 * Stand-in for firebase-components' Component, under the shrunk name the recovered library pieces
 * use (not served). This is a stand-in: l = intoSet, m = intoSetBuilder, c = builder; the builder's
 * b = add, f = factory, d = build.
 */
package y1;

public final class c_2 {
    /** Makes the component's value from its container. */
    public interface Factory {
        Object create(e_2 container);
    }

    public static final class Builder {
        private Factory factory;

        Builder() {
        }

        public Builder b(r_2 dependency) {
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
            return new c_2();
        }
    }

    private c_2() {
    }

    public static Builder c(Class<?> provided) {
        return new Builder();
    }

    public static Builder m(Class<?> provided) {
        return new Builder();
    }

    public static c_2 l(Object value, Class<?> provided) {
        return m(provided).f(container -> value).d();
    }
}
