// Stand-in for RongCloud's io.rong.push.notification.PushNotificationMessage: one pushed Rong
// message (its message type, push text and sender name).
package io.rong.push.notification;

public class PushNotificationMessage {

    private final String objectName;
    private final String pushContent;
    private final String senderName;

    public PushNotificationMessage(String objectName, String pushContent, String senderName) {
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.senderName = senderName;
    }

    /** The message type, for instance "Mocire:TipsMsg". */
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
