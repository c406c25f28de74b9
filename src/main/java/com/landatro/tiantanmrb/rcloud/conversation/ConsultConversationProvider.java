/*
 * Conversation-list row for private chats: reuses the parent's plain TextView and appends the
 * unread count to the title.
 */
package com.landatro.tiantanmrb.rcloud.conversation;

import android.view.View;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;

/**
 * 会话列表: 咨询(单聊)会话, 显示医生名称和未读条数
 */
@ConversationProviderTag(conversationType = "private")
public class ConsultConversationProvider extends DefaultConversationProvider {

    @Override
    public void bindView(View view, int position, UIConversation data) {
        // Example: a title "Dr Li" with 3 unread messages shows "Dr Li (3)"; with 0 unread only
        // the title is shown.
        int unread = data.getConversation().getUnreadMessageCount();
        ((TextView) view).setText(unread > 0 ? data.getUIConversationTitle() + " (" + unread + ")" : data.getUIConversationTitle());
    }
}
