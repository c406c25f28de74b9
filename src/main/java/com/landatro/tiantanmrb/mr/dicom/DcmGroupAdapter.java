/*
 * Supplies the cells of a grid of DICOM image groups. Each cell is a fixed-size frame with a
 * thumbnail, a count badge and a highlight when its position is the selected one. The thumbnail is
 * loaded with Glide from a URL built from the group's thumbnail row key and the hospital number of
 * the shared DocIndex. setData replaces the groups, the index and the selection together and
 * redraws. setSelectedPos only stores the new position, so the highlight moves on the next rebind.
 */
package com.landatro.tiantanmrb.mr.dicom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * @描述:dicom图组适配器
 */
public class DcmGroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DcmGroupInfo> groups;
    /**
     * Pixel size given to every cell's frame on each bind.
     */
    private int itemWidth, itemHeight;
    /**
     * -1 matches no position, since positions start at 0, so no cell is highlighted until a real
     * index is set.
     */
    private int selectedPos = -1;
    private DocIndex docIndex;

    public DcmGroupAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * getView reads docIndex for every row, so a non-empty group list must come with a non-null
     * DocIndex.
     */
    public void setData(ArrayList<DcmGroupInfo> groups, DocIndex docIndex, int selectedPos) {
        this.groups = groups;
        this.selectedPos = selectedPos;
        this.docIndex = docIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data set yet, the grid shows no cells and getView is never called.
        return this.groups != null ? this.groups.size() : 0;
    }

    public DcmGroupInfo getGroupInfo(int position) {
        // There is no bounds check, so callers must pass a position below getCount().
        return this.groups.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGroupInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * No notifyDataSetChanged here, so the caller must trigger a redraw for the highlight to move.
     */
    public void setSelectedPos(int selectPos) {
        this.selectedPos = selectPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DcmGroupViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the cell's size comes from the LayoutParams set on the
            // frame at each bind.
            convertView = inflater.inflate(R.layout.item_dicom_show, null);
            holder = new DcmGroupViewHolder();
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout);
            holder.indicatorLayout = (RelativeLayout) convertView.findViewById(R.id.indicator_layout);
            holder.thumbnailIcon = (ImageView) convertView.findViewById(R.id.thumail_icon);
            holder.indicatorText = (TextView) convertView.findViewById(R.id.txt_indicator);
            convertView.setTag(holder);
        } else {
            holder = (DcmGroupViewHolder) convertView.getTag();
        }
        DcmGroupInfo dcmGroupInfo = getGroupInfo(position);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, itemHeight);//图像网格条目大小
        holder.frameLayout.setLayoutParams(llp);
        String url = ApiUrls.getDcmImageUrl(dcmGroupInfo.getThumbnailRowkey(), docIndex.getHospitalNo());

        Glide.with(context).load(url)//图像网格条目图片
                .fitCenter()
                .into(holder.thumbnailIcon);
        holder.indicatorText.setText(dcmGroupInfo.getCount() + "");
        // A single-image group hides the badge. A group of 3 shows the badge reading "3".
        if (dcmGroupInfo.getCount() > 1) {
            holder.indicatorLayout.setVisibility(View.VISIBLE);
            holder.indicatorText.setText(dcmGroupInfo.getCount() + "");
        } else {
            holder.indicatorLayout.setVisibility(View.GONE);
        }
        // Both branches set a background, so a recycled view never keeps a highlight from an
        // earlier position.
        if (position == selectedPos) {
            holder.frameLayout.setBackgroundResource(R.drawable.rectangle_shape_selected);
        } else {
            holder.frameLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return convertView;
    }

    /**
     * Stored in the view's tag, so findViewById runs only once per inflated cell.
     */
    private class DcmGroupViewHolder {
        FrameLayout frameLayout;
        ImageView thumbnailIcon;
        TextView indicatorText;
        RelativeLayout indicatorLayout;
    }
}
