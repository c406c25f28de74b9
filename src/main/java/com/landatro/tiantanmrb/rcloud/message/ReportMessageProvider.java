/*
 * Renders ReportMessage items as a card bubble that shows the report type, class and name from the
 * message's JSON content, styled for the sending or the receiving side. The provider is also the
 * click listener for the card's operate area. Binding stores the message in that view's tag, and
 * onClick reads it back, writes launch parameters to shared preferences and opens the React Native
 * activity.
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

/**
 * 病历消息
 */
@ProviderTag(
        messageContent = ReportMessage.class,showReadState = false,showPortrait = true
)
public class ReportMessageProvider extends IContainerItemProvider.MessageProvider<ReportMessage> implements View.OnClickListener {


    /**
     * Caches the card's subviews so that binding does not repeat findViewById; newView stores it
     * in the view tag.
     */
    private static class ReportViewHolder{
        LinearLayout rootLayout;
        LinearLayout operateLayout;
        TextView reportTypeView;
        TextView classNameView;
        TextView reportNameView;
        View dividerView;
        ImageView arrowView;
    }
    @Override
    public void bindView(View v, int position, ReportMessage data, UIMessage message) {
        bindReportMessage(v,position,data,message);

    }

    @Override
    public Spannable getContentSummary(ReportMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, ReportMessage data, UIMessage message) {
        handleItemClick(view, position, data, message);
    }

    @Override
    public void onItemLongClick(View view, int position, ReportMessage data, UIMessage message) {
        handleItemLongClick(view, position, data, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so inflate does not apply the layout params from the layout
        // file's root.
        View view= LayoutInflater.from(context).inflate(R.layout.item_imkit_report_message,null);
        ReportViewHolder holder=new ReportViewHolder();
        holder.rootLayout=(LinearLayout)view.findViewById(R.id.ll_rootView);
        holder.operateLayout=(LinearLayout) view.findViewById(R.id.ll_operate);
        holder.reportTypeView=(TextView)view.findViewById(R.id.tv_reportType);
        holder.classNameView=(TextView)view.findViewById(R.id.tv_className);
        holder.reportNameView=(TextView)view.findViewById(R.id.tv_reportName);
        holder.dividerView=view.findViewById(R.id.dividedLine);
        holder.arrowView=(ImageView)view.findViewById(R.id.iv_arrow);
        view.setTag(holder);
        return view;
    }

    public void bindReportMessage(View v, int position, ReportMessage data, UIMessage message) {
        ReportViewHolder holder=(ReportViewHolder) v.getTag();
        // Outgoing messages get the right bubble with light text; incoming ones get the left
        // bubble with dark text. Both branches set every colour and the arrow, so a recycled view
        // never keeps the other side's style.
        if (message.getMessageDirection() ==Message.MessageDirection.SEND) {
            holder.rootLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.reportTypeView.setTextColor(Color.WHITE);
            holder.classNameView.setTextColor(Color.parseColor("#D1D7E3"));
            holder.reportNameView.setTextColor(Color.parseColor("#D1D7E3"));
            holder.dividerView.setBackgroundColor(Color.parseColor("#7D89A0"));
            holder.arrowView.setImageResource(R.mipmap.arrow_right4);
        }else{
            holder.rootLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            holder.reportTypeView.setTextColor(Color.parseColor("#333333"));
            holder.classNameView.setTextColor(Color.parseColor("#999999"));
            holder.reportNameView.setTextColor(Color.parseColor("#999999"));
            holder.dividerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            holder.arrowView.setImageResource(R.mipmap.arrow_right3);
        }
        String content=data.getContent();
        // Content must be a JSON object with reportType, reportClass and reportName. A missing key
        // yields null, which leaves that TextView empty.
        JSONObject jsonObject= JSON.parseObject(content);
        String reportType=jsonObject.getString("reportType");
        String className=jsonObject.getString("reportClass");
        String reportName=jsonObject.getString("reportName");
        holder.reportTypeView.setText(reportType);
        holder.classNameView.setText(className);
        holder.reportNameView.setText(reportName);
        // The message goes into the tag because one provider instance listens for every row.
        // onClick recovers the clicked row's message from the view.
        holder.operateLayout.setTag(data);
        holder.operateLayout.setOnClickListener(this);

    }

    public Spannable buildSummary(ReportMessage data) {

        SpannableString spannable = new SpannableString(data.getContent());

        return spannable;
    }

    /**
     * Clicks on the whole item do nothing; only the operate area reacts, through onClick.
     */
    public void handleItemClick(View view, int position, ReportMessage data, UIMessage message) {

    }

    public void handleItemLongClick(View view, int position, ReportMessage data, UIMessage message) {
        super.onItemLongClick(view, position, data, message);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_operate:
                // Asks the activity manager to finish MyReactNativeActivity before a new one is
                // started.
                AppActivityManager.getInstance().finishActivity(MyReactNativeActivity.class);
                ReportMessage reportMessage= (ReportMessage) v.getTag();
                String content = reportMessage.getContent();
                // extraParam is a JSON string nested inside the content. It is parsed a second
                // time so that sourceModule "2" can be added; e.g. {"a":1} gains
                // "sourceModule":"2".
                String extraParam = JSON.parseObject(content).getString("extraParam");
                JSONObject jsonObject = JSON.parseObject(extraParam);
                String sourceModule = "2";
                jsonObject.put("sourceModule",sourceModule);
                // Both keys are written before the activity starts. The medical record plugin
                // writes the same keys with sourceModule "3".
                SharedPreferencesUtils.putString(MainApplication.getAppContext(),"RNModuleEnter","Consult_MrScan");
                SharedPreferencesUtils.putString(MainApplication.getAppContext(),"consult_message_to_rn", jsonObject.toJSONString());
                // Started from MainApplication.currentActivity rather than from the clicked view's
                // context.
                Intent intent = new Intent(MainApplication.currentActivity, MyReactNativeActivity.class);
                MainApplication.currentActivity.startActivity(intent);
        }
    }
}
