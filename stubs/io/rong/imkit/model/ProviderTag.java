// Stand-in for RongCloud IMKit's io.rong.imkit.model.ProviderTag (no registry serves the SDK).
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/**
 * Marks a message provider with the content class it renders and how its rows are laid out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Rows carry the sender's name above the bubble. */
    boolean showPortrait() default true;

    /** Rows are centred instead of aligned by direction. */
    boolean centerInHorizontal() default false;

    /** Sent rows show their sent status. */
    boolean showReadState() default false;
}
