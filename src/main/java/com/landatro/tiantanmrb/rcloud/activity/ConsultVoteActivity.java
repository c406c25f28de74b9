/*
 * Shows and submits a patient's rating of a consultation. onCreate parses the consultation passed
 * as JSON in the "extraParam" intent extra, binds the views, then loadVote asks the server for any
 * vote already saved under that consultation's bill id. If a vote comes back, showVote fills the
 * star bar, check boxes and text field and locks them; if not, showEditable leaves them open.
 * Tapping the title bar's right text runs submitVote, which builds a JSON body from the star
 * score, ticked boxes and free text and posts it. A reply with error code 0 closes the screen with
 * result code 102.
 */
package com.landatro.tiantanmrb.rcloud.activity;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.RatingBar;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.rcloud.model.ConsultVote;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rcloud.utils.ClickGuardUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;

public class ConsultVoteActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Parsed in onCreate and read by both requests for the bill id and the ids and names of
	 * patient and doctor, so it must be set before loadVote or submitVote runs.
	 */
	private MyConsult consult;
	/**
	 * Created lazily in onStart of whichever request starts first, then reused by the other.
	 */
	private CustomDialog loadingDialog;
	private TitleBarView titleBar;
	private RatingBar ratingBar; 
	/**
	 * Application context, used only to build the wait dialog.
	 */
	private Context context;
	/**
	 * Set by loadVote; stays null when the server holds no vote for this consultation.
	 */
	private ConsultVote vote;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private EditText editText;
	/**
	 * Whole number of stars, kept current by the rating listener; it stays 0 until the user picks
	 * a star, and submitVote refuses to send a 0.
	 */
	private int score; 

	@Override
	protected int getLayoutId() {
		return R.layout.activity_consult_vote;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = getApplication();
		context = app.getApplicationContext();
		final String extraParam = getIntent().getStringExtra("extraParam");
		consult = JSON.parseObject(extraParam, MyConsult.class);

		// setupVoteViews must run first because it assigns titleBar, which setupTitleBar uses;
		// loadVote runs last because its callbacks write into these views.
		setupVoteViews();
		setupTitleBar();
		loadVote();
	}

	@Override
	public void initViews2() {

	}

	private void setupVoteViews() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		ratingBar= (RatingBar) findViewById(R.id.ratingBar);
		cb1 = (CheckBox) findViewById(R.id.id_cb1);
		cb2 = (CheckBox) findViewById(R.id.id_cb2);
		cb3 = (CheckBox) findViewById(R.id.id_cb3);
		cb4 = (CheckBox) findViewById(R.id.id_cb4);
		editText = (EditText)findViewById(R.id.id_edit);

		ratingBar.setClickable(true);
		// Starts at zero stars with full steps, so the listener only reports whole values.
		ratingBar.setStar(0.0f);
		ratingBar.setStepSize(RatingBar.StepSize.Full);
		ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(float ratingCount) {
				// Rounds the float to an int, e.g. 3.0f becomes 3.
				score = Math.round(ratingCount);
			}
		});
	}

	private void setupTitleBar() {
		titleBar.setTitleText("");
		titleBar.setBtnLeft(R.mipmap.nav_back);
		// Both title bar controls route to onClick, which tells them apart by view id.
		titleBar.getBtnLeft().setOnClickListener(this);
		titleBar.setRightText("");
		titleBar.setTextRightOnclickListener(this);;
	}

	private void loadVote() {	
		final String consultBillId = consult.getConsultBillId();
		// GET url with the single query pair consultBillId=<this consultation's bill id>.
		String url = ApiUrls.buildSecondaryGetUrl(ApiUrls.VOTE_BY_CONSULT_ID_PATH, new String[]{"consultBillId"}, new String[]{consultBillId});
		HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is built only once; later requests show the same instance.
				if(loadingDialog == null && context != null){
					loadingDialog = CustomDialog.createWaitDialog(context, "");
				}
				CustomDialog.showIfActive(loadingDialog);
			}
			@Override
			public void onEntry(BaseEntry t) {
				CustomDialog.dismissIfActive(loadingDialog);
				String data = t.getData();
				// When the payload parses to null, there is no earlier vote and the inputs stay
				// editable.
				vote = JSON.parseObject(data, ConsultVote.class);
				if(vote!=null){
					showVote();
				}else{
					showEditable();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,errorResponse);
				// On failure only the dialog is closed; the views keep the editable state set up
				// in setupVoteViews.
				CustomDialog.dismissIfActive(loadingDialog);
			}
		});

	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_right:
			// submitVote only runs when the click guard returns true.
			if (ClickGuardUtils.isClickAllowed()) {
				submitVote();
			}
			break;
		case R.id.title_btn_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void showVote() {
		// Read-only mode: every input is made unclickable and the text field unfocusable.
		ratingBar.setClickable(false);
		cb1.setClickable(false);
		cb2.setClickable(false);	
		cb3.setClickable(false);
		cb4.setClickable(false);
		editText.setClickable(false);
		editText.setFocusable(false);

		if(vote.getScore() != null) {
			// The stored score is a string and is parsed to an int before it sets the stars.
			ratingBar.setStar(Integer.parseInt(vote.getScore()));
		}
		// Boxes and free text are restored only when the vote has attachment text.
		if(!TextUtils.isEmpty(vote.getContentAttach())){
			String contentAttach = vote.getContentAttach();
			String[] s = contentAttach.split("");
			for(int i=0;i<s.length;i++) {
				if(!TextUtils.isEmpty(s[i])){
					if(s[i].equals("")){
						cb1.setChecked(true);
					}else if(s[i].equals("")){
						cb2.setChecked(true);
					}else if(s[i].equals("")){
						cb3.setChecked(true);
					}else if(s[i].equals("")){
						cb4.setChecked(true);
					}
				}	
			}

			String content = vote.getContent();
			// Content equal to the attachment text means the user typed no free text.
			if(content.equals(contentAttach)){
				editText.setText("");
				editText.setHint("");
			}else{
				// The free text is recovered by removing the attachment part from the full
				// content; an empty remainder gets the blank text and hint.
				String string = content.replace(contentAttach+"", "");
				editText.setText(string);
				if(TextUtils.isEmpty(string)){
					editText.setText("");
					editText.setHint("");
				}else{
					editText.setText(string);
				}
			}
		}	

	}

	private void showEditable() {
		// Re-enables the inputs; editText's focusability is left as it was.
		ratingBar.setClickable(true);
		cb1.setClickable(true);
		cb2.setClickable(true);	
		cb3.setClickable(true);
		cb4.setClickable(true);
		editText.setClickable(true);

		titleBar.setRightText("");
	}
	private void submitVote() {
		String content = "";
		String contentAttach = "";
		ArrayList arr = new ArrayList();
		// A score of 0 means no star was chosen, so nothing is sent.
		if(score==0){
			CommonUtils.showCenterToast("评价不能为空");
		}else{
			// Free text is taken only when the field is not empty.
			if(!TextUtils.isEmpty(editText.getText())&&!editText.getText().equals("更多想对医生说的话")){
				content = editText.getText().toString();
			}
			// Each ticked box adds one entry, in the order cb1 to cb4.
			if(cb1.isChecked()){
				arr.add("");
			}
			if(cb2.isChecked()){
				arr.add("");
			}
			if(cb3.isChecked()){
				arr.add("");
			}
			if(cb4.isChecked()){
				arr.add("");
			}

			StringBuilder sb = new StringBuilder();
			// Joins the entries, giving every one but the last a suffix.
			if(arr!=null&&arr.size()>0){
				if(arr.size()==1){
					sb.append(arr.get(0));
				}else{
					for(int i=0;i<arr.size();i++){
						if(i==arr.size()-1){
							sb.append(arr.get(i));
						}else{
							sb.append(arr.get(i)+"");
						}
					}
				}
				// contentAttach is captured here, before the append below changes the same
				// builder, so it holds only the box part.
				contentAttach = sb.toString();
				if(!TextUtils.isEmpty(editText.getText())&&!editText.getText().equals("更多想对医生说的话")){
					// With text typed, content is the box part followed by the free text.
					content = sb.append("" + editText.getText().toString()).toString();
				}else{
					content = contentAttach;
				}
			}else{
				// With no box ticked, a typed text alone is enough: content comes from the earlier
				// step and contentAttach stays empty. With neither, a toast is shown and the
				// method returns.
				if(!TextUtils.isEmpty(editText.getText())&&!editText.getText().equals("更多想对医生说的话")){

				}else{
					CommonUtils.showCenterToast("评价不能为空");	
					return;
				}
			}

			// The consultation supplies ids and names; the reviewer type is fixed at "1" and the
			// reviewed type at "2".
			JSONObject param = new JSONObject();
			param.put("content", content);
			param.put("contentAttach", contentAttach);
			param.put("hospitalNo", consult.getHospitalNo());
			param.put("remarkObjId", consult.getConsultBillId());
			param.put("remarkPersonId", consult.getUserId());
			param.put("remarkPersonName", consult.getPatientName());
			param.put("remarkPersonType", "1");
			param.put("remarkPersonUrl", "");
			param.put("remarkedPersonId", consult.getDoctorUserId());
			param.put("remarkedPersonName", consult.getDoctorUserName());
			param.put("remarkedPersonType", "2");
			param.put("remarkedPersonUrl", "");
			param.put("reply","");
			param.put("score", score);
			param.put("serviceCode", "10011");
			param.put("userId", consult.getUserId());
			Logger.d(""+param.toString());

			StringEntity entity = new StringEntity(param.toString(),AppConstants.UTF8);
			// POSTs the JSON body to the save-vote path, built by the same url helper with no
			// query pairs.
			HttpHelper.postEntity(ConsultVoteActivity.this, ApiUrls.buildSecondaryGetUrl("/consult/order/savevote##1.0.0##", new String[0], new String[0]), entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (loadingDialog == null && context != null) {
						loadingDialog = CustomDialog.createWaitDialog(context, "");
					}
					CustomDialog.showIfActive(loadingDialog);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					// The dialog closes on any success reply; onEntry then checks the error code.
					CustomDialog.dismissIfActive(loadingDialog);
				}

				@Override
				public void onEntry(BaseEntry t) {
					// Only error code 0 finishes with result 102 for the caller to detect; any
					// other code leaves the screen open.
					if(t.getErrCode()==0){
						ConsultVoteActivity.this.setResult(102);
						ConsultVoteActivity.this.finish();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						BaseEntry errorResponse) {
					super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					CustomDialog.dismissIfActive(loadingDialog);
				}
			});
		}
	}
}
