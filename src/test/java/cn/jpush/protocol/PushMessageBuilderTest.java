/*
 * Checks PushMessage parsing against bytes written with protobuf's CodedOutputStream. One test
 * writes fields 1 to 5 with an unknown field 9 between them and expects every known field to be
 * present with its value. The other writes only field 2 and expects the parse to throw. parse()
 * feeds the raw bytes through the message's builder and then calls build().
 */
package cn.jpush.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.jpush.c;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;
import com.google.protobuf.jpush.m;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class PushMessageBuilderTest {

    @Test
    public void readsEveryFieldAndSkipsUnknownField() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Field 1 is the id, field 4 the flags, and fields 2, 3 and 5 the payload, description and
        // extra bytes, as the asserts below read them.
        out.writeInt64(1, 1234567890123L);
        out.writeBytes(2, ByteString.copyFromUtf8("payload"));
        out.writeBytes(3, ByteString.copyFromUtf8("description"));
        // Field 9 sits between fields 3 and 4, so parsing must skip it and still read the fields
        // that follow.
        out.writeString(9, "unknown, skipped");
        out.writeInt32(4, 7);
        out.writeBytes(5, ByteString.copyFromUtf8("extra"));
        // Flushing is required before toByteArray, or buffered bytes would be missing from the
        // output.
        out.flush();

        PushMessage message = parse(bytes.toByteArray());

        assertTrue(message.hasMsgId());
        // 1234567890123 is beyond the int range, so this also checks that the full 64-bit value is
        // read.
        assertEquals(1234567890123L, message.getMsgId());
        assertTrue(message.hasPayload());
        assertArrayEquals(utf8("payload"), message.getPayload().b());
        assertTrue(message.hasDescription());
        assertArrayEquals(utf8("description"), message.getDescription().b());
        assertTrue(message.hasFlags());
        assertEquals(7, message.getFlags());
        assertTrue(message.hasExtra());
        assertArrayEquals(utf8("extra"), message.getExtra().b());
    }

    @Test
    public void messageWithoutIdThrowsAtBuild() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeBytes(2, ByteString.copyFromUtf8("payload"));
        out.flush();

        // Only field 2 is written, with no field 1, and parse must throw m.
        assertThrows(m.class, () -> parse(bytes.toByteArray()));
    }

    private static PushMessage parse(byte[] data) {
        // The result of a(...) is cast to PushMessageBuilder so that build() can be called on it.
        return ((PushMessageBuilder) PushMessage.newBuilder().a(d.a(data), g.a)).build();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
