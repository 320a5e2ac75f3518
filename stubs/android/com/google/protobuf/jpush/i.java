// Stand-in for JPush's shaded protobuf-lite GeneratedMessageLite.Builder: like protobuf-javalite's GeneratedMessageLite.Builder, adds a typed clone.
package com.google.protobuf.jpush;

public abstract class i extends b {
    protected i() {
    }

    /** clone. */
    public abstract i c();
}
