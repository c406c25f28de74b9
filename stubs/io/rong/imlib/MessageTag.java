// Stand-in for RongCloud IMLib's io.rong.imlib.MessageTag (no registry serves the SDK).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a MessageContent class on the wire (its object name) and says how the store treats it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Neither kept in the store nor counted as unread. */
    int NONE = 0;
    /** Kept in the local store. */
    int ISPERSISTED = 1;
    /** Kept in the local store and counted as unread when received. */
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}
