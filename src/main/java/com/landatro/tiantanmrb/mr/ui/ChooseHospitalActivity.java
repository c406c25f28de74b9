/*
 * Lets the user pick a hospital and returns its number and name to the caller as a RESULT_OK
 * intent with the extras "hospitalNo" and "hospitalName". At creation, two lists are filled from
 * the local database: partner hospitals as the common-use list, and all hospitals. Focusing the
 * search field swaps in a search panel whose list is refilled after every text change. It shows
 * database matches, the full list when the text is empty, or a single placeholder row with id 0
 * when nothing matches. All three lists use the inner HospitalAdapter.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.others.vo.HospitalInfo;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.view.ListViewInScrollLayout;

import java.util.List;

/**
 * 功能描述：用户选择医院界面
 */

public class ChooseHospitalActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_hospital_choose_layout;
    }

    /**
     * onCreate uses these views right after super.onCreate, so they must already be assigned by
     * then.
     */
    EditText searchEdit;
    ListView allHospitalList;
    ImageView goBackButton;
    ListViewInScrollLayout commonUseList;
    ListView searchList;
    LinearLayout searchContentLayout;
    LinearLayout showContentLayout;
    private LayoutInflater inflater;

    @Override
    public void initViews2() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        allHospitalList = (ListView) findViewById(R.id.all_hospital_list);
        goBackButton = (ImageView) findViewById(R.id.go_back);
        commonUseList = (ListViewInScrollLayout) findViewById(R.id.common_use_hospital);
        searchList = (ListView) findViewById(R.id.search_list);
        searchContentLayout = (LinearLayout) findViewById(R.id.search_content_layout);
        showContentLayout = (LinearLayout) findViewById(R.id.show_content_layout);
    }

    /**
     * The search adapter is created only on the first text change.
     */
    private HospitalAdapter commonUseAdapter;
    private HospitalAdapter allHospitalAdapter;
    private HospitalAdapter searchAdapter;
    private List<HospitalInfo> allHospitals;
    /**
     * Read by the back button to decide between leaving search and finishing.
     */
    private boolean searchMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // Kept as a field because an empty search text shows this same list again.
        allHospitals = DbManager.getInstance(this).getAllHospitalInfos();
        List<HospitalInfo> partnerHospitals = DbManager.getInstance(this).getPartnerHospitalInfos();
        commonUseAdapter = new HospitalAdapter();
        commonUseAdapter.setHospitals(partnerHospitals);
        commonUseList.setAdapter(commonUseAdapter);
        allHospitalAdapter = new HospitalAdapter();
        allHospitalAdapter.setHospitals(allHospitals);
        allHospitalList.setAdapter(allHospitalAdapter);
        // The screen starts on the browse panel with the field unfocused; the search panel appears
        // only when the field gains focus.
        searchEdit.clearFocus();
        setSearchMode(false);
        // Bound after all adapters in this method exist, because the click handlers read from
        // them.
        bindListeners();
    }

    private void bindListeners() {
        goBackButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchTxt = s.toString();
                Logger.d("=====s.txt: " + searchTxt);
                // Any non-empty text queries the database again. Clearing the text falls through
                // to the full list below.
                if (!TextUtils.isEmpty(searchTxt)) {
                    List<HospitalInfo> searchHospitals = DbManager.getInstance(ChooseHospitalActivity.this).searchHospitalInfos(searchTxt);
                    if (searchAdapter == null) {
                        searchAdapter = new HospitalAdapter();
                        searchList.setAdapter(searchAdapter);
                    }
                    Logger.d("====searchHospitals.size: " + searchHospitals.size());
                    // The placeholder is appended to the list returned by the search, so that list
                    // must accept add. For example, typing "abc" with no match yields one row
                    // whose custom name is "abc".
                    if (searchHospitals.size() == 0) {//没有包含用户搜索内容信息时，自建医院内容
                        HospitalInfo hospitalInfo = new HospitalInfo();
                        hospitalInfo.setId(0L);
                        hospitalInfo.setHospitalName("没有包含\"" + searchTxt + "\"的医院信息，点击创建");
                        hospitalInfo.setHospitalNo("自建");
                        hospitalInfo.setHospitalName_custom(searchTxt);
                        searchHospitals.add(hospitalInfo);
                    }
                    searchAdapter.setHospitals(searchHospitals);
                } else {
                    if (searchAdapter == null) {
                        searchAdapter = new HospitalAdapter();
                        searchList.setAdapter(searchAdapter);
                    }
                    // The search list and the all-hospitals list then share the same list object.
                    searchAdapter.setHospitals(allHospitals);
                }
            }
        });
        // Focus alone decides which panel is visible, so losing focus returns to the browse panel.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSearchMode(hasFocus);
            }
        });
        commonUseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from a click on this list, so it is within the adapter's
                // count.
                HospitalInfo hospitalInfo = commonUseAdapter.getHospital(position);
                if (hospitalInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        allHospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalInfo hospitalInfo = allHospitalAdapter.getHospital(position);
                if (hospitalInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the placeholder row, the name returned is the typed text kept in the
                // custom name.
                HospitalInfo hospitalInfo = searchAdapter.getHospital(position);
                if (hospitalInfo != null) {
                    Intent intent = new Intent();
                    // For the placeholder row, the number returned is "自建".
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getId() == 0 ? hospitalInfo.getHospitalName_custom() : hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Exactly one of the two panels is visible after each call.
     */
    private void setSearchMode(boolean searchFlag) {
        if (searchFlag) {
            searchContentLayout.setVisibility(View.VISIBLE);
            showContentLayout.setVisibility(View.GONE);
        } else {
            searchContentLayout.setVisibility(View.GONE);
            showContentLayout.setVisibility(View.VISIBLE);
        }
        searchMode = searchFlag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                // The first back press inside search returns to browsing, and a later press closes
                // the screen.
                if (searchMode) {
                    setSearchMode(false);
                    searchEdit.clearFocus();
                } else {
                    finish();
                }
                break;
        }
    }

    private class HospitalAdapter extends BaseAdapter {

        private List<HospitalInfo> hospitals;

        /**
         * Stores the given list itself and redraws, so later changes to that list appear on the
         * next redraw.
         */
        public void setHospitals(List<HospitalInfo> datas) {
            this.hospitals = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return this.hospitals != null ? hospitals.size() : 0;
        }

        public HospitalInfo getHospital(int position) {
            return this.hospitals.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getHospital(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                HospitalViewHolder viewHolder = new HospitalViewHolder();
                convertView = inflater.inflate(R.layout.item_home_mainsick, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_sick_name);
                // Hidden once at inflation; recycled rows keep it hidden.
                convertView.findViewById(R.id.iv_handler).setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }
            HospitalViewHolder viewHolder = (HospitalViewHolder) convertView.getTag();
            HospitalInfo hospitalInfo = getHospital(position);
            if (hospitalInfo != null) {
                // Placeholder row: it shows the prompt on every bind. A click returns the typed
                // text kept in the custom name.
                if (hospitalInfo.getId() == 0) {//自建信息时处理
                    viewHolder.nameText.setText(hospitalInfo.getHospitalName());
                } else
                    viewHolder.nameText.setText(hospitalInfo.getHospitalName());
            }
            return convertView;
        }


        public class HospitalViewHolder {
            TextView nameText;
        }
    }

}
