/*
 * Conversation-list row for system conversations: a plain padded TextView showing only the
 * conversation title. The Rong IM kit calls newView to create a row and bindView to fill it;
 * ConsultConversationProvider extends this class and reuses the same view.
 */
package com.landatro.tiantanmrb.rcloud.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 会话列表: 系统会话, 只显示名称
 */
@ConversationProviderTag(conversationType = "system")
public class DefaultConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        // 12 dp turned into pixels for this screen, e.g. 24 px at density 2.0; the cast drops any
        // fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * The cast holds because newView above always builds a TextView.
     */
    @Override
    public void bindView(View view, int position, UIConversation data) {
        ((TextView) view).setText(data.getUIConversationTitle());
    }
}
