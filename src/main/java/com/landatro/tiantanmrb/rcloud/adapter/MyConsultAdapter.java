/*
 * Adapter that supplies one list row per consultation. setConsults swaps in a new list and
 * refreshes the list; getCount treats a missing list as empty. getView reuses rows through a
 * ViewHolder kept in the view's tag, then fills the doctor's avatar, an unread-count badge, the
 * doctor's name, profession and department, an order-status badge chosen from status and
 * statusOther, a type label picked by consultType, and the creation time.
 */
package com.landatro.tiantanmrb.rcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.zhuxing.frame.utils.ImageLoaderUtils;
import com.zhuxing.frame.view.CircleImageView;

import java.util.List;

public class MyConsultAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<MyConsult> consults;
	private Context context;

	public MyConsultAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setConsults(List<MyConsult> consultList) {
		// Keeps the caller's list reference, then triggers a redraw.
		this.consults = consultList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view can attach before data arrives.
		return consults == null ? 0 : consults.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes setConsults has run and the position is in range.
		return consults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; recycled rows get them back from
		// the holder stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myconsult,	null);
			viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
			viewHolder.icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.readStatusCard = (CardView) convertView.findViewById(R.id.cv_readStatus);
			viewHolder.readStatusText = (TextView) convertView.findViewById(R.id.tv_readStatus);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
			viewHolder.tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
			viewHolder.orderStatusCard = (CardView) convertView.findViewById(R.id.cv_orderStatus);
			viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.tv_orderStatus);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_des);
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyConsult myConsult = consults.get(position);

		final String doctorUserUrl = myConsult.getDoctorUserUrl();
		final String consultBillId = myConsult.getConsultBillId();
		final int unreadMessageCount = myConsult.getUnreadMessageCount();
		final String doctorUserName = myConsult.getDoctorUserName();
		final String profession = myConsult.getProfession();
		final String deptName = myConsult.getDeptName();
		final String status = myConsult.getStatus();
		final String statusOther = myConsult.getStatusOther();
		final String illnessDesc = myConsult.getIllnessDesc();
		final int consultType = myConsult.getConsultType();
		final String createTime = myConsult.getCreateTime();

		// Tags the icon layout with this row's bill id; the image is loaded only when the tag read
		// back matches that id.
		viewHolder.iconLayout.setTag(consultBillId);

		if (!TextUtils.isEmpty(doctorUserUrl)) {
			String tag = (String) viewHolder.iconLayout.getTag();
			if (consultBillId.equals(tag)) {
				ImageLoaderUtils.displayImage(MainApplication.getAppContext(), doctorUserUrl, viewHolder.icon);
			}
		} else {
			// Without a url the default doctor icon is set, replacing any avatar left by a
			// recycled row.
			viewHolder.icon.setImageResource(R.mipmap.consult_doctor_icon);
		}

		// The badge shows the count when it is above 0; INVISIBLE hides it but keeps its space.
		if(unreadMessageCount > 0) {
			viewHolder.readStatusCard.setVisibility(View.VISIBLE);
			viewHolder.readStatusText.setText(String.valueOf(unreadMessageCount));
		} else {
			viewHolder.readStatusCard.setVisibility(View.INVISIBLE);
		}
		viewHolder.title.setText(doctorUserName);
		viewHolder.tip1.setText(profession);
		viewHolder.tip2.setText(deptName);
		// Each status case shows the badge only for the statusOther values it lists and hides it
		// otherwise, e.g. status "20" with statusOther "0" shows it and with "1" hides it. Every
		// path sets visibility, so a recycled row never keeps a stale badge.
		switch (status) {
		case "40":
			if("0".equals(statusOther) || "1".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		case "-540":
			if("0".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;

		case "1":
			if("1".equals(statusOther) || "2".equals(statusOther) || "3".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		case "-500":
			if("1".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else if("2".equals(statusOther) || "3".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		case "200":
			if("1".equals(statusOther) || "2".equals(statusOther) || "3".equals(statusOther)
					|| "4".equals(statusOther) || "5".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		case "-520":
			if("1".equals(statusOther) || "3".equals(statusOther) || "4".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else if("2".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		case "20":
			if("0".equals(statusOther)){
				viewHolder.orderStatusCard.setVisibility(View.VISIBLE);
				viewHolder.orderStatusCard.setCardBackgroundColor(Color.parseColor(""));
				viewHolder.orderStatusText.setTextColor(Color.parseColor(""));
				viewHolder.orderStatusText.setText("");

			}else{
				viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			// An unlisted status hides the badge.
			viewHolder.orderStatusCard.setVisibility(View.INVISIBLE);
			break;
		}
		viewHolder.desc.setText(illnessDesc);
		// Types 1, 2 and any other value all set the same small icon; only the label line differs
		// per branch.
		switch (consultType) {
		case 1:
			viewHolder.typeIcon.setImageResource(R.mipmap.consult_small_icon);
			viewHolder.typeText.setText("");
			break;
		case 2:
			viewHolder.typeIcon.setImageResource(R.mipmap.consult_small_icon);
			viewHolder.typeText.setText("");
			break;
		default:
			viewHolder.typeIcon.setImageResource(R.mipmap.consult_small_icon);
			viewHolder.typeText.setText("");
			break;
		}
		viewHolder.date.setText(createTime);
		return convertView;
	}
	/**
	 * Holds the views of one row, created once per inflated view and stored in its tag.
	 */
	static class ViewHolder {
		RelativeLayout iconLayout;
		CircleImageView icon;
		CardView readStatusCard;
		TextView readStatusText;
		TextView title;
		TextView tip1;
		TextView tip2;
		CardView orderStatusCard;
		TextView orderStatusText;
		TextView desc;
		ImageView typeIcon;
		TextView typeText;
		TextView date;
	}
}
