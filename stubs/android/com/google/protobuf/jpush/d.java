// Stand-in for JPush's shaded protobuf-lite CodedInputStream: hands on to protobuf-javalite's CodedInputStream.
package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;
import java.io.IOException;

public final class d {
    private final CodedInputStream in;

    private d(CodedInputStream in) {
        this.in = in;
    }

    public static d a(byte[] data) {
        return new d(CodedInputStream.newInstance(data));
    }

    /** readTag: 0 at the end of input. */
    public int a() {
        try {
            return in.readTag();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** readInt64. */
    public long b() {
        try {
            return in.readInt64();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** readInt32. */
    public int c() {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** readBytes. */
    public c d() {
        try {
            return c.a(in.readBytes());
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** skipField: false for an end-group tag, which ends the message. */
    public boolean b(int tag) {
        try {
            return in.skipField(tag);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    // Callers declare no checked exceptions, so malformed input surfaces unchecked.
    private static IllegalStateException fail(IOException e) {
        return new IllegalStateException("malformed protobuf input", e);
    }
}
