/*
 * Displays a list of MessageInfo entries as rows with a title, content, a two-line date label and
 * an unread marker. setMessages swaps the list and refreshes it. getView inflates a row once and
 * caches its views in a holder on the tag. It then parses the message's date-time string through
 * DateUtil and hands the formatted date and its year to buildDateSpan. Every type branch sets the
 * same name, content, date and read state; type 0 also sets the logo icon.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.view.HexagonView;
import com.landatro.tiantanmrb.home.vo.MessageInfo;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.util.DensityUtil;

import java.util.Date;
import java.util.List;

/**
 * 消息Adapter
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same object as context, cast in the constructor, so the adapter must be created with an
     * Activity or construction throws ClassCastException.
     */
    private Activity activity;
    private LayoutInflater inflater;

    //消息集合
    private List<MessageInfo> messages;

    public MessageAdapter(Context mContext) {
        this.context = mContext;
        this.activity = (Activity) mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * 为adapter添加数据
     *
     * @param messageInfoList
     */
    public void setMessages(List<MessageInfo> messageInfoList) {
        // Keeps the caller's list reference; a null list makes getCount return zero.
        this.messages = messageInfoList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount this has no null check, so it is only valid after setMessages has
        // supplied a non-null list and i is in range.
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MessageViewHolder viewHolder;
        // Inflates the layout and looks up the views only for a new row; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.item_message_display, null);
            viewHolder.personIcon = (HexagonView) convertView.findViewById(R.id.message_persion_icon);
            viewHolder.personName = (TextView) convertView.findViewById(R.id.message_persion_name);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            viewHolder.sendDate = (TextView) convertView.findViewById(R.id.message_send_date);
            viewHolder.notifyIcon = (ImageView) convertView.findViewById(R.id.message_notify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        //内容赋值
        MessageInfo messageInfo = messages.get(i);
        // For a null entry nothing is rebound, so a recycled row keeps its previous content.
        if (messageInfo != null) {
            int msgType = messageInfo.getMsgType();
            int isRead = messageInfo.getIsRead();
            messageInfo.getPid();
            String msgDateTime = messageInfo.getMsgDateTime();
            // The date-time string is parsed once, and the result feeds both the formatted date
            // and the year, which become the upper and lower lines of the date label.
            Date date = DateUtil.parseDateTime(msgDateTime);
            String formatDate = DateUtil.formatDateOrEmpty(date);
            String yearOf = DateUtil.yearOf(date);
            // Types other than 0 and 1 are bound like type 5. Only type 0 sets the icon, so the
            // other types show the layout's icon or one left over from an earlier type-0 row.
            switch (msgType) {
                case 0:
                    viewHolder.personIcon.setImageResource(R.mipmap.logo);
                    viewHolder.personName.setText(messageInfo.getMsgTitle());
                    viewHolder.titleView.setText(messageInfo.getMsgContent());
                    viewHolder.sendDate.setText(buildDateSpan(formatDate, yearOf));

                    //是否已读
                    if (isRead == 1) {
                        // isRead 1 hides the unread marker, and any other value, including 0,
                        // shows it; visibility is set both ways because rows are recycled.
                        viewHolder.notifyIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.notifyIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                // Binds the same fields as case 0 but leaves the icon as it is.
                case 1:
                    viewHolder.personName.setText(messageInfo.getMsgTitle());
                    viewHolder.titleView.setText(messageInfo.getMsgContent());
                    viewHolder.sendDate.setText(buildDateSpan(formatDate, yearOf));

                    //是否已读
                    if (isRead == 1) {
                        viewHolder.notifyIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.notifyIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                default:
                    viewHolder.personName.setText(messageInfo.getMsgTitle());
                    viewHolder.titleView.setText(messageInfo.getMsgContent());
                    viewHolder.sendDate.setText(buildDateSpan(formatDate, yearOf));

                    //是否已读
                    if (isRead == 1) {
                        viewHolder.notifyIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.notifyIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        return convertView;
    }


    /**
     * 构造 时间 模拟效果
     *
     * @param upStr
     * @param downStr
     * @return
     */
    private SpannableStringBuilder buildDateSpan(String upStr, String downStr) {
        // Builds a two-line label: upStr at DensityUtil.dpToPx(18) over downStr at
        // DensityUtil.dpToPx(11), both in one colour. For a 5-char upStr the spans cover 0 to 5,
        // then "\n", then downStr.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString upSpan = new SpannableString(upStr);
        // dpToPx returns pixels, and the single-argument AbsoluteSizeSpan constructor takes
        // pixels, so both text sizes scale with screen density.
        AbsoluteSizeSpan upAbs = new AbsoluteSizeSpan(DensityUtil.dpToPx(18.0F));
        ForegroundColorSpan upFore = new ForegroundColorSpan(Color.parseColor("#3E6175"));
        upSpan.setSpan(upAbs, 0, upSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        upSpan.setSpan(upFore, 0, upSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appending a SpannableString carries its spans into the builder, shifted by the builder's
        // current length, so spans set from index 0 of each part land at the right place.
        spannableStringBuilder.append(upSpan).append("\n");

        SpannableString downSpan = new SpannableString(downStr);
        AbsoluteSizeSpan downAbs = new AbsoluteSizeSpan(DensityUtil.dpToPx(11.0F));
        ForegroundColorSpan downFore = new ForegroundColorSpan(Color.parseColor("#3E6175"));
        downSpan.setSpan(downAbs, 0, downStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        downSpan.setSpan(downFore, 0, downStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(downSpan);
        return spannableStringBuilder;
    }

    /**
     * Caches the five child views of one message row.
     */
    static class MessageViewHolder {
        private HexagonView personIcon;//头部图片
        private TextView personName;//姓名
        private TextView titleView;//标题
        private TextView sendDate;//发送日期
        private ImageView notifyIcon;//消息图标
    }
}
