/*
 * Feeds a list of Dict entries to a wheel text picker, showing each entry's dictionary name by
 * index and reporting how many entries there are.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;

import com.landatro.tiantanmrb.common.view.wheelView.adapter.WheelTextAdapter;
import com.landatro.tiantanmrb.others.vo.Dict;

import java.util.List;

/**
 * 科室字典
 */

public class DictWheelAdapter extends WheelTextAdapter {

    private List<Dict> dicts;

    public DictWheelAdapter(Context context, List<Dict> dicts) {
        super(context);
        this.dicts = dicts;
    }

    @Override
    public CharSequence getItemText(int index) {

        CharSequence result = null;

        // Indexes outside 0 to size-1 return null, and a null entry shows as an empty string.
        if (index >= 0 && index < dicts.size()) {
            Dict dept = dicts.get(index);
            if (dept != null) {
                result = dept.getDictName();
            } else {
                result = "";
            }
        }

        return result;
    }

    @Override
    public int getItemsCount() {

        return dicts == null ? 0 : dicts.size();
    }
}
