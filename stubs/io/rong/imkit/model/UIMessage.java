// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIMessage (no registry serves the SDK).
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/** A message as a row of the conversation list hands it to its provider. */
public class UIMessage {

    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message getMessage() {
        return message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
