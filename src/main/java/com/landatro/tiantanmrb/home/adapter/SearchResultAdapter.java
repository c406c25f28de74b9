/*
 * Lists plain search-result strings using the main-sickness row layout, with its handler icon
 * hidden. setSearchResults swaps the list and refreshes it. getView fetches each string through
 * getItem and caches the name view in a holder on the row's tag.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

import java.util.ArrayList;

/**
 * 搜索结果Adapter
 */
public class SearchResultAdapter extends BaseAdapter {

    //调用上下文
    private Context context;

    //String类型集合
    private ArrayList<String> searchResults;

    /**
     * No inflater is stored here; getView obtains one from the context each time it inflates a
     * row.
     */
    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * 为adapter设置数据
     * @param searchResultList
     */
    public void setSearchResults(ArrayList<String> searchResultList) {
        this.searchResults = searchResultList;
        notifyDataSetChanged();
    }

    /**
     * 重写父类方法，获得数据长度大小
     *
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setSearchResults supplies
        // data.
        return searchResults == null ? 0 : searchResults.size();
    }

    /**
     * 重写父类方法，获得对应位置的字符串数据
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // No null check here, so this relies on a list having been set; getCount keeps getView
        // from calling it while the list is null.
        return searchResults.get(position);
    }

    /**
     * 重写父类方法，获得iD
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 重写父类方法，设置布局、数据
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        if (convertView == null) {
            holder = new SearchResultViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_mainsick, null);
            holder.sickName = (TextView) convertView.findViewById(R.id.tv_sick_name);
            // Hidden only when the row is inflated; recycled rows stay hidden because nothing else
            // changes that view's visibility.
            convertView.findViewById(R.id.iv_handler).setVisibility(View.GONE); //隐藏按钮
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }
        // getItem returns Object, so this cast relies on the list holding strings, which
        // setSearchResults' parameter type ensures.
        String mainSick = (String) getItem(position);
        holder.sickName.setText(mainSick);
        return convertView;
    }

    /**
     * 列表项ViewHolder
     */
    class SearchResultViewHolder {
        private TextView sickName;  //名字
    }

}
