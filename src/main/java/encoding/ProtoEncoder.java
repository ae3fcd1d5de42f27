/*
 * Turns any object whose public getters carry ProtoField into protobuf wire bytes by reflection.
 * encode collects the annotated getters, sorts them by tag, reads each value and passes it to
 * writeField. writeField writes a key varint, which is the tag shifted left three bits or'd with
 * the wire type, and then either the number, or a length followed by the bytes. A nested message
 * goes back through encode, so its whole encoding is built before its length is written.
 */
package encoding;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import proto.ProtoField;

/**
 * Encodes a message to protobuf wire bytes from its {@link ProtoField} getters, in tag order.
 * A long is a varint (wire type 0), a String or a nested message is length-delimited (wire type
 * 2), and a List is one field per element. A field holding its default (0, "", an empty list,
 * null) is not written.
 */
public final class ProtoEncoder {
    private static final int VARINT = 0;
    private static final int LENGTH_DELIMITED = 2;

    private ProtoEncoder() {
    }

    /**
     * getMethods returns only public methods, inherited ones included, so an annotated getter that
     * is not public is never read. A message with no annotated getters encodes to an empty array.
     */
    public static byte[] encode(Object message) {
        List<Method> getters = new ArrayList<>();
        for (Method method : message.getClass().getMethods()) {
            if (method.isAnnotationPresent(ProtoField.class)) {
                getters.add(method);
            }
        }
        // getMethods returns methods in no fixed order, so this sort is what puts tag 1 before tag
        // 2 in the output.
        getters.sort(Comparator.comparingInt(m -> m.getAnnotation(ProtoField.class).tag()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Method getter : getters) {
            int tag = getter.getAnnotation(ProtoField.class).tag();
            Object value;
            try {
                value = getter.invoke(message);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Both failures are rethrown unchecked with the tag, so encode declares no checked
                // exception and stops at the first getter that cannot be read.
                throw new IllegalStateException("Cannot read field " + tag, e);
            }
            // Every element goes out as its own field under the same tag, so a list of two
            // sections gives two tag-2 fields. An empty list writes nothing, and a null element is
            // skipped by writeField.
            if (value instanceof List) {
                for (Object element : (List<?>) value) {
                    writeField(out, tag, element);
                }
            } else {
                writeField(out, tag, value);
            }
        }
        return out.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, int tag, Object value) {
        // Null skips the field for every type, so a null nested message or String writes nothing.
        if (value == null) {
            return;
        }
        if (value instanceof Long) {
            long number = (Long) value;
            // Zero is the default and is dropped. Any other long, including a negative one, is
            // written.
            if (number != 0L) {
                // Example: tag 1 with wire type 0 gives the key (1 << 3) | 0 = 0x08. The long cast
                // keeps large tags from overflowing an int shift.
                writeVarint(out, ((long) tag << 3) | VARINT);
                writeVarint(out, number);
            }
            return;
        }
        // Any value that is not a Long or a String is treated as a nested message and encoded by
        // recursion. An Integer or Boolean therefore takes this branch as well.
        byte[] bytes = value instanceof String
                ? ((String) value).getBytes(StandardCharsets.UTF_8)
                : encode(value);
        // Only an empty String is skipped. A nested message that encodes to zero bytes is still
        // written, as its key followed by length 0.
        if (value instanceof String && bytes.length == 0) {
            return;
        }
        // Example: tag 4 with wire type 2 gives (4 << 3) | 2 = 0x22, followed by the byte count
        // and the bytes.
        writeVarint(out, ((long) tag << 3) | LENGTH_DELIMITED);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Seven bits a byte, low bits first; a negative value takes all ten bytes. */
    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Example: 300 has bits beyond the low seven, so 0x2C | 0x80 = 0xAC is written and 300 >>>
        // 7 = 2 remains, which is written as the last byte 0x02. The unsigned shift brings in
        // zeros, so a negative value needs ten passes before the loop ends.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
