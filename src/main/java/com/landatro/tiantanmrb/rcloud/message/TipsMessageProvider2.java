/*
 * Renders TipsMessage items as centred tip lines from the message's JSON content, optionally
 * followed by an underlined action link. Binding stores the message on the link view. The provider
 * is the link's click listener: it reads the message's extraParam and opens ConsultVoteActivity
 * for a result from the current activity.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.rcloud.activity.ConsultVoteActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 提示标签消息类型
 */
@ProviderTag(
        messageContent = TipsMessage.class,
        showPortrait = false,
        centerInHorizontal = true,
        showReadState = false
)
public class TipsMessageProvider2 extends IContainerItemProvider.MessageProvider<TipsMessage> implements View.OnClickListener {


    /**
     * Holds the tip text view and the optional link view; newView finds both once and stores the
     * holder in the view tag.
     */
    private static class TipsViewHolder{
        TextView tipsView;
        TextView extrasView;
    }
    @Override
    public void bindView(View v, int position, TipsMessage data, UIMessage message) {
        bindTipsMessage(v,position,data,message);
    }

    @Override
    public Spannable getContentSummary(TipsMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, TipsMessage data, UIMessage message) {
        handleItemClick(view, position, data, message);
    }

    @Override
    public void onItemLongClick(View view, int position, TipsMessage data, UIMessage message) {
        handleItemLongClick(view, position, data, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_imkit_tips_message,null);
        TipsViewHolder holder=new TipsViewHolder();
        holder.tipsView=(TextView) view.findViewById(R.id.tv_tips);
        holder.extrasView=(TextView) view.findViewById(R.id.tv_extras);
        view.setTag(holder);
        return view;
    }

    public void bindTipsMessage(View v, int position, TipsMessage data, UIMessage message) {
        TipsViewHolder holder=(TipsViewHolder) v.getTag();

        String content=data.getContent();
        JSONObject jsonObject= JSON.parseObject(content);


        // When parsing yields null, neither view is changed.
        if(jsonObject!=null){
            String tipsText=jsonObject.getString("tips");
            holder.tipsView.setText(tipsText);
            String flag=jsonObject.getString("flag");
            // Only flag "1" shows the link. Any other value, or a missing flag, hides it, which
            // also clears a link left visible on a recycled view.
            if("1".equals(flag)){
                String extras=jsonObject.getString("extras");
                // The extras text is wrapped in u tags and rendered through Html.fromHtml to
                // underline it, so any markup inside extras is read as HTML too.
                holder.extrasView.setText(Html.fromHtml("<u>"+extras+"</u>"));
                holder.extrasView.setVisibility(View.VISIBLE);
                // Tag and listener are set only while the link is shown; onClick reads the message
                // back from this tag.
                holder.extrasView.setTag(data);
                holder.extrasView.setOnClickListener(this);
            }else{
                holder.extrasView.setVisibility(View.GONE);
            }

        }

    }

    public Spannable buildSummary(TipsMessage data) {

        SpannableString spannable = new SpannableString(data.getContent());

        return spannable;
    }

    public void handleItemClick(View view, int position, TipsMessage data, UIMessage message){

    }

    public void handleItemLongClick(View view, int position, TipsMessage data, UIMessage message) {
        super.onItemLongClick(view, position, data, message);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_extras:
                TipsMessage tipsMessage= (TipsMessage) v.getTag();
                String content =tipsMessage.getContent();
                String extraParam=JSON.parseObject(content).getString("extraParam");
                JSON.parseObject(extraParam);

                Intent intent2 = new Intent(MainApplication.currentActivity, ConsultVoteActivity.class);
                // extraParam is passed on unchanged as a string extra holding the raw JSON text.
                intent2.putExtra("extraParam", extraParam);
                // The result for request code 101 goes to MainApplication.currentActivity, the
                // activity that started ConsultVoteActivity.
                MainApplication.currentActivity.startActivityForResult(intent2,101);
                
                break;
        }
    }
}
