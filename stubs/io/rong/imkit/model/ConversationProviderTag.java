// Stand-in for RongCloud IMKit's io.rong.imkit.model.ConversationProviderTag (no registry serves the SDK).
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a conversation provider with the conversation type it renders, by the type's lower-case name
 * ("private").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {

    String conversationType();
}
