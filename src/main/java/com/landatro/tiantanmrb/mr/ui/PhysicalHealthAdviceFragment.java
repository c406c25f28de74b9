/*
 * Loads health advice for one visit and shows it in a list that a ScrollableHelper container
 * scrolls. onCreate reads the visit record from the fragment arguments, and restoreState attaches
 * the adapter and starts the request. The response is parsed into a list; when that list is not
 * empty a tips footer is added once, and the adapter then receives the list. getContentView
 * exposes the same ListView to the scroll container.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.mr.adapter.PhysicalHealthAdviceAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.PhysicalHealthAdviceInfo;
import com.zhuxing.frame.view.ScrollableHelper;

import java.util.ArrayList;

/**
 * 体检健康建议Fragment
 */
public class PhysicalHealthAdviceFragment extends BaseFragment implements
        ScrollableHelper.ScrollableContainer {

    private ListView listView;
    private PhysicalHealthAdviceAdapter adapter;

    /**
     * Stays null until the advice response has been parsed.
     */
    private ArrayList<PhysicalHealthAdviceInfo> adviceList;
    private ClinicVisitRecord visitRecord;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_physicalhealthadvice,
                null);
        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "clinicVisitRecord" entry, because fetchHealthAdvice
        // dereferences it.
        visitRecord = (ClinicVisitRecord)getArguments().getSerializable("clinicVisitRecord");
    }

    @Override
    public void initView(View view) {
        listView = (ListView)view.findViewById(R.id.list_view);
    }

    /**
     * Reuses an existing adapter on later calls, but starts a new request each time.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new PhysicalHealthAdviceAdapter(appContext);
        }
        listView.setAdapter(adapter);
        fetchHealthAdvice();
    }

    @Override
    public void initData() {

    }

    private void fetchHealthAdvice() {

        // The idNo parameter is filled from the record's next-of-kin field, and patientName from
        // its relationship field.
        String idNo = visitRecord.getNextOfKen();
        String patientName = visitRecord.getRelationship();
        String visitId = visitRecord.getVisitId();
        String url = ApiUrls.buildGetUrl("/app/medicalCheckup/get_medical_suggest##1.0.5##",
                new String[]{"idNo", "patientName", "visitId"}, new String[]{idNo, patientName,
                        visitId});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // The cast relies on fastjson's parseArray returning an ArrayList.
                adviceList = (ArrayList<PhysicalHealthAdviceInfo>) JSON.parseArray(data,
                        PhysicalHealthAdviceInfo.class);
                showHealthAdvice();

            }
        });
    }

    private void showHealthAdvice() {
        // The footer is added only once (no footer yet), only for a non-empty list, and only while
        // the fragment is attached, since getResources needs an attached fragment.
        if (listView != null && listView.getFooterViewsCount() == 0 && adviceList != null && adviceList.size() > 0 &&
                isAdded()) {
            TextView footerView = new TextView(appContext);
            // Converts dp to pixels for the current screen; at a density of 2.0, 32dp becomes 64px
            // and 10dp becomes 20px.
            float x32 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources
                    ().getDisplayMetrics());
            float y10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources
                    ().getDisplayMetrics());
            footerView.setPadding((int)x32, (int)y10,
                    0, (int)y10);
            footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            footerView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R
                    .mipmap.tip2), null, null, null);
            footerView.setTextColor(getResources().getColor(R.color.textcolor_light));
            footerView.setText(R.string.physical_examination_tips);
            listView.addFooterView(footerView);
        }
        // The adapter is updated even when the list is null or empty; in that case only the footer
        // is skipped.
        adapter.setAdvices(adviceList);
    }

    @Override
    public View getContentView() {
        return listView;
    }
}
