/*
 * Builds and shows app-styled dialogs. The static helpers fill a Builder, whose create method
 * picks a layout from the mode, binds text and button listeners, and adds the layout as content at
 * the builder's width and height. Dialogs from createWaitDialog are kept in one shared static list
 * so that dismissWaitDialogs can close them together. showIfActive and dismissIfActive only act
 * when the owner activity exists and is not finishing, and the constructor sets that owner only
 * when the context is an Activity.
 */
package com.landatro.tiantanmrb.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog {
	/* 自定义的布局*/
	public static final int MODE_CUSTOM = 1;
	/**
	 * In create this mode adds no content view, so the dialog comes back empty.
	 */
	public static final int MODE_TITLE = 2;
	/* 带标题、消息和两个按钮的对话框*/
	public static final int MODE_ALERT = 3;
	/* 等待界面风格图片对话框*/
	public static final int MODE_WAIT = 4;

	/**
	 * Created on first use by createWaitDialog and emptied by dismissWaitDialogs; it is shared by
	 * every caller in the process.
	 */
	private static List<CustomDialog> waitDialogs;

	/**
	 * Builds with the builder's mode left at 0, shows the dialog at once, and returns it so the
	 * caller can dismiss it later.
	 */
	public static CustomDialog showMessageDialog(Context context,
			String msg,
			String positiveString,
			DialogInterface.OnClickListener onPositiveClickListener) {
		Builder customBuilder = new Builder(context);
		customBuilder.setMessage(msg).
				setPositiveButton(positiveString, onPositiveClickListener);
		CustomDialog dialog = customBuilder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * model selects the layout; with MODE_ALERT the title, message and both button labels fill
	 * common_alert_dialog.
	 */
	public static CustomDialog showTwoButtonDialog(Context context,
			int model, String title, String msg,
			String positiveString,
			DialogInterface.OnClickListener onPositiveClickListener,
			String negativeString,
			DialogInterface.OnClickListener onNegativeClickListener) {
		Builder customBuilder = new Builder(context);
		customBuilder.setMode(model).setTitle(title)
				.setMessage(msg).
				setPositiveButton(positiveString, onPositiveClickListener).
				setNegativeButton(negativeString, onNegativeClickListener);
		CustomDialog dialog = customBuilder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * With MODE_CUSTOM the given view becomes the whole content at the builder's default
	 * WRAP_CONTENT width and height.
	 */
	public static CustomDialog showCustomViewDialog(Context context, int model, View view) {
		Builder customBuilder = new Builder(context);
		customBuilder.setMode(model).setCustomView(view);
		CustomDialog dialog = customBuilder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Not shown here. Registering it in waitDialogs lets a later dismissWaitDialogs close it
	 * without holding a reference.
	 */
	public static CustomDialog createWaitDialog(Context context, String msg) {
		Builder customBuilder = new Builder(context);
		customBuilder.setMode(CustomDialog.MODE_WAIT);
		customBuilder.setMessage(msg);
		CustomDialog dialog = customBuilder.create();
		if (waitDialogs == null)
			waitDialogs = new ArrayList<CustomDialog>();
		waitDialogs.add(dialog);
		return dialog;
	}

	/**
	 * A dialog built from a non-Activity context has no owner activity, so this never shows it.
	 */
	public static void showIfActive(CustomDialog dialog) {
		if (dialog != null) {
			Activity activity = dialog.getOwnerActivity();
			if (activity != null && !activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Skips dialogs that are not showing, and also those whose owner is gone or finishing.
	 */
	public static void dismissIfActive(CustomDialog dialog) {
		if ((dialog != null) && dialog.isShowing()) {
			Activity activity = dialog.getOwnerActivity();
			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Tries to dismiss each registered wait dialog, then clears the list either way. Entries whose
	 * activity already finished are therefore dropped rather than retried.
	 */
	public synchronized static void dismissWaitDialogs() {
		if (waitDialogs != null && waitDialogs.size() > 0) {
			for (CustomDialog customedDialog : waitDialogs) {
				dismissIfActive(customedDialog);
			}
			waitDialogs.clear();
		}
	}

	/**
	 * The owner activity is recorded only for Activity contexts; the IfActive helpers depend on
	 * it.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		if (activity != null) {
			setOwnerActivity(activity);
		}
	}

	public CustomDialog(Context context) {
		this(context, 0);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getOwnerActivity();
	}

	/**
	 * Collects mode, texts, listeners and size through chained setters; nothing is built until
	 * create runs.
	 */
	public static class Builder {
		/**
		 * 0 matches no mode constant, so without setMode create adds no content.
		 */
		private int mode = 0;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private String message;
		private String title;
		private Context context;
		private View customView;
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The Res setters resolve the id through context at call time, so they need a non-null
		 * context then. create, by contrast, substitutes the application context.
		 */
		public Builder setMessageRes(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setWidth(int dialogW) {
			this.width = dialogW;
			return this;
		}

		public Builder setHeight(int dialogH) {
			this.height = dialogH;
			return this;
		}

		public Builder setTitleRes(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View v) {
			this.customView = v;
			return this;
		}

		public Builder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setPositiveButtonRes(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context
					.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// With the application-context fallback the new dialog gets no owner activity.
			if (this.context == null) {
				this.context = MainApplication.getAppContext();
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = null;
			switch (mode) {
			// Returns early with customView, so the shared addContentView at the end is skipped
			// for this mode.
			case MODE_CUSTOM:
				dialog.addContentView(customView, new ViewGroup.LayoutParams(width, height));
				return dialog;
			case MODE_ALERT:
				layout = inflater.inflate(R.layout.common_alert_dialog, null);
				TextView titleView = (TextView) layout
						.findViewById(R.id.title);
				// A null title or message is shown as empty text.
				titleView.setText(title != null ? title : "");
				TextView messageTxt = (TextView) layout
						.findViewById(R.id.message);
				messageTxt.setText(message != null ? message : "");
				Button positiveBtn = (Button) layout
						.findViewById(R.id.positive);
				positiveBtn.setText(positiveText);
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is dismissed before the optional listener runs, so the
						// listener sees it already closed.
						dialog.dismiss();
						if (positiveListener != null) {
							positiveListener
									.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
				Button negativeBtn = (Button) layout
						.findViewById(R.id.negative);
				negativeBtn.setText(negativeText);
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						if (negativeListener != null) {
							negativeListener
									.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
				break;
			case MODE_WAIT:
				layout = inflater.inflate(R.layout.common_wait_dialog, null);
				// A null or empty message keeps the layout's default loading text.
				if (!TextUtils.isEmpty(message)) {
					TextView loadText = (TextView) layout
							.findViewById(R.id.load_txt);
					loadText.setText(message);
				}
				break;
			case MODE_TITLE:
				break;
			default:
				break;
			}

			// The inflated layout, if any, is added with the builder's width and height.
			if (layout != null) {
				dialog.addContentView(layout, new ViewGroup.LayoutParams(width, height));
			}

			return dialog;
		}
	}
}
