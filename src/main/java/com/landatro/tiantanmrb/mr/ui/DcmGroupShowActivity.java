/*
 * Shows all DICOM image groups of a document as a grid of square cells, with the group passed in
 * highlighted. Tapping a cell returns that group and its position. The starting intent must carry
 * the extras "dcmGroupList", "groupIndex" and "docIndex". These feed DcmGroupAdapter.setData, and
 * the result carries "dcmGroup" and "groupIndex".
 */
package com.landatro.tiantanmrb.mr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.dicom.DcmGroupAdapter;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.DensityUtil;
import com.zhuxing.frame.utils.device.DeviceUtils;

import java.util.ArrayList;

/**
 * @描述:dicom图组展示
 */
public class DcmGroupShowActivity extends BaseActivity {

    private TitleBarView titleBar;
    private GridView groupGrid;
    private DocIndex docIndex;
    private DcmGroupAdapter adapter;
    private ArrayList<DcmGroupInfo> groups;

    /**
     * Position of the group to highlight, received from the caller.
     */
    private int groupIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcm_group_layout;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        groupGrid = (GridView) findViewById(R.id.dcm_group_grid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The caller must supply this extra; otherwise the adapter shows an empty grid.
        groups = (ArrayList<DcmGroupInfo>) bundle.getSerializable("dcmGroupList");
        // Bundle.getInt gives 0 when the key is absent, so the first cell would be highlighted.
        groupIndex = bundle.getInt("groupIndex");
        docIndex = (DocIndex) bundle.getSerializable("docIndex");

        setupTitleBar();
        int screenWidth = DeviceUtils.getScreenWidth(this);
        // Each cell is a quarter of the screen width less 6 dp, with 0.5 added before the int
        // cast. The same value is used for the height, so cells are square.
        int itemwh = (int) ((screenWidth - DensityUtil.dpToPx(this, 6.0F)) / 4 + 0.5f);
        adapter = new DcmGroupAdapter(this, itemwh, itemwh);
        groupGrid.setAdapter(adapter);
        // The received index becomes the adapter's selection, so the current group appears
        // highlighted.
        adapter.setData(groups, docIndex, groupIndex);

        bindListeners();
    }

    private void setupTitleBar() {
        titleBar.setTitleText("全部");
        titleBar.setBtnLeft(R.mipmap.go_back);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void bindListeners(){
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so it matches the
                // tapped cell.
                DcmGroupInfo dcmGroupInfo = groups.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dcmGroup", dcmGroupInfo);//返回选择的图组信息
                // The position is returned as well, so the caller can highlight that cell when
                // opening this grid again.
                bundle.putInt("groupIndex", position);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    
    }
}
