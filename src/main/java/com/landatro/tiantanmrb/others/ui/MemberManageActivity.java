/*
 * Lists the current user's members from the local cache and opens AmendMemberInfoActivity for a
 * tapped member. A footer row adds members, and a selection mode lets the user pick several
 * members to delete. The title bar's right icon enters selection mode, in which the adapter
 * reports checks into selectedMembers; the right text cancels it. The delete button asks for
 * confirmation, then a JSON POST removes the chosen patients on the server. After that reply the
 * list is trimmed, written back to the cache, and an EventMessage of type 0 is posted. Incoming
 * type-0 messages that report success reload the list from the cache.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.others.adapter.AttentionAdapter;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理界面
 */

public class MemberManageActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private ListView listView;
    private View footerView;
    private AttentionAdapter adapter;
    private ArrayList<Attention> attentionList;
    private TextView deleteButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();
        super.onCreate(savedInstanceState);
        ApiUrls.requestDeviceCheck();
        // showMemberList creates the adapter that bindListeners hooks a delete-choice listener
        // onto, so these two calls must keep this order.
        showMemberList();
        bindListeners();
        EventBus.getDefault().register(this);
    }

    /**
     * 主界面重新加载了成员列表（添加、删除成员后）：显示新的列表
     */
    @Subscribe
    public void onMessageEvent(EventMessage event) {
        // Refreshes in normal, non-selection mode and recomputes the footer. Example: a list
        // exactly maxMemberCount long passes size < maxMemberCount + 1 and shows the footer; one
        // more entry hides it.
        if (event.getType() == 0 && event.isSuccess()) {
            attentionList = CacheUtils.loadAttentionList(this);
            adapter.updateAttentions(attentionList, false);
            footerView.setVisibility(attentionList.size() < StoragePaths.maxMemberCount + 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no member-list event reaches the screen while it
        // is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_manage;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        // Inflated without a parent because it is not part of the activity layout; showMemberList
        // hands it to the ListView as a footer row.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_add_member, null);
        deleteButton = (TextView) findViewById(R.id.tv_deleteMember);
    }

    private void showMemberList() {
        titleBar.setTitleText(R.string.memberManage);
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.drawable.vector_delete_24);

        attentionList = CacheUtils.loadAttentionList(this);
        adapter = new AttentionAdapter(this);
        //列表底部添加View
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.updateAttentions(attentionList, false);

        // A null cached list counts as room for more members and shows the footer.
        if (attentionList == null || attentionList.size() < StoragePaths.maxMemberCount + 1) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);

        deleteButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attention attention = (Attention) adapter.getItem(position);
                // Taps are ignored for a missing item, an item in edit state, or while selection
                // mode shows the delete button, so choosing members to delete cannot also open the
                // editor.
                if (attention == null || attention.isEdit() || deleteButton.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The tapped member travels as a Serializable extra; request code 0x2017 ties the
                // answer to onActivityResult.
                Intent intent = new Intent(MemberManageActivity.this, AmendMemberInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("attention", attention);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x2017);
            }
        });

        adapter.setOnDeleteChooseListener(new AttentionAdapter.OnDeleteChooseListener() {
            @Override
            public void onChecked(Attention attention) {
                // selectedMembers collects the checked members in check order until cancel or a
                // successful delete clears it.
                selectedMembers.add(attention);
            }

            @Override
            public void onUnchecked(Attention attention) {
                selectedMembers.remove(attention);
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so this screen learns of the new member only
                // through an EventMessage handled in onMessageEvent.
                Intent intent = new Intent(MemberManageActivity.this, AddMemberActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                // Enters selection mode: the adapter gets true, the delete icon is hidden, the
                // title text offers cancel, and the footer is hidden so no member can be added
                // meanwhile.
                adapter.updateAttentions(attentionList, true);
                titleBar.getBtnRight().setVisibility(View.INVISIBLE);
                titleBar.setRightText("取消");

                deleteButton.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                break;

            case R.id.title_tv_right:
                // Cancel drops every choice and restores the normal list and the delete icon, plus
                // the footer if there is room.
                selectedMembers.clear();

                deleteButton.setVisibility(View.GONE);
                adapter.updateAttentions(attentionList, false);

                titleBar.getRightText().setVisibility(View.INVISIBLE);
                titleBar.setBtnRight(R.drawable.vector_delete_24);
                if (attentionList.size() < StoragePaths.maxMemberCount + 1) {
                    footerView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_deleteMember:
                // An empty selection only shows a toast; the dialog and the request are reached
                // only with at least one member chosen.
                if (selectedMembers == null || selectedMembers.size() <= 0) {
                    CommonUtils.showToast("请选择要删除的成员");
                    return;
                } else {
                    showDeleteDialog();
                }
                break;
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(MemberManageActivity.this)
                .setMessage("删除成员后不能再查看该成员的病历，\r\n确定要删除吗？")
                .setNegativeButton(R.string.dialog_navigative_txt, null)
                .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; the negative one has no listener and
                        // just closes the dialog.
                        deleteSelectedMembers();
                    }
                }).show();
    }

    /**
     * Members checked in selection mode. It is initialized at declaration, so it exists before
     * bindListeners connects the adapter to it.
     */
    List<Attention> selectedMembers = new ArrayList<>();

    private void deleteSelectedMembers() {
        // The request body is a JSON object holding userId and a pids array with one pid per
        // selected member, sent as UTF-8 JSON.
        String userId = MainApplication.getCurrentUserId();
        JSONObject jo = new JSONObject();
        JSONArray pids = new JSONArray();
        for (Attention attention : selectedMembers) {
            pids.add(attention.getPid());
        }
        jo.put("userId", userId);
        jo.put("pids", pids);

        StringEntity entity = new StringEntity(jo.toString(), AppConstants.UTF8);
        String url = ApiUrls.buildGetUrl("/app/patient/delete##1.2.0##", new String[0], new String[0]);
        HttpHelper.postEntity(this, url, entity, ContentType.APPLICATION_JSON.toString(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {
                    @Override
                    public void onEntry(BaseEntry entry) {
                        // The local list and cache change only in this callback, once the server
                        // returns an entry. Each selected member is removed by equals, and the
                        // trimmed list replaces the cached one before the screen returns to normal
                        // mode.
                        for (Attention attention : selectedMembers) {
                            attentionList.remove(attention);
                        }
                        CacheUtils.saveAttentionList(MemberManageActivity.this, attentionList);

                        selectedMembers.clear();
                        titleBar.getRightText().setVisibility(View.INVISIBLE);
                        titleBar.setBtnRight(R.drawable.vector_delete_24);
                        adapter.updateAttentions(attentionList, false);
                        if (attentionList.size() < StoragePaths.maxMemberCount + 1) {
                            footerView.setVisibility(View.VISIBLE);
                        }

                        deleteButton.setVisibility(View.GONE);
                        // Type 0 is the message type onMessageEvent listens for, so other screens
                        // can reload their member list from the updated cache.
                        EventMessage eventBusMessage = new EventMessage();
                        eventBusMessage.setType(0);
                        EventBus.getDefault().post(eventBusMessage);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data came back. Every member whose pid equals the
        // returned pid is renamed, and a null pid matches none.
        if (requestCode == 0x2017 && data != null) {
            String pid = data.getStringExtra("pid");
            String patientName = data.getStringExtra("patientName");
            for (Attention attention : attentionList) {
                if (attention.getPid().equals(pid)) {
                    attention.setName(patientName);
                }
            }

            adapter.updateAttentions(attentionList, false);
        }
    }
}
