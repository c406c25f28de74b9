/*
 * Renders a custom chat message that carries visit information as a bubble in the RongCloud IM
 * message list, and opens a React Native page when its operate row is tapped. newView inflates the
 * layout and stores a ViewHolder as the view's tag. bindView then passes through fillView, which
 * reads that holder back, styles it by message direction and fills the texts from the JSON in the
 * message content. fillView also puts the message on the operate row as a tag and makes this
 * provider its click listener. onClick reads that tag, builds the parameters for the React Native
 * page, writes them to shared preferences and starts MyReactNativeActivity.
 */
package com.landatro.tiantanmrb.rcloud.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 就诊信息
 * */

@ProviderTag(messageContent = VisitMessage.class, showPortrait = true, showReadState = false)
public class VisitMessageProvider extends IContainerItemProvider.MessageProvider<VisitMessage> implements View.OnClickListener{

    /**
     * Only delegates to fillView, which expects a view built by newView.
     */
    @Override
    public void bindView(View v, int position, VisitMessage content, UIMessage message) {
        fillView(v,position,content,message);
    }



    /**
     * The summary comes from buildSummary, which wraps the raw content string, so the conversation
     * list shows the JSON text itself.
     */
    @Override
    public Spannable getContentSummary(VisitMessage data) {
        return buildSummary(data);
    }

    /**
     * Delegates to handleItemClick, which is empty, so tapping the bubble does nothing and only
     * the operate row reacts, through onClick.
     */
    @Override
    public void onItemClick(View view, int position, VisitMessage content, UIMessage message) {
        handleItemClick(view, position, content, message);
    }

    /**
     * Delegates to handleItemLongClick, which falls back to the inherited long-click behaviour.
     */
    @Override
    public void onItemLongClick(View view, int position, VisitMessage content, UIMessage message) {
        handleItemLongClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_imkit_visit_message, null);
        // The holder caches every child lookup once, so fillView does not search the view tree on
        // each bind.
        ViewHolder holder = new ViewHolder();

        holder.rootView = (LinearLayout) view.findViewById(R.id.ll_rootView);
        holder.operateView = (LinearLayout) view.findViewById(R.id.ll_operate);
        holder.visitTimeView = (TextView) view.findViewById(R.id.tv_visitTime);
        holder.visitTypeView = (TextView) view.findViewById(R.id.tv_visitType);
        holder.visitOfficeView = (TextView) view.findViewById(R.id.tv_visitOffice);
        holder.visitDiagnoseView = (TextView) view.findViewById(R.id.tv_visitDiagnose);
        holder.dividerView = (View)view.findViewById(R.id.dividedLine);
        holder.operateDesView = (TextView) view.findViewById(R.id.tv_operateDes);
        holder.arrowView = (ImageView) view.findViewById(R.id.iv_arrow);

        // This tag is required, because fillView casts v.getTag() straight to ViewHolder.
        view.setTag(holder);

        return view;
    }

    public void fillView(View v, int position, VisitMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Sent messages get the right-hand bubble with white main texts, and received ones get the
        // left-hand bubble with fixed darker colours. Both branches set every styled view, so a
        // recycled row never keeps the styling of the other direction.
        if(message.getMessageDirection() == Message.MessageDirection.SEND){
            holder.rootView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.visitTimeView.setTextColor(Color.WHITE);
            holder.visitTypeView.setTextColor(Color.WHITE);
            holder.visitOfficeView.setTextColor(Color.WHITE);
            holder.visitDiagnoseView.setTextColor(Color.parseColor("#DFE4ED"));
            holder.operateDesView.setTextColor(Color.parseColor("#D1D7E3"));
            holder.dividerView.setBackgroundColor(Color.parseColor("#7D89A0"));
            holder.arrowView.setImageResource(R.mipmap.arrow_right4);
        }else{
            holder.rootView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.visitTimeView.setTextColor(Color.parseColor("#333333"));
            holder.visitTypeView.setTextColor(Color.parseColor("#333333"));
            holder.visitOfficeView.setTextColor(Color.parseColor("#333333"));
            holder.visitDiagnoseView.setTextColor(Color.parseColor("#999999"));
            holder.operateDesView.setTextColor(Color.parseColor("#999999"));
            holder.dividerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            holder.arrowView.setImageResource(R.mipmap.arrow_right3);
        }

        // The content is a JSON string read by the keys visitTime, visitType, visitOffice,
        // diagnose and operateDes. If parsing yields null, the texts and click listener stay as
        // they were on this view.
        String visitInfo = content.getContent();
        JSONObject visitVo = JSON.parseObject(visitInfo);
        if(visitVo != null){
            holder.visitTimeView.setText(visitVo.getString("visitTime"));
            holder.visitTypeView.setText(visitVo.getString("visitType"));
            holder.visitOfficeView.setText(visitVo.getString("visitOffice"));
            holder.visitDiagnoseView.setText(visitVo.getString("diagnose"));
            holder.operateDesView.setText(visitVo.getString("operateDes"));

            // A single listener serves every row, so the tag is how onClick learns which message's
            // operate row was tapped.
            holder.operateView.setTag(content);
            holder.operateView.setOnClickListener(this);
        }
    }

    /**
     * Holds the children of one inflated item. It is created in newView and read back in fillView
     * through the view tag.
     */
    private static class ViewHolder {
        LinearLayout rootView;
         LinearLayout operateView;
         TextView visitTimeView;
         TextView visitTypeView;
         TextView visitOfficeView;
         TextView visitDiagnoseView;
         TextView operateDesView;
         View dividerView;
         ImageView arrowView;
    }

    /**
     * Wraps the message content unchanged, with no parsing or shortening.
     */
    public Spannable buildSummary(VisitMessage data) {
        return new SpannableString(data.getContent());
    }

    public void handleItemClick(View view, int position, VisitMessage content, UIMessage message) {

    }

    /**
     * Calls the superclass implementation directly, so long-press keeps the default item
     * behaviour.
     */
    public void handleItemLongClick(View view, int position, VisitMessage content, UIMessage message) {
        super.onItemLongClick(view, position, content, message);
    }


    @Override
    public void onClick(View v) {
        // Only the operate row is handled, and any other id falls through without action.
        switch (v.getId()){
            case R.id.ll_operate:
                // Asks the app's activity manager to finish MyReactNativeActivity before a new
                // instance is started below.
                AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
                VisitMessage vo = (VisitMessage) v.getTag();
                String visitInfo = vo.getContent();
                JSONObject visitVo = JSON.parseObject(visitInfo);
                String extraParam = visitVo.getString("extraParam");
                // extraParam is a JSON string nested inside the content. When it parses to null,
                // an empty object is used, so sourceModule is still sent. For example, an
                // extraParam of {"id":"7"} becomes {"id":"7","sourceModule":"2"}.
                JSONObject extraVo = JSON.parseObject(extraParam);
                if (extraVo == null) {
                    extraVo = new JSONObject();
                }
                extraVo.put("sourceModule", "2");
                // hand the target module and its parameters over to the React Native page
                SharedPreferencesUtils.putString(MainApplication.getAppContext(),"RNModuleEnter", "Consult_MrScan");
                SharedPreferencesUtils.putString(MainApplication.getAppContext(),"consult_message_to_rn", extraVo.toJSONString());
                // The intent is built from MainApplication.currentActivity rather than from the
                // clicked view's context, and the same activity starts it.
                Intent intentTJRH = new Intent(MainApplication.currentActivity, MyReactNativeActivity.class);
                MainApplication.currentActivity.startActivity(intentTJRH);
                break;
            default:
                break;
        }
    }
}
