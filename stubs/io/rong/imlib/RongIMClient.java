// Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient (no registry serves the SDK).
// The chat server can't be had, so this client works in process: connect() always succeeds, and
// every message sent, inserted or received is kept in an in-memory store per conversation
// (type + target id) from which history, conversation list and unread counts are read.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    /**
     * Only two codes exist in this stub, unlike IMLib's ErrorCode, which has many more, each tied
     * to a numeric value.
     */
    public enum ErrorCode {
        /** Sending needs a connection; connect() first. */
        NOT_CONNECTED,
        /** A required argument (content, conversation type or target id) is missing. */
        PARAMETER_ERROR
    }

    public interface ConnectionStatusListener {

        /**
         * Only three states exist in this stub, unlike IMLib, which also reports states such as
         * network unavailable, kicked offline by another client and token incorrect.
         */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left messages still waiting to be handed over after this one
         * @return true when the app handled the notification itself
         */
        boolean onReceived(Message message, int left);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** A stored message: its fields, and its content as the bytes that encode() gave. */
    private static class Record {
        Message message;
        byte[] data;
        /** The content object itself, handed back when no class is registered for its object name. */
        MessageContent unregistered;
    }

    /** Per-conversation state that is not in the messages themselves. */
    private static class ConversationState {
        Conversation.ConversationType type;
        String targetId;
        int unread;
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(RichContentMessage.class);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Record> records = new ArrayList<>();
    private final Map<String, ConversationState> conversations = new LinkedHashMap<>();
    private final List<Runnable> storeObservers = new CopyOnWriteArrayList<>();
    private int nextMessageId = 1;

    private volatile ConnectionStatusListener.ConnectionStatus connectionStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile String currentUserId;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Keeps a content class under the object name of its @MessageTag; stored messages of that name
     * are rebuilt through its byte[] constructor.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            // A class without @MessageTag gives an unchecked IllegalArgumentException here, unlike
            // IMLib, whose registerMessageType throws its checked AnnotationNotFoundException.
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no public (byte[]) constructor", e);
        }
        synchronized (messageTypes) {
            messageTypes.put(tag.value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        instance.connectionStatusListener = listener;
    }

    /**
     * There is no server to check the token against, so a non-empty token always connects and
     * stands for the user id reported to onSuccess; an empty one is an incorrect token.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            instance.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        instance.currentUserId = token;
        instance.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        instance.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        instance.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Disconnects and forgets the user; the local store stays, as a device's database would. */
    public void logout() {
        currentUserId = null;
        changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            fail(message, callback);
            return;
        }
        final boolean connected = connectionStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        message.setSentTime(System.currentTimeMillis());
        store(message, Message.MessageDirection.SEND, currentUserId,
                connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onAttached(message);
                if (connected) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    /** An image is sent from its local file as it is; there is no upload server to hand it to. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        sendImageMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        sendMessage(message, pushContent, pushData,
                callback == null ? null : new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        callback.onAttached(message);
                    }

                    @Override
                    public void onSuccess(Message message) {
                        callback.onProgress(message, 100);
                        callback.onSuccess(message);
                    }

                    @Override
                    public void onError(Message message, ErrorCode errorCode) {
                        callback.onError(message, errorCode);
                    }
                });
    }

    /** Stores a message as sent by the current user, without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSentTime(System.currentTimeMillis());
        insert(message, Message.MessageDirection.SEND, currentUserId, sentStatus, callback);
    }

    /**
     * Stores a message as received from senderUserId (counted as unread when its tag says so) and
     * hands it to the receive listener, as a message from the server would be.
     */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        if (!insert(message, Message.MessageDirection.RECEIVE, senderUserId, Message.SentStatus.SENT, callback)) {
            return;
        }
        // Unlike IMLib, whose insertIncomingMessage only writes the local database, this stub also
        // hands the stored copy to the receive listener. The listener always gets 0 as the count
        // of messages left.
        final Message received = load(message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(received, 0);
                }
            }
        });
    }

    public void deleteMessages(int[] messageIds, final ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (this) {
            Iterator<Record> iterator = records.iterator();
            while (iterator.hasNext()) {
                int id = iterator.next().message.getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        iterator.remove();
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            notifyStoreChanged();
        }
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(true);
                }
            });
        }
    }

    /**
     * Up to count messages of the conversation older than oldestMessageId (-1: from the latest on),
     * newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, final ResultCallback<List<Message>> callback) {
        final List<Message> result = new ArrayList<>();
        synchronized (this) {
            for (int i = records.size() - 1; i >= 0 && result.size() < count; i--) {
                Message stored = records.get(i).message;
                if (stored.getConversationType() == type && stored.getTargetId().equals(targetId)
                        && (oldestMessageId < 0 || stored.getMessageId() < oldestMessageId)) {
                    result.add(load(records.get(i)));
                }
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** The conversations of the given types, latest first, each with its latest message and unread count. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        final List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (ConversationState state : conversations.values()) {
                if (types.length > 0 && !wanted.contains(state.type)) {
                    continue;
                }
                Conversation conversation = new Conversation();
                conversation.setConversationType(state.type);
                conversation.setTargetId(state.targetId);
                conversation.setUnreadMessageCount(state.unread);
                for (int i = records.size() - 1; i >= 0; i--) {
                    Message latest = records.get(i).message;
                    if (latest.getConversationType() == state.type && latest.getTargetId().equals(state.targetId)) {
                        conversation.setLatestMessageId(latest.getMessageId());
                        conversation.setLatestMessage(load(records.get(i)).getContent());
                        conversation.setObjectName(latest.getObjectName());
                        conversation.setSenderUserId(latest.getSenderUserId());
                        conversation.setSentTime(latest.getSentTime());
                        conversation.setReceivedTime(latest.getReceivedTime());
                        break;
                    }
                }
                result.add(conversation);
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(Math.max(b.getSentTime(), b.getReceivedTime()),
                        Math.max(a.getSentTime(), a.getReceivedTime()));
            }
        });
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               final ResultCallback<Integer> callback) {
        final int unread;
        synchronized (this) {
            ConversationState state = conversations.get(key(type, targetId));
            unread = state == null ? 0 : state.unread;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(unread);
            }
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          final ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (this) {
            ConversationState state = conversations.get(key(type, targetId));
            if (state != null && state.unread > 0) {
                state.unread = 0;
                changed = true;
            }
        }
        if (changed) {
            notifyStoreChanged();
        }
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(true);
                }
            });
        }
    }

    /** The observer runs on the main thread after every change of the store (used by the UI kit). */
    public void addStoreObserver(Runnable observer) {
        storeObservers.add(observer);
    }

    public void removeStoreObserver(Runnable observer) {
        storeObservers.remove(observer);
    }

    private boolean insert(final Message message, Message.MessageDirection direction, String senderUserId,
                        Message.SentStatus sentStatus, final ResultCallback<Message> callback) {
        if (message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            if (callback != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return false;
        }
        store(message, direction, senderUserId, sentStatus);
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message);
                }
            });
        }
        return true;
    }

    /** Fills in the message's id, direction, sender, status and object name, and keeps it if its tag says so. */
    private void store(Message message, Message.MessageDirection direction, String senderUserId,
                       Message.SentStatus sentStatus) {
        MessageContent content = message.getContent();
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        message.setMessageDirection(direction);
        message.setSenderUserId(senderUserId);
        message.setSentStatus(sentStatus);
        if (tag != null) {
            message.setObjectName(tag.value());
        }
        int flag = tag == null ? MessageTag.ISPERSISTED : tag.flag();
        if ((flag & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        synchronized (this) {
            message.setMessageId(nextMessageId++);
            Record record = new Record();
            record.message = message.copy();
            record.message.setContent(null);
            record.data = content.encode();
            record.unregistered = content;
            records.add(record);
            String key = key(message.getConversationType(), message.getTargetId());
            ConversationState state = conversations.get(key);
            if (state == null) {
                state = new ConversationState();
                state.type = message.getConversationType();
                state.targetId = message.getTargetId();
                conversations.put(key, state);
            }
            if (direction == Message.MessageDirection.RECEIVE && (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                state.unread++;
            }
        }
        notifyStoreChanged();
    }

    private synchronized Message load(Message message) {
        for (Record record : records) {
            if (record.message.getMessageId() == message.getMessageId()) {
                return load(record);
            }
        }
        return message;
    }

    /** A fresh copy of a stored message, its content rebuilt from the stored bytes. */
    private Message load(Record record) {
        Message message = record.message.copy();
        Class<? extends MessageContent> type;
        synchronized (messageTypes) {
            type = messageTypes.get(message.getObjectName());
        }
        if (type == null) {
            message.setContent(record.unregistered);
            return message;
        }
        try {
            message.setContent(type.getConstructor(byte[].class).newInstance((Object) record.data));
        } catch (Exception e) {
            throw new IllegalStateException("cannot rebuild " + message.getObjectName() + " from its encoded bytes", e);
        }
        return message;
    }

    private void fail(final Message message, final IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message, ErrorCode.PARAMETER_ERROR);
                }
            });
        }
    }

    private void changeStatus(final ConnectionStatusListener.ConnectionStatus status) {
        connectionStatus = status;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(status);
                }
            }
        });
    }

    private void notifyStoreChanged() {
        for (final Runnable observer : storeObservers) {
            runOnMain(observer);
        }
    }

    /** Callbacks run on the main thread, at once when the caller is already on it. */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }
}
