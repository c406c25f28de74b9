/*
 * Shows a pinned-section list inside a pull-to-refresh container that can be pulled from either
 * end. buildSampleReminds makes 50 random DrugRemind entries, inserts a marker entry in front of
 * the first one and groups them all by start date into dateGroupedReminds. The list itself is
 * filled by SectionedArrayAdapter with 26 lettered sections of generated rows. Section rows report
 * type 1 through isItemViewTypeSectioned, and tapping a row shows its position and text in a
 * toast.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.refresh.PinnedSectionListView;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshPinnedSectionListView;
import com.landatro.tiantanmrb.home.vo.DrugRemind;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class DrugRemindAddPubActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private PullToRefreshPinnedSectionListView pullToRefreshList;
    private PinnedSectionListView listView; // listview主体
    /**
     * Maps each date string to the reminds with that start date, in the order each date first
     * appears.
     */
    private Map<String, ArrayList<DrugRemind>> dateGroupedReminds;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drugremind_addpub;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildSampleReminds();
        setupSectionList();
    }

    @Override
    public void initViews2() {
        titleBar= (TitleBarView) findViewById(R.id.title_bar);
        pullToRefreshList = (PullToRefreshPinnedSectionListView) findViewById(R.id.ptr_lv);
        listView = (PinnedSectionListView) pullToRefreshList.getRefreshableView();
    }

    private void buildSampleReminds() {
        titleBar.setTitleText("修改用药提醒");
        titleBar.setBtnLeft(R.mipmap.nav_back);

        // BOTH allows pulling from the top and from the bottom.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);// 设置可上拉下拉
        // Init data
        final int BLOCKS_COUNT = 50;
        Random r = new Random();
        List<DrugRemind> simpleData = new ArrayList<>();
        String start = "201";
        int n = 0;
        for (int i = 0; i < BLOCKS_COUNT; i++) {
            // n ranges from 0 to 5, so each start date is one of "2010" to "2015".
            n = r.nextInt(6);
            DrugRemind drugRemind = new DrugRemind();
            drugRemind.setDrugUseDesc("这是第" + i + "随机生成用药对象");
            drugRemind.setDrugStartDate(start + n);
            simpleData.add(drugRemind);
        }
        ListIterator<DrugRemind> iterator = simpleData.listIterator();
        while (iterator.hasNext()) {
            DrugRemind simpleItem = iterator.next();
            // Matches the element at index 0. Trace: next() returns it with the cursor at 1,
            // previous() moves the cursor back to 0, add() puts the marker at index 0, and next()
            // steps past the original again. The original now sits at index 1, so it does not
            // match a second time.
            if (simpleData.indexOf(simpleItem) == 0) {
                DrugRemind temp = new DrugRemind();
                temp.setViewType(1);
                // The marker copies the first entry's date, so it lands in the same group.
                temp.setDrugStartDate(simpleItem.getDrugStartDate());
                // 通过迭代器插入到首位
                iterator.previous();
                iterator.add(temp);
                iterator.next();
            }
        }
        // A LinkedHashMap keeps groups in first-seen order; the marker comes first in the list, so
        // it heads its date's group.
        dateGroupedReminds = new LinkedHashMap<>();
        for (DrugRemind remind : simpleData) {
            String date = remind.getDrugStartDate();
            if (dateGroupedReminds.containsKey(date)) {
                ArrayList<DrugRemind> localreminds = dateGroupedReminds.get(date);
                localreminds.add(remind);
            } else {
                ArrayList<DrugRemind> temp = new ArrayList<>();
                temp.add(remind);
                dateGroupedReminds.put(date, temp);
            }
        }
    }

    private void setupSectionList() {
        titleBar.getBtnLeft().setOnClickListener(this);

        // simple_list_item_1 has a TextView as its root, which getView relies on when it casts
        // each row.
        listView.setAdapter(new SectionedArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListItem item = (ListItem) listView.getAdapter().getItem(position);
                // When the adapter returns no item for the position, the toast falls back to the
                // position alone.
                if (item != null) {
                    CommonUtils.showToast("Item " + position + ": " + item.text, 0);
                } else {
                    CommonUtils.showToast("Item " + position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                DrugRemindAddPubActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fills itself in the constructor and tags each row as TYPE_ITEM or TYPE_SECTION so
     * PinnedSectionListView can tell section rows apart.
     */
    static class SectionedArrayAdapter extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionCallback {

        /**
         * Section backgrounds cycle through these four colors by section index.
         */
        private static final int[] SECTION_COLORS = {android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_red_light};

        public SectionedArrayAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            // Builds 26 sections, 'A' to 'Z', without clearing first.
            buildSections('A', 'Z', false);
        }

        /**
         * Only the span from..to is used for the count; labels always start at 'A' whatever from
         * is. Existing rows are cleared only when isShuffled is true.
         */
        public void buildSections(char from, char to, boolean isShuffled) {
            if (isShuffled)
                clear();
            // number of 'sections' you want
            int sectionsNumber = to - from + 1;
            onSectionCountChanged(sectionsNumber);

            int itemCount = 0;
            int listPosition = 0;
            // sectionPosition holds the section index (itemCount) on the section row and on each
            // of its items, while listPosition counts every row added.
            for (char i = 0; i < sectionsNumber; i++) {
                ListItem listItem = new ListItem(ListItem.TYPE_SECTION, String.valueOf((char) ('A' + i)));
                listItem.sectionPosition = itemCount;
                listItem.listPosition = listPosition++;
                onSectionAdded(listItem, itemCount);
                add(listItem);
                // each section will contain from 0 to 25 items
                final int range = (int) Math
                        .abs(25 * Math.cos(2.0943951023931953 * sectionsNumber / (i + 1.0F)));
                for (int j = 0; j < range; j++) {
                    ListItem item = new ListItem(ListItem.TYPE_ITEM, listItem.text.toUpperCase(Locale.ENGLISH) + " - " + j);
                    item.sectionPosition = itemCount;
                    item.listPosition = listPosition++;
                    add(item);
                }
                itemCount++;
            }
        }

        /**
         * Empty hooks: the first is called once before any row is added, the second for each
         * section row; subclasses can override them.
         */
        protected void onSectionCountChanged(int sectionsNumber) { }
        protected void onSectionAdded(ListItem section, int sectionPosition) { }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter fills the row text from ListItem.toString().
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(Color.DKGRAY);
            view.setTag(position + "");
            final ListItem item = getItem(position);
            // Only section rows get a background. The two kinds are separate view types, so a
            // colored section view is not recycled for an item. Example: section index 5 uses 5 %
            // 4 = 1, holo_orange_light.
            if (item.viewType == ListItem.TYPE_SECTION) {
                view.setBackgroundColor(parent.getResources().getColor(
                        SECTION_COLORS[item.sectionPosition % SECTION_COLORS.length]));
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two types match TYPE_ITEM (0) and TYPE_SECTION (1); every value from getItemViewType
            // must stay below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored 0 or 1 directly, which fits the 0-based range ListView expects.
            return getItem(position).viewType;
        }

        @Override
        public boolean isItemViewTypeSectioned(int viewType) {
            // Marks type 1 rows as the section rows for PinnedSectionListView.
            return viewType == ListItem.TYPE_SECTION;
        }

    }

    /**
     * A row's label and kind, plus its section index and its absolute position in the list.
     */
    static class ListItem {
        public static final int TYPE_SECTION = 1;
        public static final int TYPE_ITEM = 0;

        public final String text;
        public final int viewType;
        public int sectionPosition;
        public int listPosition;

        public ListItem(int viewType, String text) {
            this.viewType = viewType;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows this text in the row's TextView.
            return text;
        }
    }

    /**
     * Reports zero rows and no sectioned types, so a list given this adapter shows nothing and
     * never asks it for a row view.
     */
    class PlaceholderAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionCallback {
        private Map<String, ArrayList<DrugRemind>> dateReminds;

        @Override
        public boolean isItemViewTypeSectioned(int viewType) {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }
}
