// Stand-in for JPush's shaded protobuf-lite ExtensionRegistryLite: hands on to protobuf-javalite's ExtensionRegistryLite.
package com.google.protobuf.jpush;

import com.google.protobuf.ExtensionRegistryLite;

public final class g {
    /** The empty registry. */
    public static final g a = new g(ExtensionRegistryLite.getEmptyRegistry());

    private final ExtensionRegistryLite registry;

    private g(ExtensionRegistryLite registry) {
        this.registry = registry;
    }

    public ExtensionRegistryLite b() {
        return registry;
    }
}
