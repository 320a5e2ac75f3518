// Stand-in for JPush's shaded protobuf-lite ByteString: hands on to protobuf-javalite's ByteString.
package com.google.protobuf.jpush;

import com.google.protobuf.ByteString;

public final class c {
    /** The empty value, default of every bytes field. */
    public static final c a = new c(ByteString.EMPTY);

    private final ByteString bytes;

    private c(ByteString bytes) {
        this.bytes = bytes;
    }

    /** Copies the given bytes. */
    public static c a(byte[] value) {
        return new c(ByteString.copyFrom(value));
    }

    static c a(ByteString value) {
        return value.isEmpty() ? a : new c(value);
    }

    /** A copy of the bytes. */
    public byte[] b() {
        return bytes.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c && bytes.equals(((c) other).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }

    @Override
    public String toString() {
        return bytes.toString();
    }
}
