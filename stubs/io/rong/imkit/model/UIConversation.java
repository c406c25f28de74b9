// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIConversation (no registry serves the SDK).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** A conversation as a row of a conversation list hands it to its provider. */
public class UIConversation {

    private final Conversation conversation;
    private final String title;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getUIConversationTitle() {
        return title;
    }
}
