/*
 * Fills a list with rows whose remaining-days label and progress bar are both driven by the row
 * position. getView builds the coloured label through buildDaysLeftText. It picks one of two
 * progress drawables by the same more-than-3 threshold and sets the bar's progress to the
 * position. Row views are cached in a holder on each recycled row's tag.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

/**
 * 用药提醒Adapter
 */
public class DrugRemindAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater inflater;                  //布局管理器

    public DrugRemindAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed row count, so getView receives positions 0 to 29 regardless of any data.
        return 30;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DrugRemindViewHolder viewHolder;
        // Inflates the layout and looks up its views only for new rows; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            viewHolder = new DrugRemindViewHolder();
            convertView = inflater.inflate(R.layout.item_drug_remind, null);
            viewHolder.drugName = (TextView) convertView.findViewById(R.id.tv_drugName);
            viewHolder.drugRate = (TextView) convertView.findViewById(R.id.tv_drugRate);
            viewHolder.drugTime = (TextView) convertView.findViewById(R.id.tv_drugTime);
            viewHolder.drugRemain = (TextView) convertView.findViewById(R.id.tv_drugRemain);

            viewHolder.remainProgress = (ProgressBar) convertView.findViewById(R.id.pb_drugRemain);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DrugRemindViewHolder) convertView.getTag();
        }

        //构造剩余天数文字及进度条
        SpannableString spannableString = buildDaysLeftText(String.valueOf(i));
        // For position 12 the label reads 剩余12天, with "12" in the theme colour.
        viewHolder.drugRemain.setText(spannableString);
        // Uses the same threshold as buildDaysLeftText: positions 3 and below get the second
        // drawable and the fixed text colour, while 4 and above get the first drawable and the
        // theme colour.
        if (i > 3) {
            viewHolder.remainProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_progressbar));
        } else {
            viewHolder.remainProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_progressbar2));
        }

        // Progress equals the position, and the bar's maximum comes from the layout, so the filled
        // fraction depends on that maximum.
        viewHolder.remainProgress.setProgress(i);
        return convertView;
    }

    /**
     * 构造 剩余天数 文字，天数按多少显示不同颜色
     *
     * @param days
     * @return
     */
    private SpannableString buildDaysLeftText(String days) {
        // The prefix is two characters, so the day digits start at index 2 and end at 2 plus their
        // length; for "7" the span covers indices 2 to 3, for "12" indices 2 to 4.
        SpannableString spannableString = new SpannableString("剩余" + days + "天");
        //剩余天数大于3天与不足3天显示不同颜色
        Integer daysInt = Integer.valueOf(days);
        // Integer.valueOf would throw on non-numeric text, but days always comes from
        // String.valueOf of a position here. Counts above 3 get the theme colour; 3 or fewer get
        // the fixed colour.
        if (daysInt> 3) {
            spannableString.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.them_color)),
                    2, days.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#f0726c")),
                    2, days.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return spannableString;
    }

    /**
     * Caches the row's child views, which are looked up once when the row is inflated.
     */
    static class DrugRemindViewHolder {
        private TextView drugName;
        private TextView drugRate;
        private TextView drugTime;
        private TextView drugRemain;
        private ProgressBar remainProgress;
    }
}
