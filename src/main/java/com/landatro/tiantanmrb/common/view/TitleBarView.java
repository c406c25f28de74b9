/*
 * A custom title bar. The constructors inflate a fixed layout into this RelativeLayout and cache
 * its child views. The setters then show, hide, label and wire those views. Setters that give a
 * button an icon or a side text also make it visible and clickable. hideAll and setViewGroup
 * switch the bar to the two-option radio group, and the getters hand out the cached children for
 * anything the setters do not cover.
 */
package com.landatro.tiantanmrb.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

public class TitleBarView extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "TitleBarView";

	/**
	 * Kept for inflating the layout and resolving colors in the text-color setters.
	 */
	private Context context;

	private RelativeLayout titleBarRoot;

	private ImageButton btnLeft;
	private RadioButton radioButtonLeft, radioButtonRight;
	private ImageButton btnRight;
	private ImageButton btnRight1;
	private TextView centerTitle;
	private RadioGroup radioGroup;
	private TextView rightText;
	private TextView leftText;

	public TitleBarView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Every setter and getter uses the fields filled here, so both constructors call this before
	 * anything else. Inflating with this as the parent attaches the layout's views directly to the
	 * bar.
	 */
	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
		titleBarRoot = (RelativeLayout) findViewById(R.id.title_bar_root);
		btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		btnRight = (ImageButton) findViewById(R.id.title_btn_right);
		btnRight1 = (ImageButton) findViewById(R.id.title_btn_right_1);
		radioButtonLeft = (RadioButton) findViewById(R.id.button_group_one);
		radioButtonRight = (RadioButton) findViewById(R.id.button_group_two);
		centerTitle = (TextView) findViewById(R.id.title_txt);
		radioGroup = (RadioGroup) findViewById(R.id.button_group);
		leftText = (TextView) findViewById(R.id.title_tv_left);
		rightText = (TextView) findViewById(R.id.title_tv_right);
	}

	// 设置title标题栏背景色
	public void setTitleBarBackGroundColor(int color) {
		titleBarRoot.setBackgroundColor(color);
	}

	/*
	 * 设置基本的标题栏控件属性（默认为标题标题栏）
	 * 
	 * @param LeftVisibility 左侧按钮是否可见 0为可见，8为不可见
	 * 
	 * @param rightVisibility 右侧按钮是否可见 0为可见，8为不可见
	 * 
	 * @param centerVisibility 标题是否可见 0为可见，8为不可见
	 * 
	 * @param center1Visibilter 左右两个按钮标题是否可见 0为可见，8为不可见
	 */
	public void setCommonTitle(int LeftVisibility, int centerVisibility,
			int center1Visibilter, int rightVisibility) {
		// Each argument is a View visibility constant passed straight through. The second right
		// button and the two side texts are not touched.
		btnLeft.setVisibility(LeftVisibility);
		btnRight.setVisibility(rightVisibility);
		centerTitle.setVisibility(centerVisibility);
		radioGroup.setVisibility(center1Visibilter);
	}

	// 隐藏所有
	public void hideAll() {
		// Leaves btnRight1 and both side texts in whatever state they already had.
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);
	}

	// 设置标题栏两个按钮
	public void setViewGroup(String... buttonStres) {
		// Fewer than two labels throws; any labels after the second are ignored.
		if (buttonStres.length < 2)
			throw new IllegalArgumentException();
		// Other controls are hidden first, so the radio group replaces the title and the icon
		// buttons.
		hideAll();
		radioGroup.setVisibility(View.VISIBLE);
		radioButtonLeft.setText(buttonStres[0]);
		radioButtonRight.setText(buttonStres[1]);
	}

	// 设置左按钮图片资源
	public void setBtnLeft(int icon) {
		// Making the button visible and clickable here lets callers skip setCommonTitle when they
		// only need an icon.
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setClickable(true);
		btnLeft.setImageResource(icon);
	}

	// 设置右按钮图片资源
	public void setBtnRight(int icon) {
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setClickable(true);
		btnRight.setImageResource(icon);
	}

	// 设置右按钮图片资源
	public void setBtnRight1(int icon) {
		btnRight1.setVisibility(View.VISIBLE);
		btnRight1.setClickable(true);
		btnRight1.setImageResource(icon);
	}

	// 设置pop菜单
	@SuppressLint("NewApi")
	public void setPopWindow(PopupWindow mPopWindow, TitleBarView mTitleBaarView) {
		// Shows the popup below the given view, shifted 15 pixels up. The later setters change a
		// window that is already showing, and update applies them to it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
		mPopWindow.showAsDropDown(mTitleBaarView, 0, -15);
		mPopWindow.setAnimationStyle(R.style.popupMenuStyle);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.update();
		// The right icon is swapped to an up arrow; this method does not restore it.
		setBtnRight(R.mipmap.nav_arrow_up);
	}

	// 设置标题显示
	public void setTitleText(int txtRes) {
		// Takes a string resource id; the String overloads below set the same view.
		centerTitle.setText(txtRes);
	}

	// 单个标题显示，
	public void setSingleTitleText(String titleText) {
		centerTitle.setText(titleText);
	}

	// 单个标题显示，
	public void setTitleText(String titleTxt) {
		centerTitle.setText(titleTxt);
	}

	// 右边文本设置和显示
	public void setRightText(String text) {
		// Making the text visible and clickable lets a listener set through
		// setTextRightOnclickListener receive taps.
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
		rightText.setClickable(true);
	}

	// 左边文本设置和显示
	public void setLeftText(String text) {
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(text);
		leftText.setClickable(true);
	}

	// 左边图片监听
	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	// 右边图片监听
	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	// 标题文字颜色设置
	public void setTitleTextWhiteColor() {
		// Resolves the color through the stored context at call time.
		centerTitle.setTextColor(context.getResources().getColor(
				android.R.color.white));
	}

	// 右边文本颜色设置
	public void setRightTextWhiteColor() {
		rightText.setTextColor(context.getResources().getColor(
				android.R.color.white));
	}

	// 右边文本监听
	public void setTextRightOnclickListener(OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}

	/**
	 * The getters let callers reach children that have no setter, such as attaching a listener to
	 * btnRight1 or checking the radio group.
	 */
	public RadioButton getRadioButtonLeft() {
		return radioButtonLeft;
	}

	public RadioButton getRadioButtonRight() {
		return radioButtonRight;
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	public TextView getCenterTitle() {
		return centerTitle;
	}

	public ImageButton getBtnRight() {
		return btnRight;
	}

	public TextView getRightText() {
		return rightText;
	}

	public TextView getLeftText() {
		return leftText;
	}

	public ImageButton getBtnRight1() {
		return btnRight1;
	}

	public ImageButton getBtnLeft() {
		return btnLeft;
	}

}
