/*
 * Declares the field tag that ProtoEncoder reads by reflection. RUNTIME retention keeps it
 * visible, and only methods can carry it.
 */
package proto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter as a protobuf field with the given tag; ProtoEncoder reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProtoField {
    int tag();
}
