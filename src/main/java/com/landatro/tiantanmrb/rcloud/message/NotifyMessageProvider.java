/*
 * Renders NotifyMessage items in the chat list as a bare TextView that is created hidden and stays
 * hidden, so these messages take no visible space. The ProviderTag registers the provider as
 * centred, with no portrait and no read state. The list summary is the raw content string. Clicks
 * do nothing, and long clicks fall back to the base provider's behaviour.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(
        messageContent = NotifyMessage.class,
        showPortrait = false,
        centerInHorizontal = true,
        showReadState = false
)
public class NotifyMessageProvider extends IContainerItemProvider.MessageProvider<NotifyMessage> {

    /**
     * Holder kept in the view's tag; newView fills only contentView.
     */
    private static class NotifyViewHolder{
        TextView contentView;
        TextView extraView;
    }
    @Override
    public void bindView(View v, int position, NotifyMessage data, UIMessage message) {
        bindNotifyMessage(v, position, data, message);
    }

    @Override
    public Spannable getContentSummary(NotifyMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, NotifyMessage data, UIMessage message) {
        handleItemClick(view, position, data, message);
    }

    @Override
    public void onItemLongClick(View view, int position, NotifyMessage data, UIMessage message) {
        handleItemLongClick(view, position, data, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view=new TextView(context);
        // Hidden from creation, and bindNotifyMessage never makes it visible.
        view.setVisibility(View.GONE);
        NotifyViewHolder holder=new NotifyViewHolder();
        holder.contentView=view;
        view.setTag(holder);
        return view;
    }

    /**
     * The content must be JSON. Its type field is set as the text, though the view is GONE both
     * before and after.
     */
    public void bindNotifyMessage(View v, int position, NotifyMessage data, UIMessage message) {
        NotifyViewHolder holder= (NotifyViewHolder) v.getTag();
        holder.contentView.setVisibility(View.GONE);

        String content=data.getContent();
        JSONObject jsonObject=JSON.parseObject(content);

        String text=jsonObject.getString("type");
        holder.contentView.setText(text);
        holder.contentView.setVisibility(View.GONE);
    }

    public Spannable buildSummary(NotifyMessage data) {

        SpannableString spannable = new SpannableString(data.getContent());

        return spannable;
    }

    public void handleItemClick(View view, int position, NotifyMessage data, UIMessage message) {

    }

    /**
     * Calls the superclass directly, so the library's default long-click handling is kept.
     */
    public void handleItemLongClick(View view, int position, NotifyMessage data, UIMessage message) {
        super.onItemLongClick(view, position, data, message);
    }

}
