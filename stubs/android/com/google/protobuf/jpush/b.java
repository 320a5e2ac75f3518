// Stand-in for JPush's shaded protobuf-lite AbstractMessageLite.Builder: like protobuf-javalite's AbstractMessageLite.Builder, declares mergeFrom and clone.
package com.google.protobuf.jpush;

public abstract class b implements l {
    /** mergeFrom(input, extensionRegistry). */
    public abstract b a(d input, g extensionRegistry);

    /** clone. */
    public abstract b d();
}
