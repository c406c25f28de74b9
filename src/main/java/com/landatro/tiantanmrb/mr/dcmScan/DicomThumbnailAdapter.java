/*
 * Backs a thumbnail list with one row per DcmGroupInfo group, drawing each group's thumbnail, its
 * count and a highlight for the selected row. setData swaps in the groups, the selected position
 * and the DocIndex, then asks the list to redraw. getView reuses rows through a view holder. It
 * shows the thumbnail from a JPEG in the app cache directory named after the thumbnail rowkey when
 * that file exists, and otherwise loads it with Glide from a stream URL built from the rowkey and
 * the DocIndex hospital number.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Dicom缩略图
 */
public class DicomThumbnailAdapter extends BaseAdapter {

    /**
     * Null until setData runs; getCount reports 0 rows while it is null, so getView is not asked
     * for rows before data arrives.
     */
    private ArrayList<DcmGroupInfo> groups;

    @Override
    public Object getItem(int position) {
        return getGroupInfo(position);
    }

    /**
     * -1 matches no row because positions start at 0, so no row is highlighted.
     */
    private int selectedPos = -1;

    private LayoutInflater inflater;
    private Context context;
    private DocIndex docIndex;

    public DicomThumbnailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     * @param dcmGroupInfos - 分组数据
     * @param docIndex - 唯一标记
     */
    public void setData(ArrayList<DcmGroupInfo> dcmGroupInfos, DocIndex docIndex, int pos) {
        // Keeps the caller's list reference, so later changes to that list show up on the next
        // redraw.
        groups = dcmGroupInfos;
        selectedPos = pos;
        this.docIndex = docIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    public DcmGroupInfo getGroupInfo(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Does not call notifyDataSetChanged, so the highlight moves only when the list next redraws
     * its rows.
     */
    public void setSelectedPos(int selectPos) {
        this.selectedPos = selectPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder stored as the tag
        // saves repeating the findViewById lookups on reuse.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_dicom_show, null);
            holder = new ThumbnailViewHolder();
            holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.frame_layout);
            holder.indicatorLayout = (RelativeLayout) convertView.findViewById(R.id.indicator_layout);
            holder.thumbnailIcon = (ImageView) convertView.findViewById(R.id.thumail_icon);
            holder.indicatorText = (TextView) convertView.findViewById(R.id.txt_indicator);

            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        DcmGroupInfo dcmGroupInfo = getGroupInfo(position);
        // The URL is built for every row but only used when no cached file exists.
        String url = ApiUrls.buildGetUrl("/app/dcm/image/stream", new String[] {"docrowkey", "hospitalNo"},
                new String[] {dcmGroupInfo.getThumbnailRowkey(), docIndex.getHospitalNo()});

        // Cached thumbnails are looked up as <cacheDir>/<thumbnailRowkey>.jpg.
        File file = new File(context.getCacheDir(), dcmGroupInfo.getThumbnailRowkey() + ".jpg");
        if (file.exists()) {
            // A recycled ImageView may still have a Glide load pending from an earlier row;
            // clearing it stops that load from overwriting the local bitmap later.
            Glide.clear(holder.thumbnailIcon);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[100 * 1024];
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and inSampleSize 2
            // halves each side, so a 512x512 file decodes to 256x256, a quarter of the pixels.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inSampleSize = 2;
            opts.inInputShareable = true;

            try {
                String path = file.getPath();
                FileInputStream in = new FileInputStream(path);
                Bitmap bitmap;
                try {
                    // decodeStream returns null for data it cannot decode; the ImageView is then
                    // given null and shows no image.
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                holder.thumbnailIcon.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(context).load(url).fitCenter().into(holder.thumbnailIcon);
        }

        // Concatenating with an empty string turns the int into text, so the CharSequence overload
        // of setText is used and not the string-resource-id one.
        holder.indicatorText.setText(""+dcmGroupInfo.getCount());
        if (position == selectedPos) {
            holder.frameLayout.setBackgroundResource(R.drawable.rectangle_shape_selected);
            holder.indicatorLayout.setBackgroundColor(context.getResources().getColor(R.color.them_color));
        } else {
            holder.frameLayout.setBackgroundResource(R.drawable.rectangle_shape_unselected);
            holder.indicatorLayout.setBackgroundColor(context.getResources().getColor(R.color.them_color_sub));
        }
        return convertView;
    }

    private class ThumbnailViewHolder {
        FrameLayout frameLayout;
        RelativeLayout indicatorLayout;
        ImageView thumbnailIcon;
        TextView indicatorText;
    }
}
