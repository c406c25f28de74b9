/*
 * Loads remote history through the app's own consult-history endpoint instead of the chat
 * library's default. Each returned record becomes a library Message, and the page is handed back
 * through the callback. The hospital and bill that identify the consult come from the hosting
 * ConversationActivity. Records of unsupported types are dropped, and the list is reversed before
 * it is delivered.
 */
package com.landatro.tiantanmrb.rcloud.fragment;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.model.HistoryMessage;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;

import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话
 */

public class ConversationFragment extends io.rong.imkit.fragment.ConversationFragment{
    private String consultType="1";

    @Override
    public void getRemoteHistoryMessages(Conversation.ConversationType conversationType, String targetId, long dateTime, int count, IHistoryDataResultCallback<List<Message>> callback) {
        // Precondition: the fragment must be hosted by ConversationActivity, or this cast throws
        // ClassCastException.
        ConversationActivity activity= (ConversationActivity) getActivity();
        MyConsult myConsult=activity.getConsult();
        // Without a consult, no request is made and the callback is never invoked.
        if(myConsult!=null){
            String timestamp="";
            // A dateTime of 0 sends messageTime as an empty string; any other value, e.g. 12345,
            // is sent as the text "12345".
            if(dateTime!=0){
                timestamp=String.valueOf(dateTime);
            }
            String hospitalNo=myConsult.getHospitalNo();
            String objectId=myConsult.getConsultBillId();
            // Names and values are parallel arrays matched by position, so count becomes
            // messageSize and the bill id becomes objectId. serviceCode is a fixed value.
            HttpHelper.getWithLog(ApiUrls.buildSecondaryGetUrl("/consult/physician/selectapphistorymsgs##1.1.0##",
                    new String[]{"hospitalNo", "serviceCode", "messageSize", "objectId", "messageTime"},
                    new String[]{hospitalNo,"10011",String.valueOf(count),objectId,timestamp}
                    ), new JsonTokenResponseHandler(AppConstants.UTF8) {
                @Override
                public void onEntry(BaseEntry entry) {

                    List<Message> list=new ArrayList<>();
                    Message message;
                    String jsonData=entry.getData();
                    //转成json数组
                    JSONArray jb= JSON.parseArray(jsonData);
                    //转为历史消息对象
                    List<HistoryMessage> historyMessageList = jb==null ? null : JSON.parseArray(jb.toJSONString(), HistoryMessage.class);
                    // A null data field or an empty array is reported through onError, not as an
                    // empty list.
                    if(historyMessageList!=null&&historyMessageList.size()>0){

                        for(int i=0;i<historyMessageList.size();i++){
                            MessageContent content = null;
                            HistoryMessage historyMessage=historyMessageList.get(i);
                            String objectName=historyMessage.getObjectName();
                            String objectValue=historyMessage.getContent();
                            // objectName picks the content class. Voice and image-text records,
                            // and any name not listed, leave content null and are skipped below.
                            switch(objectName){
                                case "RC:TxtMsg":
                                    content = new TextMessage(objectValue.getBytes());
                                    break;
                                case "RC:VcMsg":
                                    break;
                                case "RC:ImgTextMsg":
                                    break;
                                case "RC:ImgMsg":
                                    // Image records carry JSON whose imageUri is passed as both
                                    // URIs, with the full-image flag set.
                                    JSONObject imgMessageJson = JSON.parseObject(objectValue);
                                    String imageUri = imgMessageJson.getString("imageUri");
                                    content= ImageMessage.obtain(Uri.parse(imageUri), Uri.parse(imageUri), true);
                                    break;
                                case "Mocire:TipsMsg":
                                    content = new TipsMessage(objectValue.getBytes());
                                    break;
                                case "Mocire:VisitMsg":
                                    content = new VisitMessage(objectValue.getBytes());
                                    break;
                                case "Mocire:ReportMsg":
                                    content = new ReportMessage(objectValue.getBytes());
                                    break;
                            }
                            if(content!=null){
                                // The PRIVATE type given to obtain is replaced by the real
                                // conversationType on the next line.
                                message=Message.obtain(targetId,Conversation.ConversationType.PRIVATE,content);
                                message.setConversationType(conversationType);
                                message.setTargetId(targetId);
                                // The id is the record's index in this response, counting skipped
                                // records too, so ids can have gaps.
                                message.setMessageId(i);
                                // A record addressed to the conversation's target was sent by the
                                // local user, so it is drawn as SEND; any other record is drawn as
                                // RECEIVE.
                                if(targetId.equals(historyMessage.getToUserId())){
                                    message.setMessageDirection(Message.MessageDirection.SEND);
                                }else{
                                    message.setMessageDirection(Message.MessageDirection.RECEIVE);
                                }
                                message.setSenderUserId(historyMessage.getFromUserId());
                                // msgTimestamp must be a numeric string, or Long.valueOf throws
                                // NumberFormatException. The same value fills both the received
                                // and the sent time.
                                message.setReceivedTime(Long.valueOf(historyMessage.getMsgTimestamp()));
                                message.setSentTime(Long.valueOf(historyMessage.getMsgTimestamp()));
                                message.setObjectName(historyMessage.getObjectName());
                                message.setContent(content);
                                message.setExtra("");
                                message.setUId(historyMessage.getMsgUid());
                                list.add(message);
                            }
                        }
                        // Records [A, B, C] from the server reach the callback as [C, B, A].
                        Collections.reverse(list);
                        callback.onResult(list);
                    }else{
                        callback.onError();
                    }
                }
            });
        }

    }

}
