/*
 * Builds Firebase components that each add one LibraryInfo to the container's set of LibraryInfo.
 * component fixes the name and version up front. componentWithTransform declares a required
 * Context dependency and works out the version only when the container runs the factory, by
 * passing that Context to a ValueTransformer.
 */
package app.libinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class LibraryComponents {

    public interface ValueTransformer {
        String transform(Object obj);
    }

    private static LibraryInfo create(String name, ValueTransformer transformer, ComponentContainer container) {
        Context context = container.get(Context.class);
        // The transformer receives the Context typed as Object, and the string it returns becomes
        // the library's version.
        final String packageVersion = transformer.transform(context);
        return LibraryInfo.create(name, packageVersion);
    }

    public static Component<LibraryInfo> component(String name, String version) {
        return Component.intoSet(LibraryInfo.create(name, version), LibraryInfo.class);
    }

    public static Component<LibraryInfo> componentWithTransform(final String name, final ValueTransformer transformer) {
        return Component.intoSetBuilder(LibraryInfo.class)
                .add(Dependency.required(Context.class))
                .factory(container -> create(name, transformer, container))
                .build();
    }
}
