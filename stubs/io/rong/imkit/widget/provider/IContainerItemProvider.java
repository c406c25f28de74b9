// Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.IContainerItemProvider (no registry
// serves the SDK).
package io.rong.imkit.widget.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Builds the rows of a list: newView makes a row, the provider's bindView fills it.
 */
public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    /**
     * Renders one content class (named by the subclass's @ProviderTag) in the conversation list;
     * registered through RongIM.registerMessageTemplate.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The one-line text that stands for the content in lists and notifications. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        /** Offers to delete the message from the store. */
        public void onItemLongClick(View view, int position, T content, final UIMessage message) {
            new AlertDialog.Builder(view.getContext())
                    .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessage().getMessageId()}, null);
                        }
                    })
                    .show();
        }
    }

    /**
     * Renders one conversation type (named by the implementation's @ConversationProviderTag) in a
     * conversation list; registered through RongIM.registerConversationTemplate.
     */
    interface ConversationProvider<T> extends IContainerItemProvider {

        void bindView(View view, int position, T data);
    }
}
