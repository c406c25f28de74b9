/*
 * Shows the current user's messages in a pull-to-refresh list that loads pages from the server,
 * and lets the user open, mark, delete or clear them. onCreate builds the adapter and refresh
 * header, requests page 1, then attaches listeners. Each server reply edits the shared messages
 * list and calls updateView, which hands the list to the adapter and switches between the list and
 * the empty layout. currentPage is shared by the refresh listener, which resets or advances it,
 * and the load callback, which steps it back on failure. Tapping a message opens a screen chosen
 * by its msgType and reports it as read; a long press opens a full-screen popup for toggling read
 * state or deleting.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.refresh.LoadingLayout;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.home.adapter.MessageAdapter;
import com.landatro.tiantanmrb.home.vo.Message;
import com.landatro.tiantanmrb.home.vo.MessageInfo;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.device.DeviceUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    /**
     * Static, so the last pull-down time belongs to the class rather than to one activity
     * instance; it is set on each pull from start and written into the header label.
     */
    private static String lastUpdateTime = "";
    /**
     * Holds every page loaded so far, in reply order. A page 1 reply replaces it and later pages
     * append. Delete and clear edit it before updateView hands it to the adapter.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private TitleBarView titleBar;
    private PullToRefreshListView messageList;
    private MessageAdapter adapter;
    /**
     * Last parsed page reply; only its content list is read.
     */
    private Message message;
    private LoadingLayout loadingLayout;
    private String userId;
    private RelativeLayout emptyLayout;
    private LinearLayout rootLayout;
    /**
     * Page number of the latest list request, starting at 1. Pull-down resets it to 1, pull-up
     * increments it before requesting, and a failed load may decrement it back.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls use views assigned in initViews2, so they come after super.onCreate. initMessageList
        // runs first because it creates the adapter and loadingLayout that the listeners use.
        initMessageList();
        bindListeners();
    }

    @Override
    public void initViews2() {
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        messageList = (PullToRefreshListView) findViewById(R.id.message_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_msg);

    }

    /**
     * Reads the current user id before loadMessages, because that request puts userId into its
     * URL.
     */
    private void initMessageList() {
        // 标题
        setupTitleBar();


        // 消息列表
        adapter = new MessageAdapter(this);
        messageList.setAdapter(adapter);
        // 顶部更新
        messageList.setMode(PullToRefreshBase.Mode.BOTH);
        setupRefreshHeader();

        userId = MainApplication.getCurrentUserId();
        // The refresh and clear handlers also pass an empty pid.
        final String pid = "";

        loadMessages(pid, currentPage);


    }

    /**
     * 设置各控件的监听
     */
    private void bindListeners() {

        // 返回
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 清空列表
        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear request is sent only after the user confirms. The negative button has
                // a null listener, so it only closes the dialog.
                new AlertDialog.Builder(MessageActivity.this).setTitle("清空列表").setMessage("是否确定删除当前列表所有消息？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pid = "";
                        clearMessages(pid);
                    }
                }).setNegativeButton("取消", null).show();
            }
        });

        //点击消息事件
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list count any header views added by the refresh wrapper, so
                // that count is subtracted. For example, with one header, tapping the first
                // message gives position 1 and adapter index 0.
                int headerViewsCount = ((ListView) messageList.getRefreshableView()).getHeaderViewsCount();//获取headerview的数量

                final MessageInfo messageInfo = (MessageInfo) adapter.getItem(position - headerViewsCount);
                final String msgId = messageInfo.getMsgId();


                final Integer msgType = messageInfo.getMsgType();
                // Types 0, 1 and 5 each open a different screen and then send a read-state
                // request. Any other type does nothing, and is not marked read either.
                switch (msgType) {
                    case 0: {
                        // For type 0, extraValue is a URL shown in HtmlActivity with urlType 6.
                        String url = messageInfo.getExtraValue();

                        //这里开启h5浏览vo中所包含的url
                        Intent intent = new Intent(MessageActivity.this, HtmlActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("urlType", 6);
                        // Started for a result, so onActivityResult runs when this screen returns.
                        startActivityForResult(intent, 4121);

                        // The read-state request is sent as soon as the screen starts. The local
                        // item becomes read, and the row is redrawn, only in onEntry.
                        final int isRead = 1;
                        String setReadstateUrl = ApiUrls.buildGetUrl("/app/message/set_read_state", new String[]{
                                "msgId", "isRead"

                        }, new String[]{msgId, String.valueOf(isRead)});

                        HttpHelper.getWithLog(setReadstateUrl, new JsonTokenResponseHandler("utf-8") {
                            @Override
                            public void onEntry(BaseEntry baseEntry) {

                                messageInfo.setIsRead(isRead);
                                adapter.notifyDataSetChanged();

                            }
                        });

                        break;
                    }
                    case 1: {

                        // For type 1, extraValue holds a DocIndex as JSON. It is parsed and passed
                        // as a one-item list with enterflag 0.
                        Intent intent = new Intent(MessageActivity.this, DiagnoseReportScanActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("enterflag", 0);
                        String extraVal = messageInfo.getExtraValue();
                        Logger.d("=====extraVal : " + extraVal);
                        DocIndex docIndex = JSON.parseObject(extraVal, DocIndex.class);
                        // A missing resourceFlag is set to 1 before the index is passed on.
                        if (docIndex.getResourceFlag() == null) {
                            docIndex.setResourceFlag(1);

                        }
                        ArrayList<DocIndex> docIndices = new ArrayList<>();
                        docIndices.add(docIndex);
                        bundle.putSerializable("docIndexes", docIndices);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 4121);
                        //设置已读
                        final int isRead = 1;
                        String setReadstateUrl = ApiUrls.buildGetUrl("/app/message/set_read_state", new String[]{
                                "msgId", "isRead"

                        }, new String[]{msgId, String.valueOf(isRead)});

                        HttpHelper.getWithLog(setReadstateUrl, new JsonTokenResponseHandler("utf-8") {
                            @Override
                            public void onEntry(BaseEntry baseEntry) {

                                messageInfo.setIsRead(1);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;

                    }
                    case 5: {
                        // For type 5, only the msgId is passed, with enterflag 3. The screen is
                        // started without a result, so onActivityResult does not run when it
                        // returns.
                        Intent intent = new Intent(MessageActivity.this, DiagnoseReportScanActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("enterflag", 3);
                        bundle.putString("msgId", msgId);

                        intent.putExtras(bundle);
                        startActivity(intent);
                        //设置已读
                        final int isRead = 1;
                        String setReadstateUrl = ApiUrls.buildGetUrl("/app/message/set_read_state", new String[]{
                                "msgId", "isRead"

                        }, new String[]{msgId, String.valueOf(isRead)});
                        HttpHelper.getWithLog(setReadstateUrl, new JsonTokenResponseHandler("utf-8") {
                            @Override
                            public void onEntry(BaseEntry baseEntry) {
                                messageInfo.setIsRead(1);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        break;
                    }
                    default:
                        break;

                }
            }
        });


        // 长按显示菜单
        ((ListView) messageList.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                int headerViewsCount = ((ListView) messageList.getRefreshableView()).getHeaderViewsCount();

                // The list position includes the header views, so their count is subtracted to get the
                // adapter index. This index is captured here and later used by the popup to delete
                // the item.
                showPopupMenu(position - headerViewsCount);


                return true;
            }
        });
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty network type name is treated as having no connection.
                String type = NetworkUtils.getNetworkTypeName(MessageActivity.this);
                final String pid = "";
                PullToRefreshBase.Mode refreshMode = refreshView.getCurrentMode();
                if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 下拉事件
                    lastUpdateTime = DateUtil.currentDateTime();
                    loadingLayout.setLastUpdatedLabel("最后更新: " + lastUpdateTime);
                    currentPage = 1;
                    loadMessages(pid, currentPage);
                } else if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // 上拉事件
                    if (TextUtils.isEmpty(type)) {
                        CommonUtils.showToastRes(R.string.tip_no_internet);
                    } else {
                        // The page is advanced before the request is sent. loadMessages steps it
                        // back if that page fails and no newer page was requested meanwhile.
                        currentPage++;
                        loadMessages(pid, currentPage);
                    }
                }
                // With no network the indicator is stopped here for both directions, because a
                // pull-up then sends no request whose callback could stop it.
                if (TextUtils.isEmpty(type)) {
                    messageList.onRefreshComplete();
                }
            }

        });


    }

    /**
     * 加载列表
     */
    private void loadMessages(String pid, final int currentPage) {
        // The currentPage parameter shadows the field. This lets the failure callback compare the
        // page it asked for with the field's value at that moment.
        String url = ApiUrls.buildGetUrl("/app/message/p_list##1.0.5##", new String[]{"userId", "pid", "currentPage"}, new String[]{userId, pid, String.valueOf(currentPage)});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(final BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // data is parsed as a Message; its content is this page's items.
                message = JSON.parseObject(data, Message.class);
                List<MessageInfo> content = message.getContent();

                // Page 1 replaces the list, for example after a pull-down. Higher pages append to
                // it, so pages 1 and 2 with 10 items each leave 20 items.
                if (currentPage == 1) {
                    messages.clear();
                }
                messages.addAll(content);
                updateView();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                // Example: a pull-up raises the field from 2 to 3 and requests page 3. If that
                // fails while the field is still 3, it goes back to 2, so the next pull-up asks
                // for page 3 again. A failed page 1 leaves the field at 1.
                messageList.onRefreshComplete();
                if (currentPage > 1 && MessageActivity.this.currentPage == currentPage) {
                    MessageActivity.this.currentPage--;
                }
            }
        });


    }

    /**
     * 更新消息界面
     */
    private void updateView() {
        // The field list is handed over on every call, so each change to messages goes through
        // here before it shows.
        adapter.setMessages(messages);
        messageList.onRefreshComplete();
        // An empty list hides the list view, shows the empty layout and makes the right button
        // unclickable. A non-empty list reverses all three.
        if (messages == null || messages.size() == 0) {
            messageList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            titleBar.getBtnRight().setClickable(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            titleBar.getBtnRight().setClickable(true);

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Results 4128 and 4129 only redraw the adapter
        // from the current items, with no reload, and any other code does nothing.
        switch (resultCode) {
            case 4128:
                adapter.notifyDataSetChanged();
                break;
            case 4129:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    /**
     * 长按显示菜单
     */
    private void showPopupMenu(final int position) {
        Vibrator vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(50);//震动一下

        // 显示选择窗口
        final MessageInfo messageInfo = (MessageInfo) adapter.getItem(position);
        int isRead = messageInfo.getIsRead();
        int msgType = messageInfo.getMsgType();

        final PopupWindow mPopupWindow;
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_view, null);
        view.findViewById(R.id.ll_top).setVisibility(View.GONE);//隐藏顶部

        TextView tv_mark = (TextView) view.findViewById(R.id.tv_mark);
        // The menu label offers the opposite of the item's current read state.
        if (isRead == 1) {
            tv_mark.setText("标记为未读");
        } else {
            tv_mark.setText("标记为已读");
        }


        int screenWidth = DeviceUtils.getScreenWidth(this);
        int screenHeight = DeviceUtils.getScreenHeight(this);
        // Sized to the full screen and focusable, so the popup takes touches until it is
        // dismissed.
        mPopupWindow = new PopupWindow(view, screenWidth, screenHeight, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        mPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);


        // 点击空白处关闭
        if (Build.VERSION.SDK_INT >= 19) {
            view.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mPopupWindow.dismiss();
                    return false;
                }
            });
        }
        //标记已读/未读
        view.findViewById(R.id.ll_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String msgId = messageInfo.getMsgId();
                // The new state is read when the option is clicked, not when the popup opened: 1
                // becomes 0, and any other value becomes 1.
                int isRead = messageInfo.getIsRead() == 1 ? 0 : 1;

                final int read = isRead;
                String setReadstateUrl = ApiUrls.buildGetUrl("/app/message/set_read_state", new String[]{
                        "msgId", "isRead"

                }, new String[]{msgId, String.valueOf(isRead)});

                // The popup stays open until the server replies; onEntry then updates the item,
                // redraws the list and dismisses the popup.
                HttpHelper.getWithLog(setReadstateUrl, new JsonTokenResponseHandler("utf-8") {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        messageInfo.setIsRead(read);
                        adapter.notifyDataSetChanged();
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
        //删除消息
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msgId = messageInfo.getMsgId();
                final Integer msgType = messageInfo.getMsgType();
                // Only types 0, 1 and 5 send a delete; for any other type the popup just closes.
                // The popup is dismissed at once, without waiting for the delete reply.
                switch (msgType) {
                    case 0:
                        deleteMessage(msgId, position);
                        break;
                    case 1:
                        deleteMessage(msgId, position);
                        break;
                    case 5:
                        deleteMessage(msgId, position);
                        break;
                    default:
                        break;

                }
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 删除单个消息
     */
    private void deleteMessage(final String msgId, final int position) {
        // Deletes the message on the server first; the local list changes only in onEntry.
        String url = ApiUrls.buildGetUrl("/app/message/single_delete", new String[]{"msgId"}, new String[]{msgId});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(final BaseEntry baseEntry) {
                CommonUtils.showToast("删除成功");
                // The message is found by its id, since the list may have changed after the long
                // press. It is removed only after the server reports success.
                for (int i = 0; i < messages.size(); i++) {
                    if (TextUtils.equals(msgId, messages.get(i).getMsgId())) {
                        messages.remove(i);
                        // The loop stops after the first match, so only one entry with that id is
                        // removed.
                        break;
                    }
                }

                // If that was the last message, updateView switches to the empty layout.
                updateView();

            }
        });

    }

    /**
     * 清空列表
     */
    private void clearMessages(String pid) {
        // Asks the server to clear the user's messages for pid. The local list is emptied only in
        // onEntry, and updateView then shows the empty layout.
        String url = ApiUrls.buildGetUrl("/app/message/clear", new String[]{"userId", "pid"}, new String[]{userId, pid});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(final BaseEntry baseEntry) {
                CommonUtils.showToast("删除成功");
                messages.clear();

                updateView();

            }
        });

    }

    private void setupTitleBar() {
        titleBar.setTitleText("消息");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.drawable.button_msg_delete);
        // The right button is the clear action and starts unclickable. updateView later sets its
        // clickable state from the list size.
        titleBar.getBtnRight().setClickable(false);
    }


    private void setupRefreshHeader() {
        // Keeps the pull-down loading layout so onRefresh can update its last-updated label; until
        // the first pull it reads "无".
        loadingLayout = messageList.getLoadingLayoutProxy(true, false);
        loadingLayout.setLastUpdatedLabel("最后更新: 无");
    }

}
