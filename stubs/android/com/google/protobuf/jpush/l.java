// Stand-in for JPush's shaded protobuf-lite MessageLite.Builder: like protobuf-javalite's MessageLite.Builder, declares mergeFrom.
package com.google.protobuf.jpush;

public interface l {
    /** mergeFrom(input, extensionRegistry). */
    l b(d input, g extensionRegistry);
}
