/*
 * Pins the exact wire bytes of a Payload message built through its builders, and checks that an
 * empty Payload encodes to zero bytes. The expected array is a hand-traced encoding in tag order:
 * span, two sections, envelope, then title. The builders are called in a different order, so the
 * test also proves that field order follows the tags.
 */
package app.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PayloadTest {
    /**
     * Each int is narrowed to a byte, so values from 0x80 to 0xFF can be written the way they
     * appear in a dump.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /**
     * Builds a Section whose name is field 1 and whose single item is a nested SectionEntry,
     * giving the eight-byte body 0A 01 name 12 03 0A 01 item.
     */
    private static Section section(String name, String item) {
        return Section.newBuilder().setName(name)
                .setItems(List.of(SectionEntry.newBuilder().setValue(item).build())).build();
    }

    @Test public void fullPayloadEncodesInTagOrder() {
        Payload payload = Payload.newBuilder()
                .setTitle("hi")
                .setEnvelope(Envelope.newBuilder()
                        .setInner(Interval.newBuilder().setStart(-1).setEnd(5).build()).build())
                .addSections(section("a", "x"))
                .addSections(section("b", "y"))
                .setSpan(Span.newBuilder().setEnd(300).setStart(1).build())
                .build();

        // Span: key 0x0A, length 5, field 1 = 1 and field 2 = 300. 300 encodes as AC 02: the low
        // seven bits with the continuation bit set, then 300 >> 7 = 2. The envelope's length 0x0F
        // is 2 for the inner key and length plus 13 inner bytes: 1 key, 10 bytes of the varint -1,
        // and 08-free 10 05 for end.
        assertArrayEquals(bytes(
                0x0A, 0x05, 0x08, 0x01, 0x10, 0xAC, 0x02,                     // span: 1, 300
                0x12, 0x08, 0x0A, 0x01, 'a', 0x12, 0x03, 0x0A, 0x01, 'x',    // section a [x]
                0x12, 0x08, 0x0A, 0x01, 'b', 0x12, 0x03, 0x0A, 0x01, 'y',    // section b [y]
                0x1A, 0x0F, 0x0A, 0x0D, 0x08,                                 // envelope, inner
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01,   // start -1
                0x10, 0x05,                                                   // end 5
                0x22, 0x02, 'h', 'i'),                                        // title
                payload.toByteArray());
    }

    /**
     * Every field left at its default is omitted, so nothing at all is written.
     */
    @Test public void defaultPayloadEncodesToNothing() {
        assertEquals(0, Payload.newBuilder().build().toByteArray().length);
    }
}
