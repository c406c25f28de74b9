/*
 * Shows a list of strings, one per row, each in the home-screen item_home_mainsick layout with its
 * iv_handler view hidden; setSearchResultList replaces the data and refreshes the list.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

import java.util.ArrayList;

public class MainSickAdapter extends BaseAdapter {

	private ArrayList<String> searchResultList;
	private Context context;

	public MainSickAdapter(Context context) {
		this.context = context;
	}

	public void setSearchResultList(ArrayList<String> searchResultList) {
		this.searchResultList = searchResultList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchResultList == null ? 0 : searchResultList.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here: getView only asks for positions below getCount, which is 0 while the
		// list is null.
		return searchResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainSickViewHolder holder;
		if (convertView == null) {
			holder = new MainSickViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_mainsick, null);
			holder.sickNameView = (TextView) convertView
					.findViewById(R.id.tv_sick_name);
			// The handler view is hidden once, at inflation, and recycled rows keep it GONE.
			convertView.findViewById(R.id.iv_handler).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (MainSickViewHolder) convertView.getTag();
		}
		String mainSick = (String) getItem(position);
		holder.sickNameView.setText(mainSick);
		return convertView;
	}

	class MainSickViewHolder {
		private TextView sickNameView;
	}
}
