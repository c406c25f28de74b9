// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment (no registry serves the SDK).
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * One conversation: its messages in a list, each row made and filled by the provider registered for
 * its content class (RongIM.registerMessageTemplate; text, image and other contents have built-in
 * rows), over the input bar (RongExtension). The conversation comes from the host activity's intent
 * data, rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=, as RongIM.startConversation builds it.
 * The list shows every stored message of the conversation and follows the store; at its top it pages
 * back through getRemoteHistoryMessages, which an app overrides to fetch older history.
 */
public class ConversationFragment extends Fragment {

    private static final int PAGE_SIZE = 20;

    private final List<Message> remoteMessages = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            showStoredMessages();
        }
    };

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private RongExtension extension;
    private boolean loadingRemote;
    private boolean remoteExhausted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        targetId = data.getQueryParameter("targetId");

        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = (Row) view.getTag();
                Message message = messages.get(position);
                row.provider.onItemClick(row.itemView, position, message.getContent(), UIMessage.obtain(message));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Row row = (Row) view.getTag();
                Message message = messages.get(position);
                row.provider.onItemLongClick(row.itemView, position, message.getContent(), UIMessage.obtain(message));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getFirstVisiblePosition() == 0) {
                    loadRemoteHistory();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        extension = new RongExtension(context);
        extension.setConversation(this, conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreObserver(storeObserver);
        showStoredMessages();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(storeObserver);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /**
     * Older messages than dateTime (0: the latest ones), for the conversation's history beyond the
     * local store. The chat server's history can't be had, so there is none unless the app overrides
     * this.
     */
    public void getRemoteHistoryMessages(Conversation.ConversationType conversationType, String targetId, long dateTime,
                                         int count, IHistoryDataResultCallback<List<Message>> callback) {
        callback.onError();
    }

    /** Shows the remote history fetched so far and every stored message; the conversation counts as read. */
    private void showStoredMessages() {
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> stored) {
                        Collections.reverse(stored);
                        messages.clear();
                        messages.addAll(remoteMessages);
                        messages.addAll(stored);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(messages.size() - 1);
                        if (messages.isEmpty()) {
                            loadRemoteHistory();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void loadRemoteHistory() {
        if (loadingRemote || remoteExhausted) {
            return;
        }
        loadingRemote = true;
        long dateTime = messages.isEmpty() ? 0 : messages.get(0).getSentTime();
        getRemoteHistoryMessages(conversationType, targetId, dateTime, PAGE_SIZE, new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(final List<Message> older) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadingRemote = false;
                        if (older == null || older.isEmpty()) {
                            remoteExhausted = true;
                            return;
                        }
                        remoteMessages.addAll(0, older);
                        messages.addAll(0, older);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(older.size());
                    }
                });
            }

            @Override
            public void onError() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loadingRemote = false;
                        remoteExhausted = true;
                    }
                });
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** A list row: the sender's name, the provider's view and the sent status, aligned by direction. */
    private static class Row {
        IContainerItemProvider.MessageProvider provider;
        ProviderTag tag;
        LinearLayout root;
        TextView nameView;
        View itemView;
        TextView statusView;
    }

    private class MessageAdapter extends BaseAdapter {

        private final IContainerItemProvider.MessageProvider textProvider = new TextMessageItemProvider();
        private final IContainerItemProvider.MessageProvider imageProvider = new ImageMessageItemProvider();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            MessageContent content = message.getContent();
            IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
            if (provider == null) {
                provider = content instanceof ImageMessage ? imageProvider : textProvider;
            }
            Row row = convertView == null ? null : (Row) convertView.getTag();
            if (row == null || row.provider != provider) {
                row = newRow(parent.getContext(), provider, parent);
            }

            boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
            row.root.setGravity(row.tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : send ? Gravity.END : Gravity.START);
            row.nameView.setVisibility(row.tag.showPortrait() ? View.VISIBLE : View.GONE);
            row.nameView.setText(content.getUserInfo() != null ? content.getUserInfo().getName() : message.getSenderUserId());
            row.statusView.setVisibility(row.tag.showReadState() && send ? View.VISIBLE : View.GONE);
            row.statusView.setText(message.getSentStatus() == Message.SentStatus.FAILED ? "发送失败" : "已发送");
            provider.bindView(row.itemView, position, content, UIMessage.obtain(message));
            return row.root;
        }

        private Row newRow(Context context, IContainerItemProvider.MessageProvider provider, ViewGroup parent) {
            Row row = new Row();
            row.provider = provider;
            row.tag = provider.getClass().getAnnotation(ProviderTag.class);
            row.root = new LinearLayout(context);
            row.root.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(context, 8);
            row.root.setPadding(padding, padding, padding, padding);
            row.nameView = new TextView(context);
            row.nameView.setTextColor(Color.GRAY);
            row.itemView = provider.newView(context, parent);
            row.statusView = new TextView(context);
            row.statusView.setTextColor(Color.GRAY);
            row.root.addView(row.nameView);
            row.root.addView(row.itemView);
            row.root.addView(row.statusView);
            row.root.setTag(row);
            return row;
        }
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private static int bubbleColor(UIMessage message) {
        return message.getMessageDirection() == Message.MessageDirection.SEND ? Color.parseColor("#C9E7FF") : Color.WHITE;
    }

    /** Built-in row of a text, and of any other content that has no provider: its summary in a bubble. */
    @ProviderTag(messageContent = TextMessage.class)
    private static class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

        @Override
        public View newView(Context context, ViewGroup group) {
            TextView view = new TextView(context);
            int padding = dp(context, 10);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(Color.BLACK);
            return view;
        }

        @Override
        public void bindView(View v, int position, MessageContent content, UIMessage message) {
            v.setBackgroundColor(bubbleColor(message));
            ((TextView) v).setText(getContentSummary(content));
        }

        @Override
        public Spannable getContentSummary(MessageContent data) {
            if (data instanceof TextMessage) {
                return new SpannableString(((TextMessage) data).getContent());
            }
            MessageTag tag = data.getClass().getAnnotation(MessageTag.class);
            return new SpannableString("[" + (tag == null ? data.getClass().getSimpleName() : tag.value()) + "]");
        }

        @Override
        public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        }
    }

    /** Built-in row of an image: its thumbnail (or the image), from a local or a remote URI. */
    @ProviderTag(messageContent = ImageMessage.class)
    private static class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

        @Override
        public View newView(Context context, ViewGroup group) {
            ImageView view = new ImageView(context);
            view.setAdjustViewBounds(true);
            view.setMaxWidth(dp(context, 160));
            view.setMaxHeight(dp(context, 160));
            return view;
        }

        @Override
        public void bindView(View v, int position, ImageMessage content, UIMessage message) {
            final ImageView view = (ImageView) v;
            view.setBackgroundColor(bubbleColor(message));
            final Uri uri = content.getThumUri() != null ? content.getThumUri()
                    : content.getLocalUri() != null ? content.getLocalUri() : content.getRemoteUri();
            view.setTag(uri);
            if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
                view.setImageURI(uri);
                return;
            }
            view.setImageDrawable(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        InputStream in = new URL(uri.toString()).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        Log.e("ConversationFragment", "image not loaded: " + uri, e);
                    }
                    final Bitmap loaded = bitmap;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(view.getTag())) {
                                view.setImageBitmap(loaded);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public Spannable getContentSummary(ImageMessage data) {
            return new SpannableString("[图片]");
        }

        @Override
        public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        }
    }
}
