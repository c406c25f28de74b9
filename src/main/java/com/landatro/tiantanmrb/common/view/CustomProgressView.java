/*
 * Shows a loading image with a frame animation and a message line, and sends message updates and
 * the animation start through a Handler. The constructor inflates the layout and calls
 * startLoading, which clears the text and starts the image's AnimationDrawable 100 ms later.
 * setMessage stores the text and posts what 2 so the handler applies it.
 */
package com.landatro.tiantanmrb.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;

public class CustomProgressView extends LinearLayout {

	private TextView messageView;
	private String message;
	private Context context;
	private ImageView loadingImage;
	private AnimationDrawable frameAnimation;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this view; what 2 applies the stored message, and any other what starts the
	 * animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				messageView.setText(message);
				messageView.invalidate();
			} else {
				setAnimationRunning(true);
			}
		}
	};

	public String getMessage() {
		return message;
	}

	public CustomProgressView(Context context) {
		this(context, null);
	}

	public CustomProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		startLoading();
	}

	private void initViews() {
		inflate(context, R.layout.customprogressdialog, this);
		messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		loadingImage = (ImageView) findViewById(R.id.loadingImageView);
		this.setBackgroundColor(Color.parseColor(""));
		// The cast requires the layout's image background to be an AnimationDrawable.
		frameAnimation = (AnimationDrawable) loadingImage.getBackground();
	}

	public void startLoading() {
		/* 加载XML动画 */
		messageView.setText("");
		this.handler.sendEmptyMessageDelayed(0, 100);
	}

	public void setMessage(String message) {
		this.message = message;
		this.handler.sendEmptyMessage(2);
	}

	private void setAnimationRunning(boolean isRun) {
		if (frameAnimation != null) {
			if (!isRun) {
				frameAnimation.stop();
			} else {
				frameAnimation.start();
			}
		}
	}

	public void setLoadingNetspeed(String des) {
		if (messageView != null) {
			messageView.setText(des);
		}
	}
}
