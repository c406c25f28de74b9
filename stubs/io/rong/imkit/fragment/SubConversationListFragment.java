// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.SubConversationListFragment (no registry serves the
// SDK).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The stored conversations of one type, newest first, each row made and filled by the conversation
 * provider registered for its type (RongIM.registerConversationTemplate); a tap opens the conversation.
 * The type comes from the host activity's intent data, rong://&lt;package&gt;/subconversationlist?type=,
 * all types when it names none. The list follows the store.
 */
public class SubConversationListFragment extends Fragment {

    private final List<Conversation> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            showConversations();
        }
    };

    private Conversation.ConversationType[] types = new Conversation.ConversationType[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null && data.getQueryParameter("type") != null) {
            types = new Conversation.ConversationType[]{
                    Conversation.ConversationType.valueOf(data.getQueryParameter("type").toUpperCase(Locale.US))};
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), conversation.getTargetId(), null);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreObserver(storeObserver);
        showConversations();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreObserver(storeObserver);
        super.onPause();
    }

    private void showConversations() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> stored) {
                conversations.clear();
                conversations.addAll(stored);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Conversation conversation = conversations.get(position);
            IContainerItemProvider.ConversationProvider provider = RongIM.getInstance()
                    .getConversationTemplate(conversation.getConversationType().name().toLowerCase(Locale.US));
            View view = provider.newView(parent.getContext(), parent);
            provider.bindView(view, position, new UIConversation(conversation, conversation.getTargetId()));
            return view;
        }
    }
}
