/*
 * Builds the "mine" tab as a fixed list of rows, each opening one activity, and loads the current
 * member's health archive when the fragment's data is initialised. ROW_IDS and ROW_SCREENS are
 * parallel arrays matched by index, so row i opens screen i. The allergy row passes the loaded
 * archive and waits for a result; a submitted result triggers a reload, so the next time the row
 * is opened it carries fresh data.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaselazyFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.home.ui.AllergyHistoryActivity;
import com.landatro.tiantanmrb.home.ui.CardManagerActivity;
import com.landatro.tiantanmrb.home.ui.DrugRemindActivity;
import com.landatro.tiantanmrb.home.ui.MessageActivity;
import com.landatro.tiantanmrb.home.vo.HealthArchives;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;

/**
 * 我的：每一行打开一个页面
 */
public class MineFragment extends BaselazyFragment implements View.OnClickListener {

    // 过敏史页面
    private static final int REQUEST_ALLERGY = 4100;
    // 过敏史已提交到服务器
    private static final int RESULT_ALLERGY_SUBMITTED = 4130;

    /**
     * Must keep the same length and order as ROW_SCREENS; for example, index 4 pairs
     * tv_mine_allergy with AllergyHistoryActivity.
     */
    private static final int[] ROW_IDS = {R.id.tv_mine_setting, R.id.tv_mine_member, R.id.tv_mine_message,
            R.id.tv_mine_cards, R.id.tv_mine_allergy, R.id.tv_mine_drug_remind, R.id.tv_mine_consult,
            R.id.tv_mine_share_manage, R.id.tv_mine_share_app, R.id.tv_mine_feedback};
    private static final Class<?>[] ROW_SCREENS = {SettingActivity.class, MemberManageActivity.class, MessageActivity.class,
            CardManagerActivity.class, AllergyHistoryActivity.class, DrugRemindActivity.class, MyConsultActivity.class,
            ShareManageActivity.class, ShareAppActivity.class, FeedbackActivity.class};

    // 当前成员的健康档案（过敏史）
    private HealthArchives healthArchives;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initData() {
        loadHealthArchives();
    }

    @Override
    public void initListeners() {
        // Every id must exist in fragment_mine; otherwise findViewById returns null and
        // setOnClickListener throws.
        for (int id : ROW_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Scans for the index of the clicked id and uses the same index in ROW_SCREENS.
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (ROW_IDS[i] == v.getId()) {
                Intent intent = new Intent(getActivity(), ROW_SCREENS[i]);
                if (v.getId() == R.id.tv_mine_allergy) {
                    // healthArchives stays null until the request in loadHealthArchives succeeds,
                    // so a tap before that passes a null extra.
                    intent.putExtra("healthArchives", healthArchives);
                    startActivityForResult(intent, REQUEST_ALLERGY);
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the allergy request with the submitted code; a plain back gives
        // RESULT_CANCELED and keeps the old archive.
        if (requestCode == REQUEST_ALLERGY && resultCode == RESULT_ALLERGY_SUBMITTED) {
            loadHealthArchives();
        }
    }

    private void loadHealthArchives() {
        HttpHelper.getWithLog(ApiUrls.buildGetUrl(ApiUrls.HEALTH_INFO_PATH, new String[]{"userId", "pid"},
                new String[]{MainApplication.getCurrentUserId(), MainApplication.getCurrentPid()}), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // Replaces the cached archive. This runs when the response arrives, so any read
                // before then sees the previous value.
                healthArchives = JSON.parseObject(baseEntry.getData(), HealthArchives.class);
            }
        });
    }
}
