package com.landatro.tiantanmrb.rcloud.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 会话列表: 咨询(单聊)会话, 显示医生名称和未读条数
 */
@ConversationProviderTag(conversationType = "private")
public class ConsultConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        int unread = data.getConversation().getUnreadMessageCount();
        ((TextView) view).setText(unread > 0 ? data.getUIConversationTitle() + " (" + unread + ")" : data.getUIConversationTitle());
    }
}
