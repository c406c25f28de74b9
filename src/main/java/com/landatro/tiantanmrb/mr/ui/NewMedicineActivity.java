/*
 * Runs the screen for entering a new medical record: the user picks a visit type, dates, hospital,
 * department, doctor title, diagnoses and photos, then submits them. Pickers either write straight
 * into views and fields through popup callbacks, or start child activities whose results come back
 * through onActivityResult, keyed by request code. submit copies the text views into fields,
 * checks them by visit type, posts a JSON body, and on success hands the photo paths, a
 * CustomMrInfo and the returned visitId to the caller with result code 8195. The static photoPaths
 * list is shared by the adapter and every instance, so onCreate clears it before anything fills
 * it.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.enums.VisitType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.popup.DatePickerPopup;
import com.landatro.tiantanmrb.common.popup.DeptPickerPopup;
import com.landatro.tiantanmrb.common.popup.PhotoSelectPopup;
import com.landatro.tiantanmrb.common.popup.TitlePickerPopup;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.adapter.PhotoGridAdapter;
import com.landatro.tiantanmrb.mr.vo.CustomDocInfo;
import com.landatro.tiantanmrb.mr.vo.CustomMrInfo;
import com.landatro.tiantanmrb.others.ui.CameraActivity;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.util.DensityUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.KeyboardUtils;
import com.zhuxing.frame.utils.device.DeviceUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 新病例
 */
public class NewMedicineActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives any one activity instance; the adapter is given this same list, and
	 * every photo result appends to it or replaces its contents before calling setImagePaths
	 * again.
	 */
	private static ArrayList<String> photoPaths = new ArrayList<String>();
	private final int modeNew = 1;
	private final int modeEdit = 2;
	TitleBarView titleBar;
	LinearLayout pageLayout;
	RadioGroup rgCategory;
	
	
	LinearLayout inHospitalLayout;
	TextView visitDateLabel; // 就诊日期标签
	TextView etInHospitalDate;
	LinearLayout outHospitalLayout;
	LinearLayout outHospitalDateLayout;
	TextView etOutHospitalDate;
	LinearLayout diagnosisLayout;
	TextView diagnosisText;
	RelativeLayout hospitalLayout;
	TextView etVisitHospital;
	ImageView arrowRight;
	LinearLayout visitDeptLayout;
	TextView etVisitDept;
	LinearLayout visitDoctorLayout;
	EditText etVisitDoctor;
	TextView etDoctorLevel;
	EditText etCustomTags;
	GridView gvPreview; // 图片预览框
	/**
	 * Holds a VisitType code as a decimal string; setVisitTypeChecked and updateVisitTypeViews run
	 * Integer.parseInt on it, so it must be numeric or empty.
	 */
	private String visitType;
	RadioButton rbOutpatient;
	RadioButton rbInHospital;
	
	
	RadioButton rbEmergency;
	
	RadioButton rbHealthyTest;
	
	RelativeLayout diagnoseResultLayout;
	
	ScrollView rootScrollView;
	
	private String diagnosis;// 诊断结果
	/**
	 * Starts empty and is overwritten from etInHospitalDate by readInputs; submit then normalizes
	 * it in place before sending.
	 */
	private String visitDate = "";
	private String outHospitalDate = "";
	private String doctorName;
	private String educationTitle;
	private String visitDeptCode;
	private String visitDeptName;// 就诊科室名称
	/**
	 * Comes from ChooseHospitalActivity and is blanked when that result carries the marker
	 * compared in onActivityResult; on success it is replaced in the result objects by the
	 * server's value.
	 */
	private String hospitalNo;//医院编号
	private String hospitalName;
	private CustomDialog loadingDialog = null;
	private TitlePickerPopup doctorTitlePopup;
	private LayoutInflater inflater;
	
	private PhotoGridAdapter photoAdapter;
	/**
	 * Set in setupPhotoGrid but not read anywhere else in this class.
	 */
	private int photoItemWidth = 0; // 照片宽度
	private int photoSpacing = 0;
	/**
	 * Used both as the grid's column count and as the divisor for photoItemWidth, so both change
	 * together.
	 */
	private int photoColumns = 4;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_newmedicine;
	}
	
	/**
	 * Binds every view field. onCreate reads titleBar and gvPreview right after super.onCreate, so
	 * these fields must be bound by the time super.onCreate returns.
	 */
	@Override
	public void initViews2() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		pageLayout = (LinearLayout) findViewById(R.id.page_layout);
		rgCategory = (RadioGroup) findViewById(R.id.rg_category);
		inHospitalLayout = (LinearLayout) findViewById(R.id.in_hospital_linear_layout);
		visitDateLabel = (TextView) findViewById(R.id.visit_date_txt);
		etInHospitalDate = (TextView) findViewById(R.id.et_in_hospital_date);
		outHospitalLayout = (LinearLayout) findViewById(R.id.out_hospital_linear_layout);
		outHospitalDateLayout = (LinearLayout) findViewById(R.id.ll_out_hospital_date);
		etOutHospitalDate = (TextView) findViewById(R.id.et_outhospital_date);
		diagnosisLayout = (LinearLayout) findViewById(R.id.diagnosis_linear_layout);
		diagnosisText = (TextView) findViewById(R.id.diagnosis_edit_txt);
		hospitalLayout = (RelativeLayout) findViewById(R.id.hospital_layout);
		etVisitHospital = (TextView) findViewById(R.id.et_visit_hospital);
		arrowRight = (ImageView) findViewById(R.id.arrow_right);
		visitDeptLayout = (LinearLayout) findViewById(R.id.visit_dept_linear_layout);
		etVisitDept = (TextView) findViewById(R.id.et_visit_dept);
		visitDoctorLayout = (LinearLayout) findViewById(R.id.visit_doctor_linear_layout);
		etVisitDoctor = (EditText) findViewById(R.id.et_visit_doctor);
		etDoctorLevel = (TextView) findViewById(R.id.et_doctor_level);
		etCustomTags = (EditText) findViewById(R.id.et_custom_tags);
		gvPreview = (GridView) findViewById(R.id.gv_preview_result);
		rbOutpatient = (RadioButton) findViewById(R.id.rb_outpatient);
		rbInHospital = (RadioButton) findViewById(R.id.rb_in_hospital);
		rbEmergency = (RadioButton) findViewById(R.id.rb_emergency);
		rbHealthyTest = (RadioButton) findViewById(R.id.rb_healthy_test);
		diagnoseResultLayout = (RelativeLayout) findViewById(R.id.rl_diagonse_result);
		rootScrollView = (ScrollView) findViewById(R.id.sl_root_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the soft keyboard stays hidden when the window first
		// appears, even though etVisitDoctor is focusable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		
		inflater = LayoutInflater.from(this);
		// Drops paths an earlier instance left in the static list. This must happen before
		// setupPhotoGrid hands the list to the adapter.
		photoPaths.clear();
		setupTitleBar();
		// Default type is outpatient. setupPhotoGrid reads this to check the matching radio button
		// and pick the date views, so it has to be set first.
		visitType = "" + VisitType.OUT_PATIENT.getCode();
		// Also checks the radio button for visitType and shows the matching date views, before
		// bindListeners attaches the group listener.
		setupPhotoGrid();
		bindListeners();
		
	}
	
	
	@Override
	protected void onResume () {
		super.onResume();
		diagnoseResultLayout.setClickable(true);
		titleBar.getBtnRight().setClickable(true);
		// Each resume appends any cached classified photo paths to the shared list. It also
		// re-enables the diagnosis row, which onClick disables before starting
		// DiagnoseResultActivity, and the submit button, which onStart disables while uploading.
		ArrayList<String> filelist = CacheUtils.loadClassifyPhotoPathList(this);
		if (filelist !=null && filelist.size()>0) {
			photoPaths.addAll(filelist);
			photoAdapter.setImagePaths(photoPaths);
		}
	}
	
	
	/**
	 * Sets up the preview grid and wires its add tile to showPhotoSourcePopup. The adapter is
	 * created only once, so a second call reuses it.
	 */
	private void setupPhotoGrid() {
		gvPreview.setVisibility(View.VISIBLE);
		gvPreview.setNumColumns(photoColumns);
		setVisitTypeChecked(visitType);
		if (photoAdapter == null) {
			photoAdapter = new PhotoGridAdapter(this);
		}
		
		photoAdapter.setOnAddPhotoClickListener(new PhotoGridAdapter.OnAddPhotoClickListener() {
			@Override
			public void onAddPhotoClick() {
				showPhotoSourcePopup();
			}
		});
		
		photoAdapter.setImagePaths(photoPaths);
		gvPreview.setAdapter(photoAdapter);
		photoSpacing = DensityUtil.dpToPx(this, 5.0F);
		// Example: a 1080 px screen with photoSpacing at 15 px gives (1080 - 90) / 4 = 247 px, and
		// integer division drops the half pixel.
		photoItemWidth = (DeviceUtils.getScreenWidth(this) - photoSpacing * 6) / photoColumns;
	}
	
	/**
	 * Checks exactly the radio button whose code equals visitype and then updates the date views
	 * for that type.
	 */
	private void setVisitTypeChecked (String visitype) {
		// An empty string would make parseInt throw NumberFormatException, so it is skipped. When
		// this runs from the group's listener, the tapped button is already checked, and
		// setChecked only repeats the state the group already has.
		if (rgCategory != null &&  !"".equals(visitype) ) {
			rbOutpatient.setChecked(VisitType.OUT_PATIENT.getCode() == Integer.parseInt(visitype));
			rbInHospital.setChecked(VisitType.IN_HOSPITAL.getCode() == Integer.parseInt(visitype));
			rbEmergency.setChecked(VisitType.EMERGENCY.getCode() == Integer.parseInt(visitype));
			rbHealthyTest.setChecked(VisitType.EXAMINATION.getCode() == Integer.parseInt(visitype));
			updateVisitTypeViews(visitype);
			
		}
	}
	
	
	private void setupTitleBar() {
		titleBar.setTitleText("新病历");
		titleBar.setBtnRight(R.mipmap.finish);
		titleBar.setBtnLeft(R.mipmap.quit);
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
	}
	
	
	private void bindListeners() {
		etInHospitalDate.setOnClickListener(this);
		inHospitalLayout.setOnClickListener(this);
		diagnosisLayout.setOnClickListener(this);
		arrowRight.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		etCustomTags.setOnClickListener(this);
		etDoctorLevel.setOnClickListener(this);
		etVisitDept.setOnClickListener(this);
		etOutHospitalDate.setOnClickListener(this);
		diagnoseResultLayout.setOnClickListener(this);
		etVisitDoctor.setOnFocusChangeListener(focusChangeListener);
		rgCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (RadioGroup radioGroup, int i) {
				// Maps the checked button id to its code string. An id not listed leaves visitType
				// unchanged, and the views are re-synced to it anyway.
				if (i == R.id.rb_outpatient ) {
					visitType = VisitType.OUT_PATIENT.getCodeStr();
				}
				if (i == R.id.rb_in_hospital) {
					visitType = VisitType.IN_HOSPITAL.getCodeStr();
				}
				if (i == R.id.rb_emergency) {
					visitType = VisitType.EMERGENCY.getCodeStr();
				}
				if (i == R.id.rb_healthy_test) {
					visitType = VisitType.EXAMINATION.getCodeStr();
				}
				setVisitTypeChecked(visitType);
			}
		});
		
		// 点空白区域时，退出照片删除状态
		pageLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				if (photoAdapter != null) {
					boolean isDelete = photoAdapter.isDeleteMode();
					if (isDelete) {
						photoAdapter.setDeleteMode(false);
						photoAdapter.notifyDataSetChanged();
					}
				}
				
				return false;
			}
		});
		// Same as the page listener. The scroll view covers most of the screen, so it receives
		// touches the page layout may not.
		rootScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				if (photoAdapter != null) {
					boolean isDelete = photoAdapter.isDeleteMode();
					if (isDelete) {
						photoAdapter.setDeleteMode(false);
						photoAdapter.notifyDataSetChanged();
					}
				}
				
				return false;
			}
		});
	}
	
	
	/**
	 * Only etVisitDoctor uses this: losing focus hides the keyboard it opened.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange (View view, boolean hasFocus) {
			if (!hasFocus) {
				hideKeyboard(view);
			}
		}
	};
	
	
	@Override
	public void onClick (View view) {
		switch (view.getId()) {
			// 就诊日期
			case R.id.et_in_hospital_date:
				hideKeyboard(etInHospitalDate);
				// The picked date goes only into the text view; readInputs copies it into
				// visitDate when the user submits or leaves.
				DatePickerPopup selectDatePopup1 = new DatePickerPopup(this);
				
				selectDatePopup1.setOnSubmitListener(new DatePickerPopup.DateSubmitListener() {
					@Override
					public void onSubmit (String dateStr) {
						etInHospitalDate.setText(dateStr);
					}
				});
				selectDatePopup1.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
				
				break;
			// 出院时间
			case R.id.et_outhospital_date:
				// Unlike the visit date, this does not hide the keyboard first.
				DatePickerPopup selectDatePopup2 = new DatePickerPopup(this);
				selectDatePopup2.setOnSubmitListener(new DatePickerPopup.DateSubmitListener() {
					@Override
					public void onSubmit (String dateStr) {
						etOutHospitalDate.setText(dateStr);
					}
				});
				selectDatePopup2.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
				break;
			
			// 诊断结果
			case R.id.rl_diagonse_result:
				// Stops a second tap from starting DiagnoseResultActivity twice; onResume makes
				// the row clickable again when this screen returns.
				diagnoseResultLayout.setClickable(false);
				
				Intent diagnoseResultI = new Intent(this, DiagnoseResultActivity.class);
				// Passes the list from the last 4150 result, or null before any has come back.
				diagnoseResultI.putStringArrayListExtra("resultList", diagnoseResults);
				startActivityForResult(diagnoseResultI, 4150);
				break;
			
			// 医院
			case R.id.hospital_layout:
				hideKeyboard(hospitalLayout);
				Intent intent1 = new Intent(this, ChooseHospitalActivity.class);
				startActivityForResult(intent1, 4136);
				break;
			// 就诊科室
			case R.id.et_visit_dept:
				hideKeyboard(etVisitDept);
				// The popup callback stores the department code and name in fields, because submit
				// and hasUnsavedInput read those fields rather than the text view.
				Map<String, List<Dict>> deptDicts = DbManager.getInstance(this).getDeptMap();
				DeptPickerPopup deptSelectPopup = new DeptPickerPopup(this, deptDicts);
				deptSelectPopup.setSubmitListener(new DeptPickerPopup.SubmitListener() {
					@Override
					public void onSubmit (Dict dict) {
						visitDeptCode = dict.getDictCode();
						visitDeptName = dict.getDictName();
						etVisitDept.setText(visitDeptName);
					}
				});
				deptSelectPopup.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
				break;
			// 学历
			case R.id.et_doctor_level:
				hideKeyboard(etDoctorLevel);
				// The title popup is built once and reused, but its listener is set again on every
				// tap; the result lives only in etDoctorLevel until readInputs.
				if (doctorTitlePopup == null) {
					doctorTitlePopup = new TitlePickerPopup(this);
				}
				doctorTitlePopup.setSubmitListener(new TitlePickerPopup.SubmitListener() {
					@Override
					public void onSubmit (String doctorTitle) {
						etDoctorLevel.setText(doctorTitle);
					}
				});
				doctorTitlePopup.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
				break;
			
			case R.id.title_btn_left:
				// Asks for confirmation only when hasUnsavedInput finds something entered;
				// otherwise the screen closes at once without a result.
				if (hasUnsavedInput()) {
					new AlertDialog.Builder(this).setMessage(R.string.tip_newmr_quit).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} else {
					finish();
				}
				break;
			case R.id.title_btn_right:
				// submit may return early without any request, after a toast or silently when no
				// user or pid is set.
				submit();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Last diagnosis list from DiagnoseResultActivity, sent back to it on the next launch;
	 * diagnosis holds the same items joined with commas.
	 */
	private ArrayList<String> diagnoseResults;    // 所有诊断结果
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			// 选择医院
			case 4136:
				// A null intent, as when the child closes without setting data, leaves the earlier
				// hospital choice in place.
				if (intent != null) {
					hospitalNo = intent.getStringExtra("hospitalNo");
					if (hospitalNo.equals("自建")) {
						hospitalNo = "";
					}
					hospitalName = intent.getStringExtra("hospitalName");
					etVisitHospital.setText(hospitalName);
				}
				break;
			case 4148:
				if (intent != null) {
					ArrayList<String> filePath = intent.getStringArrayListExtra("M_LIST");
					// This request code replaces the whole photo list with M_LIST, unlike the
					// camera and picker codes below, which append.
					photoPaths.clear();
					photoPaths.addAll(filePath);
					photoAdapter.setImagePaths(photoPaths);
				}
				
				break;
			case 4150:
				if (intent != null) {
					diagnoseResults = intent.getStringArrayListExtra("resultList");
					if (diagnoseResults != null && diagnoseResults.size() > 0) {
						// Example: ["A", "B"] builds "A,B," and the substring drops the final
						// comma to give "A,B". A null or empty list clears diagnosis, and submit
						// then stops with diagnosis_input_empty.
						StringBuffer sBuilder = new StringBuffer();
						for (int i = 0; i < diagnoseResults.size(); i++) {
							sBuilder.append(diagnoseResults.get(i).toString()).append(",");
						}
						
						diagnosis = sBuilder.toString().substring(0, sBuilder.toString().length() - 1);
						diagnosisText.setText(diagnosis);
					} else {
						diagnosis = null;
						diagnosisText.setText("");
					}
					
				}
				break;
			// 从相机返回
			case 8197:
				if (intent != null) {
					// Photos from CameraActivity started with request 8197 are appended to the
					// list already shown.
					ArrayList<String> tmpFiles = intent.getStringArrayListExtra("filelist");
					if (tmpFiles != null && !tmpFiles.isEmpty()) {
						photoPaths.addAll(tmpFiles);
						photoAdapter.setImagePaths(photoPaths);
					}
				}
				break;
			// 从图片选择返回
			case 8200:
				if (intent != null) {
					// Picker results come back under the "photos" key rather than "filelist".
					ArrayList<String> photoPathList = intent.getStringArrayListExtra("photos");
					if (photoPathList != null && photoPathList.size() > 0) {
						photoPaths.addAll(photoPathList);
						photoAdapter.setImagePaths(photoPaths);
					}
				}
				break;
			case 8199:
				if (intent != null) {
					// Results from CameraActivity started in classify mode with request 8199.
					ArrayList<String> filelist = intent.getStringArrayListExtra("filelist");
					if (filelist != null && filelist.size() > 0) {
						photoPaths.addAll(filelist);
						photoAdapter.setImagePaths(photoPaths);
					}
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Logs the result and starts the camera when the request was granted. Example: request 1
	 * denied shows the toast, and then the denied dialog below also appears.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		
		Logger.e("========requestCode:" + requestCode + "======");
		Logger.e("========grantResults[]:" + grantResults.length + "======");
		if (grantResults.length > 0) {
			Logger.e("========grantResults[0]:" + grantResults[0] + "======");
		}
		
		Intent intent_camera = null;
		switch (requestCode) {
			// 相机权限申请结果
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intent_camera = new Intent(NewMedicineActivity.this, CameraActivity.class);
					startActivityForResult(intent_camera, 8197);
				} else {
					CommonUtils.showToast("相机授权被拒绝");
				}
				break;
			// 检查相机权限申请结果
			case 8201:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intent_camera = new Intent(NewMedicineActivity.this, CameraActivity.class);
					intent_camera.putExtra(AppConstants.KEY_ACTION_TYPE, AppConstants.ACTION_TYPE_CLASSIFY);
					startActivityForResult(intent_camera, 8199);
					return;
				}
				break;
			default:
				// Other request codes go to the superclass, but the denied dialog below can still
				// appear for them.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Checks only the first result, so a refused request that comes back with an empty array
		// shows no dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			new AlertDialog.Builder(NewMedicineActivity.this)
					.setTitle("获取拍照权限失败")
					.setMessage("请尝试在手机应用权限管理中打开权限")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			
		}
	}
	
	
	/**
	 * Opens the bottom popup that offers photo sources, tagged so the camera runs in classify
	 * mode.
	 */
	private void showPhotoSourcePopup() {
		PhotoSelectPopup photoSelectPermisionPopup = new PhotoSelectPopup(NewMedicineActivity.this);
		photoSelectPermisionPopup.setCustomCameraTag(AppConstants.ACTION_TYPE_CLASSIFY);
		photoSelectPermisionPopup.showAtBottom(pageLayout);
	}
	
	
	/**
	 * Dates are trimmed but the doctor name and title are not, so a name of spaces still counts as
	 * entered.
	 */
	private void readInputs() {
		visitDate = etInHospitalDate.getText().toString().trim();
		outHospitalDate = etOutHospitalDate.getText().toString().trim();
		doctorName = etVisitDoctor.getText().toString();
		educationTitle = etDoctorLevel.getText().toString();
	}
	
	
	/**
	 * 主要逻辑：
	 * 1. 非空校验
	 * 2. 合法性校验
	 *
	 * 注：非空校验时，只校验必填项目
	 */
	private void submit() {
		String userId = MainApplication.getCurrentUserId();
		final String pid = MainApplication.getCurrentPid();
		// With no logged-in user or pid, the method returns without any message.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)) {
			return;
		}
		readInputs();
		
		// 就诊日期为空时，优先级高于诊断
		VisitType vt = VisitType.getRc(visitType);
		// Types other than these three, such as EXAMINATION, skip every date check, and an empty
		// visitDate is then sent as is.
		switch (vt) {
			case OUT_PATIENT:
			case EMERGENCY:
				if (TextUtils.isEmpty(visitDate)) {
					CommonUtils.showToastRes(R.string.tip_must_input_empty);
					return;
				} else {
					visitDate = DateUtil.normalizeDotDate(visitDate);
					// 校验输入的就诊日期
					if (DateUtil.isBeforeToday(visitDate)) {
						CommonUtils.showToastRes(R.string.tip_visit_date_error);
						return;
					}
				}
				break;
			case IN_HOSPITAL:
				if (TextUtils.isEmpty(visitDate)) {
					CommonUtils.showToastRes(R.string.tip_must_input_empty);
					return;
				}
				// Both dates are normalized before comparison; an empty discharge date is not
				// compared at all.
				visitDate = DateUtil.normalizeDotDate(visitDate);
				outHospitalDate = DateUtil.normalizeDotDate(outHospitalDate);
				// 如果结束日期有效，检验结束日期是否比就诊日期早
				if (!TextUtils.isEmpty(outHospitalDate)) {
					// A positive difference from the visit date to the discharge date is rejected
					// with tip_date_error.
					if (DateUtil.timeDifference(visitDate, outHospitalDate) > 0L) {
						CommonUtils.showToastRes(R.string.tip_date_error);
						return;
					}
				}
				break;
			default:
				break;
		}
		
		
		// 诊断结果不能为空
		if (TextUtils.isEmpty(diagnosis)) {
			CommonUtils.showToastRes(R.string.diagnosis_input_empty);
			return;
		}
		
		// The doctor name is optional, and only a non-empty one must pass isValidShortName.
		if (!TextUtils.isEmpty(doctorName)) {
			if (!CommonUtils.isValidShortName(doctorName)) {
				CommonUtils.showToastRes(R.string.tip_doctor_name_error);
				return;
			}
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("pid", pid);
		jsonObject.put("diagnosis", diagnosis);
		jsonObject.put("doctorName", doctorName);
		jsonObject.put("startDateTime", visitDate);
		Logger.d("visitDate:" + visitDate + ", outHospitalDate: " + outHospitalDate);
		// Sent as an empty string when no discharge date was picked.
		jsonObject.put("endDateTime", outHospitalDate);
		jsonObject.put("visitDept", visitDeptName);
		jsonObject.put("visitDeptCode", visitDeptCode);
		jsonObject.put("visitType", visitType);
		jsonObject.put("hospitalNo", hospitalNo);
		Logger.e("==================hospitalNo:" + hospitalNo);
		jsonObject.put("hospitalName", hospitalName);
		jsonObject.put("educationTitle", educationTitle);
		
		// Both objects are created even without photos. In that case customMrInfo stays unfilled
		// but is still put into the result intent.
		final CustomMrInfo customMrInfo = new CustomMrInfo();
		final CustomDocInfo customDocInfo=new CustomDocInfo();
		if (!photoPaths.isEmpty()) {
			ArrayList<CustomDocInfo> doucuments = new ArrayList<>();
			customDocInfo.setPid(pid);
			customDocInfo.setHospitalNo(hospitalNo);
			customDocInfo.setVisitType(visitType);
			customDocInfo.setUserId(userId);
			customDocInfo.setStartDateTime(visitDate);
			// customDocInfo sits inside customMrInfo's document list, so the hospitalNo set on it
			// in onEntry shows there too.
			doucuments.add(customDocInfo);
			customMrInfo.setDoucuments(doucuments);
			customMrInfo.setDiagnosis(diagnosis);
			customMrInfo.setDoctorName(doctorName);
			customMrInfo.setEndDateTime(outHospitalDate);
			customMrInfo.setHospitalName(hospitalName);
			customMrInfo.setHospitalNo(hospitalNo);
			customMrInfo.setPid(pid);
			customMrInfo.setStartDateTime(visitDate);
			customMrInfo.setUserId(userId);
			customMrInfo.setVisitDept(visitDeptName);
			customMrInfo.setVisitDeptCode(visitDeptCode);
			customMrInfo.setVisitType(visitType);
		}
		
		StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);
		Logger.d("==================自建病历请求参数："+jsonObject.toString());
		// The URL is built by ApiUrls.buildGetUrl with empty name and value arrays.
		HttpHelper.postEntity(
				NewMedicineActivity.this,
				ApiUrls.buildGetUrl("/app/clinic_visit/create##1.2.0##", new String[0], new String[0]),
				stringEntity,
				ContentType.APPLICATION_JSON.getMimeType(),
				new JsonTokenResponseHandler() {
					@Override
					public void onEntry (BaseEntry baseEntry) {
						// Reads visitId and hospitalNo from the response data. It then returns the
						// photo paths, customMrInfo and visitId with result code 8195 and closes
						// the screen.
						String data = baseEntry.getData();
						Logger.d("===========自建病历的成功的返回值："+data);
						CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
						String visitId = customDocInfoTemp.getVisitId();
						customDocInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
						customMrInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
						Intent intent = new Intent();
						// Puts the static list itself into the intent, not a snapshot of it.
						intent.putStringArrayListExtra("fileList", photoPaths);
						intent.putExtra("customMrInfo", customMrInfo);
						intent.putExtra("visitId",visitId);
						NewMedicineActivity.this.setResult(8195, intent);
						clearDraft();
						CustomDialog.dismissIfActive(loadingDialog);
						titleBar.getBtnRight().setClickable(true);
						NewMedicineActivity.this.finish();
					}
					
					@Override
					public void onStart () {
						titleBar.getBtnRight().setClickable(false);
						if (loadingDialog == null) {
							loadingDialog = CustomDialog.createWaitDialog(NewMedicineActivity.this, "病历上传中...");
						}
						CustomDialog.showIfActive(loadingDialog);
					}
					
					@Override
					public void onFailure (int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
						CustomDialog.dismissIfActive(loadingDialog);
						titleBar.getBtnRight().setClickable(true);
					}
				});
		
	}
	
	
	private void clearDraft() {
	}
	
	
	/**
	 * 新病历输入判断
	 *
	 * @return 有已输入内容返回true, 否则返回false
	 */
	private boolean hasUnsavedInput() {
		// Refreshes the fields first, so text typed since the last read counts. The department and
		// hospital come from picker fields, and the diagnosis from its text view.
		readInputs();
		// && binds tighter than ||, so the last term is true only when photoPaths is non-null and
		// non-empty.
		return !TextUtils.isEmpty(visitDate) || !TextUtils.isEmpty(outHospitalDate)
				|| !TextUtils.isEmpty(doctorName)
				|| !TextUtils.isEmpty(educationTitle)
				|| !TextUtils.isEmpty(visitDeptName)
				|| !TextUtils.isEmpty(hospitalName)
				|| !TextUtils.isEmpty(diagnosisText.getText().toString())
				|| photoPaths != null && photoPaths.size() > 0;
	}
	
	
	private void hideKeyboard (View view) {
		KeyboardUtils.hideSoftKeyboard(this, view);
	}
	
	/**
	 * Deletes from disk each file in the shared photo list that still exists. The list itself is
	 * left unchanged.
	 */
	private class DeleteTempFilesTask implements Runnable {
		@Override
		public void run () {
			// 清除残留的临时图片文件
			if (photoPaths != null && photoPaths.size() > 0) {
				for (String filePath : photoPaths) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}
	
	/**
	 * 根据就诊类型设置相应的View
	 */
	private void updateVisitTypeViews (String visitType) {
		// Outpatient and emergency show one date, labelled as the visit date, and hide the
		// discharge row. In-hospital shows both rows, with the first labelled as admission. Any
		// other type leaves the views as they are. Example: going from IN_HOSPITAL to EXAMINATION
		// leaves the discharge row visible.
		VisitType vt = VisitType.getRc(Integer.valueOf(Integer.parseInt(visitType)));
		switch (vt) {
			case OUT_PATIENT:
			case EMERGENCY:
				inHospitalLayout.setVisibility(View.VISIBLE);
				visitDateLabel.setText("就诊日期");
				outHospitalLayout.setVisibility(View.GONE);
				break;
			case IN_HOSPITAL:
				inHospitalLayout.setVisibility(View.VISIBLE);
				visitDateLabel.setText("入院日期");
				outHospitalLayout.setVisibility(View.VISIBLE);
				break;
			default: // Ignore
				break;
		}
	}
}
