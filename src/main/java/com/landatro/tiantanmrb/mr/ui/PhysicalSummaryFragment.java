/*
 * Lists the checkup summaries of one visit. onCreate takes the ClinicVisitRecord from the
 * arguments, initView finds the ListView, and restoreState attaches the adapter and calls
 * loadSummaryList. The HTTP callback of loadSummaryList parses the JSON reply into summaryList and
 * passes it to showSummaries, which adds a tip footer once and gives the list to the adapter.
 * Tapping a row opens PhysicalItemDetailsActivity with that item.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.mr.adapter.PhysicalSummaryAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.PhysicalSummaryInfo;
import com.zhuxing.frame.view.ScrollableHelper;

import java.util.ArrayList;

public class PhysicalSummaryFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
	private ListView listView;
	private PhysicalSummaryAdapter adapter;
	private ClinicVisitRecord clinicVisitRecord;
	private ArrayList<PhysicalSummaryInfo> summaryList;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_physicalsummary, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a ClinicVisitRecord under the key "clinicVisitRecord" in the
		// arguments, because loadSummaryList takes every query value from it.
		clinicVisitRecord = (ClinicVisitRecord) getArguments().get("clinicVisitRecord");
	}

	@Override
	public void initView(View view) {
		listView = (ListView) view.findViewById(R.id.list_view);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// The adapter is built once and kept, so a rebuilt view gets the same adapter again rather
		// than a fresh empty one. initView must already have set listView before this runs.
		if (adapter == null)
			adapter = new PhysicalSummaryAdapter(appContext);
		listView.setAdapter(adapter);
		loadSummaryList();
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PhysicalSummaryInfo item = (PhysicalSummaryInfo) adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("physicalSummaryInfo", item);
				Intent intent = new Intent(appContext, PhysicalItemDetailsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void loadSummaryList() {
		String hospitalNo = clinicVisitRecord.getHospitalNo();
		String idNo = clinicVisitRecord.getNextOfKen();
		String patientName = clinicVisitRecord.getRelationship();
		String visitId = clinicVisitRecord.getVisitId();
		// Keys and values are matched by index, so idNo is taken from the record's nextOfKen and
		// patientName from its relationship. Reordering one array without the other sends values
		// under the wrong names.
		String url = ApiUrls.buildGetUrl("/app/medicalCheckup/get_medical_summary##1.0.5##", new String[] { "hospitalNo", "idNo", "patientName", "visitId" }, new String[] { hospitalNo, idNo, patientName, visitId });

		HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
			@Override
			public void onEntry(BaseEntry entry) {
				String json = entry.getData();
				summaryList = (ArrayList<PhysicalSummaryInfo>) JSON.parseArray(json, PhysicalSummaryInfo.class);
				showSummaries();
			}
		});
	}

	private void showSummaries() {
		// The footer is added only when none exists yet, the list has rows and the fragment is
		// attached. This keeps repeated loads from stacking tips and keeps getResources from being
		// called after detach.
		if (listView != null && listView.getFooterViewsCount() == 0 && summaryList.size() > 0 && isAdded()) {
			TextView textView = new TextView(appContext);
			// Converts dp to pixels for the current screen: at density 2.0, 32dp gives 64px of
			// left padding and 15dp gives 30px top and bottom. The int casts drop any fraction.
			float dp1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
			float dp2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			textView.setPadding((int) dp1, (int) dp2, 0, (int) dp2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.tip2), null, null, null);
			textView.setTextColor(getResources().getColor(R.color.textcolor_light));
			textView.setText(R.string.physical_examination_tips);
			listView.addFooterView(textView);
		}
		// Runs even when no footer is added, so an empty result still reaches the adapter.
		adapter.setSummaryList(summaryList);
	}

	@Override
	public View getContentView() {
		return listView;
	}
}
