// Stand-in for JPush's shaded protobuf-lite UninitializedMessageException: a RuntimeException, as protobuf-javalite's UninitializedMessageException has no no-arg constructor.
package com.google.protobuf.jpush;

public class m extends RuntimeException {
    public m() {
        super("Message was missing required fields.");
    }
}
