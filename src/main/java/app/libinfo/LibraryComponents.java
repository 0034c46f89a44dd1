package app.libinfo;

import android.content.Context;

import y1.r_2;

public abstract class LibraryComponents {

    public interface ValueTransformer {
        String transform(Object obj);
    }

    /**
     * The version is computed from the Context when the container builds the component, not when
     * it is registered.
     */
    private static LibraryInfo create(String name, ValueTransformer transformer, y1.e_2 container) {
        Context context = (Context) container.a(Context.class);
        final String packageVersion = transformer.transform(context);
        return LibraryInfo.create(name, packageVersion);
    }

    /**
     * For a version already known at registration time, so no Context is needed.
     */
    public static y1.c_2 component(String name, String version) {
        return y1.c_2.l(LibraryInfo.create(name, version), LibraryInfo.class);
    }

    public static y1.c_2 componentWithTransform(final String name, final ValueTransformer transformer) {
        return y1.c_2.m(LibraryInfo.class)
                .b(r_2.j(Context.class))
                .f(container -> create(name, transformer, container))
                .d();
    }
}
