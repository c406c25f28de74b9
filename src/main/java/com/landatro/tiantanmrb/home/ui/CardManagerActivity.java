/*
 * Lists the user's bound medical cards and lets them delete several at once or open a React Native
 * page to bind a new one. loadBindCards fetches the list over HTTP, and showCardList hands it to
 * cardAdapter with an add-card footer that is hidden once there are 9 or more cards. Tapping the
 * title bar's right button puts the adapter into a selection mode. The adapter's check callbacks
 * fill selectedCards, and the delete button confirms and then posts their ids. After a successful
 * delete the cached cards list is trimmed, the page returns to normal mode and an EventMessage is
 * posted on the default EventBus.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.Card;
import com.landatro.tiantanmrb.others.adapter.CardAdapter;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊卡管理
 */
public class CardManagerActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private ListView listView;
    private View addCardView; //列表的footerView
    private TextView deleteCardsView; //删除就诊卡
    /**
     * The adapter's check callbacks add to and remove from this list; it is cleared when leaving
     * delete mode or after a successful delete.
     */
    List<Card> selectedCards = new ArrayList<Card>();// 选中的卡
    /**
     * Null until the list request succeeds; the delete success handler removes cards from it in
     * place rather than reloading.
     */
    private ArrayList<Card> cards;
    private CardAdapter cardAdapter;
    /**
     * Created on the first request start and reused for later loads.
     */
    private CustomDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_manage;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        // Inflated without a parent, so it is not on screen until showCardList adds it as the
        // ListView footer; its click listener is attached in bindListeners.
        addCardView = LayoutInflater.from(this)
                .inflate(R.layout.view_add_card, null);
        deleteCardsView = (TextView) findViewById(R.id.tv_deleteMember);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setupCardPage() has to run before bindListeners(), because bindListeners() registers the
        // delete-choose listener on the cardAdapter that setupCardPage() creates.
        applyStatusBarTint();
        super.onCreate(savedInstanceState);
        setupCardPage();
        bindListeners();
    }

    private void setupCardPage() {
        titleBar.setTitleText(R.string.cards);
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.drawable.vector_delete_24);
        // Created here but only attached to the ListView once the card list arrives in
        // showCardList.
        cardAdapter = new CardAdapter(this);
        // Asynchronous: the cards are shown later from the response callback, not before this
        // method returns.
        loadBindCards();
    }

    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
        deleteCardsView.setOnClickListener(this);
        cardAdapter.setOnDeleteChooseListener(new CardAdapter.OnDeleteChooseListener() {
            @Override
            public void onChecked(Card card) {
                // The adapter reports each check change, so selectedCards mirrors the checked
                // rows.
                selectedCards.add(card);
            }

            @Override
            public void onUnchecked(Card card) {
                // remove matches by Card equality, which is identity unless Card overrides equals.
                selectedCards.remove(card);
            }
        });

        addCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBindCard();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With nothing checked only a toast appears; otherwise deletion waits for the
            // confirmation dialog.
            case R.id.tv_deleteMember:
                if (selectedCards == null || selectedCards.size() <= 0) {
                    CommonUtils.showToast("请选择要删除的医疗卡");
                } else {
                    showDeleteConfirmDialog();
                }
                break;
            // Leaving delete mode: checks are discarded and the adapter redraws without selection.
            // The add footer returns only under the 9-card limit, e.g. 8 cards show it and 9 hide
            // it; a null list also shows it.
            case R.id.title_tv_right:
                selectedCards.clear();
                deleteCardsView.setVisibility(View.GONE);
                cardAdapter.updateCards(cards, false);
                titleBar.getRightText().setVisibility(View.INVISIBLE);
                titleBar.setBtnRight(R.drawable.vector_delete_24);
                if (cards == null || cards.size() < 9) addCardView.setVisibility(View.VISIBLE);
                break;
            case R.id.title_btn_left:
                finish();
                break;
            // Entering delete mode: true asks the adapter for its selection layout, the delete
            // icon gives way to the right text that leaves the mode, and the add footer is hidden.
            case R.id.title_btn_right:
                //删除
                cardAdapter.updateCards(cards, true);
                titleBar.getBtnRight().setVisibility(View.INVISIBLE);
                titleBar.setRightText("取消");
                deleteCardsView.setVisibility(View.VISIBLE);
                addCardView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 删除确认
     */
    private void showDeleteConfirmDialog() {
        // Deletion starts only from the positive button; the negative button just closes the
        // dialog.
        new AlertDialog.Builder(this).setMessage("删除医疗卡后不能再查看该卡相关病历.\r\n确定要删除吗？")
                .setNegativeButton(R.string.dialog_navigative_txt, null)
                .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedCards();
                    }
                }).show();
    }

    /**
     * 删除就诊卡（网络请求）
     */
    private void deleteSelectedCards() {
        String userId = MainApplication.getCurrentUserId();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Collects the bind-card id of every checked card, in selection order.
        for (Card card : selectedCards) {
            jsonArray.add(card.getBindCardId());
        }
        jsonObject.put("userId", userId);
        jsonObject.put("pids", jsonArray);

        // The request body is the JSON array of ids, encoded as UTF-8 and sent with a JSON content
        // type.
        StringEntity entity = new StringEntity(jsonArray.toString(), AppConstants.UTF8);
        // No parameter names or values are passed when building this URL.
        HttpHelper.postEntity(this,
                ApiUrls.buildGetUrl(
                        "/app/patient/batch_del_bind_card##1.0.0.1##",
                        new String[]{},
                        new String[]{}
                ), entity, ContentType.APPLICATION_JSON.toString(),
                new JsonTokenResponseHandler(AppConstants.UTF8) {

                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // Removes the deleted cards from the cached list instead of reloading it,
                        // then resets the page to normal mode much as the title-bar cancel does.
                        for (Card card : selectedCards) {
                            cards.remove(card);
                        }
                        selectedCards.clear();
                        titleBar.getRightText().setVisibility(View.INVISIBLE);
                        titleBar.setBtnRight(R.drawable.vector_delete_24);
                        cardAdapter.updateCards(cards, false);
                        // Example: deleting 2 of 9 cards leaves 7, so the add footer reappears.
                        if (cards.size() < 9) addCardView.setVisibility(View.VISIBLE);
                        deleteCardsView.setVisibility(View.GONE);

                        // Broadcasts a message of type 8 on the default bus after each successful
                        // delete.
                        EventMessage eventBusMessage = new EventMessage();
                        eventBusMessage.setType(8);
                        EventBus.getDefault().post(eventBusMessage);
                    }
                });
    }

    /**
     * 获取用户绑定的所有就诊卡
     */
    private void loadBindCards() {
        // The current user id and pid are sent as the two query parameters.
        final String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        final String[] names = new String[]{"userId", "pid"};
        final String[] values = new String[]{userId, pid};
        HttpHelper.getWithLog(
                ApiUrls.buildGetUrl(
                        "/app/patient/get_bind_card_list##1.0.0.1##",
                        names, values), new JsonTokenResponseHandler("utf-8") {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // The wait dialog is dismissed in both onEntry and onFailure, so it does
                        // not stay up after either outcome.
                        CustomDialog.dismissIfActive(loadingDialog);
                        String data = baseEntry.getData();
                        // The data field is parsed as a JSON array of Card, and the result
                        // replaces any earlier list.
                        cards = (ArrayList<Card>) JSON.parseArray(data,
                                Card.class);
                        showCardList();
                    }

                    @Override
                    public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              String rawJsonData, BaseEntry errorResponse) {
                        // On failure only the dialog closes; cards keeps its old value and nothing
                        // else is shown.
                        CustomDialog.dismissIfActive(loadingDialog);
                    }

                    @Override
                    public void onStart() {
                        // The dialog is built on the first request and shown again on later ones.
                        if (loadingDialog == null) {
                            loadingDialog = CustomDialog.createWaitDialog(
                                    CardManagerActivity.this, "正在加载...");
                        }
                        CustomDialog.showIfActive(loadingDialog);
                    }
                });
    }

    /**
     * 展示所有卡
     */
    private void showCardList() {
        // The footer is added before setAdapter, an order that older ListView versions require.
        listView.addFooterView(addCardView);
        listView.setAdapter(cardAdapter);
        cardAdapter.updateCards(cards, false);
        // Example: 9 or more cards hide the add footer; 0 to 8 cards, or a null list, show it.
        if (cards != null && cards.size() >= 9) {
            addCardView.setVisibility(View.GONE);
        } else {
            addCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加就诊卡，进入RN页面
     */
    private void openBindCard() {
        // The entry value is stored before the React Native activity starts, so it is already
        // saved when that screen opens.
        SharedPreferencesUtils.putString(MainApplication.getAppContext(), "RNModuleEnter", "bandCard");
        Intent intent = new Intent(MainApplication.getAppContext(), MyReactNativeActivity.class);
        startActivity(intent);
    }
}
