/*
 * Supplies the rows of a service list: setServiceInfoList swaps in the data and triggers a redraw,
 * and getView fills each row with a service's name, description and an icon whose address comes
 * from ApiUrls.getImageUrl. A row's child views are looked up once when it is first inflated and
 * cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups. With no list
 * set, getCount reports zero rows.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.home.vo.ServiceInfo;
import com.zhuxing.frame.utils.ImageLoaderUtils;

import java.util.List;

/**
 * @description：服务列表适配器
 */
public class HomeServiceAdapter extends BaseAdapter {

    private Context context;

    private final LayoutInflater inflater;
    /**
     * Null until setServiceInfoList is first called; every reader checks for that.
     */
    private List<ServiceInfo> serviceInfoList;


    public HomeServiceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * The adapter keeps the caller's list object itself, so later edits to that list show only
     * after another notifyDataSetChanged.
     */
    public void setServiceInfoList(List<ServiceInfo> infos) {
        serviceInfoList = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceInfoList == null ? 0 : serviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Null comes back for a null or empty list; a position outside a non-empty list still
        // fails inside List.get.
        ServiceInfo item = null;
        if (serviceInfoList != null && serviceInfoList.size() > 0) {
            item = serviceInfoList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means no row can be reused, so one is inflated and its holder is
        // attached; otherwise the holder saved on the recycled row is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_home_service, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_service);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_serviceTitle);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tv_serviceDes);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Whenever getCount returns zero, no rows are requested, so this guard only matters if the
        // list is emptied without notifying.
        if (serviceInfoList != null && serviceInfoList.size() > 0) {
            ServiceInfo item = serviceInfoList.get(position);
            String title = item.getServiceName();
            String description = item.getServiceDisc();
            String iconUrl = ApiUrls.getImageUrl(item.getIconUrl(), false);
            viewHolder.title.setText(title);
            viewHolder.description.setText(description);
            ImageLoaderUtils.displayImage(context, iconUrl, R.mipmap.service_defaul, viewHolder.icon);
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView description;
    }
}
