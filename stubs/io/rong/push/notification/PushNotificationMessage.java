// Stand-in for RongCloud Push's io.rong.push.notification.PushNotificationMessage (no registry serves
// the SDK).
package io.rong.push.notification;

/** A chat message as a push delivers it: its object name, push text and sender's name. */
public class PushNotificationMessage {

    private final String objectName;
    private final String pushContent;
    private final String senderName;

    public PushNotificationMessage(String objectName, String pushContent, String senderName) {
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.senderName = senderName;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getSenderName() {
        return senderName;
    }
}
