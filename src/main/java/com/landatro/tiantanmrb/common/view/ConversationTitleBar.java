/*
 * Builds a conversation title bar from an inflated layout and exposes setters and getters for its
 * buttons and text fields, plus two independent ways of counting down the time shown in
 * remainTime. setRemainTime(String, String) drives a ValueAnimator that counts whole hours,
 * minutes or seconds down to zero and, for hours or minutes, restarts itself with one more unit.
 * setTimer drives a CountDownTimer that refreshes the same text every second through
 * updateTimerText and reports completion to the TimerListener. setMaxTimer stops only the
 * CountDownTimer, while cancelTimer stops both mechanisms and drops the listener.
 */
package com.landatro.tiantanmrb.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.orhanobut.logger.Logger;

import java.util.Timer;

/**
 * @description: 会话TitleBar
 */
public class ConversationTitleBar extends RelativeLayout {

    private RelativeLayout rootView;

    private ImageButton leftBtn;
    private ImageButton rightBtn;

    private TextView targetName;
    private TextView visitOffice;
    private LinearLayout remainLayout;
    private TextView remainTime;
    private TextView separator;
    private TextView remainCount;

    /**
     * Kept so initViews can inflate the layout; each constructor assigns it before calling
     * initViews.
     */
    private Context context;
    private static final String EMPTY = "";

    /**
     * Only one CountDownTimer is kept: setTimer cancels the previous instance before replacing it,
     * and setMaxTimer and cancelTimer cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Notified only from the CountDownTimer's onFinish.
     */
    private TimerListener timerListener;


    public ConversationTitleBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ConversationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_conversation_titlebar, this);
        rootView = (RelativeLayout) findViewById(R.id.rl_root_view);
        leftBtn = (ImageButton) findViewById(R.id.iv_leftBtn);
        rightBtn = (ImageButton) findViewById(R.id.iv_rightBtn);
        targetName = (TextView) findViewById(R.id.tv_targetName);
        visitOffice = (TextView) findViewById(R.id.tv_visitOffice);
        remainLayout = (LinearLayout) findViewById(R.id.ll_remain);
        remainTime = (TextView) findViewById(R.id.tv_remainTime);
        separator = (TextView) findViewById(R.id.tv_separator);
        remainCount = (TextView) findViewById(R.id.tv_remainCount);
    }

    public void setTitleBarBackGroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setLeftBtn(int icon) {
        leftBtn.setImageResource(icon);
    }

    public void setRightBtn(int icon) {
        rightBtn.setImageResource(icon);
    }

    public void setTargetNameText(String targetName) {
        this.targetName.setText(targetName);
    }

    public void setVisitOfficeText(String visitOffice) {
        this.visitOffice.setText(visitOffice);
    }

    public void setRemainTime(String remainTime) {
        this.remainTime.setText(remainTime);
    }

    /**
     * 设置剩余次数
     * @param remainCount
     * @param visibility
     */
    public void setRemainCount(int remainCount, boolean visibility) {
        // The count text is set even when hidden, so it is already current when made visible; the
        // separator and the count always share the same visibility.
        this.remainCount.setText(remainCount + EMPTY);
        if (visibility) {
            this.separator.setVisibility(VISIBLE);
            this.remainCount.setVisibility(VISIBLE);
        } else {
            this.separator.setVisibility(GONE);
            this.remainCount.setVisibility(GONE);
        }
    }

    /**
     * The listener is only stored here; it fires when a setTimer countdown reaches onFinish.
     */
    public void setTimerLintener(TimerListener listener) {
        timerListener = listener;
    }

    public ImageButton getLeftBtn() {
        return leftBtn;
    }

    public ImageButton getRightBtn() {
        return rightBtn;
    }

    public TextView getTargetName() {
        return targetName;
    }

    public TextView getVisitOffice() {
        return visitOffice;
    }

    public LinearLayout getLl_remain() {
        return remainLayout;
    }

    /**
     * Replaces only the field returned by getLl_remain; nothing is added to or removed from this
     * view.
     */
    public void setLl_remain(LinearLayout ll_remain) {
        this.remainLayout = ll_remain;
    }

    public TextView getRemainTime() {
        return remainTime;
    }

    public TextView getRemainCount() {
        return remainCount;
    }

    /**
     * Shared by every setRemainTime call, including the restarts made from its own update
     * listener, and cancelled by cancelTimer.
     */
    private ValueAnimator countAnimator;
    private Timer pollTimer;

    /**
     * 定时器
     */
    public void setRemainTime(String remainTime, String time) {
        this.remainTime.setText(remainTime);
        // time is a whole number of seconds; a non-numeric string makes Long.valueOf throw
        // NumberFormatException.
        long second = Long.valueOf(time);
        //小时数
        long longHour1 = second / 3600;
        long longHour2 = second % 3600;
        //分钟数
        long longMinute1 = second / 60;
        long longMinute2 = second % 60;
        long duration = 1;
        long timer = 1;
        //类型:0代表小时 1代表分钟 2代表秒
        final int type;
        // Picks the largest unit that is at least one and rounds up to it: 5400 s is 1 h with 1800
        // s left, so timer is 2 and duration is 7,200,000 ms; 120 s is exactly 2 minutes, giving
        // 120,000 ms; 45 s falls through to seconds with timer 45 and 45,000 ms.
        if (longHour1 >= 1) {
            if (longHour2 > 0) {
                timer = longHour1 + 1;
            } else {
                timer = longHour1;
            }
            duration = timer * 3600 * 1000;
            type = 0;

        } else if (longMinute1 >= 1) {
            if (longMinute2 > 0) {
                timer = longMinute1 + 1;
            } else {
                timer = longMinute1;
            }
            duration = timer * 60 * 1000;
            type = 1;

        } else {
            // Here second is under 60, so second % 60 equals second; zero gives timer 0 and a zero
            // duration.
            timer = longMinute2;
            duration = timer * 1000;
            type = 2;
        }

        // Stops a running count first so that two animators never write to remainTime at once.
        if ((countAnimator != null) && (countAnimator.isRunning())) {
            countAnimator.cancel();
        }
        // Counts down from timer to 0 over duration, so each step lasts one hour, one minute or
        // one second of real time.
        countAnimator = ValueAnimator.ofInt((int) timer, 0);
        countAnimator.setDuration(duration);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String content = "";
                switch (type) {
                    case 0:
                        content = "" + animation.getAnimatedValue() + "";
                        break;
                    case 1:
                        content = "" + animation.getAnimatedValue() + "";
                        break;
                    case 2:
                        content = "" + animation.getAnimatedValue() + "";
                        break;
                }
                ConversationTitleBar.this.remainTime.setText(content);
                Logger.d("" + content, new Object[0]);
                // At the end the animator is cancelled. An hour count then restarts with 3600 s,
                // giving a one-hour cycle, and a minute count restarts with 60 s, giving a
                // one-minute cycle; each restart clears the label. A seconds count stops without
                // restarting.
                if (animation.getAnimatedFraction() >= 1) {
                    animation.cancel();
                    CommonUtils.showToast("");
                    Logger.d("", new Object[0]);
                    switch (type) {
                        case 0:
                            String resetTime = String.valueOf(3600);
                            ConversationTitleBar.this.setRemainTime("", resetTime);
                            break;
                        case 1:
                            String resetTime2 = String.valueOf(60);
                            Logger.d("", new Object[0]);
                            ConversationTitleBar.this.setRemainTime("", resetTime2);
                            break;
                    }
                }
            }
        });
        countAnimator.start();

    }

    /**
     * 设置倒计时
     *
     * @param time 传入秒 每秒更新一次
     */
    public void setTimer(long time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for time seconds with a one-second tick. Each tick passes the whole seconds left,
        // truncated, to updateTimerText: for example, 89,500 ms becomes 89 s, which rounds up to 2
        // minutes.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ConversationTitleBar.this.updateTimerText(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Clears the text, then notifies the listener if one is still set.
                remainTime.setText("");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (timerListener != null) {
                    timerListener.onTimerFinished();
                }
            }
        }.start();
    }

    /**
     * 更新显示的时间
     *
     * @param value
     */
    private void updateTimerText(long value) {
        // Uses the same bucketing as setRemainTime but only updates the display: 3700 s has 100 s
        // past the hour, so it shows 2 hours; 60 s shows 1 minute; 59 s shows 59 seconds.
        long second = value;
        //小时数
        long longHour1 = second / 3600;
        long longHour2 = second % 3600;
        //分钟数
        long longMinute1 = second / 60;
        long longMinute2 = second % 60;
        long timer = 1;
        //类型:0代表小时 1代表分钟 2代表秒
        final int type;
        if (longHour1 >= 1) {
            if (longHour2 > 0) {
                timer = longHour1 + 1;
            } else {
                timer = longHour1;
            }
            type = 0;
        } else if (longMinute1 >= 1) {
            if (longMinute2 > 0) {
                timer = longMinute1 + 1;
            } else {
                timer = longMinute1;
            }
            type = 1;
        } else {
            timer = longMinute2;
            type = 2;
        }
        switch (type) {
            case 0:
                remainTime.setText("" + timer + "");
                break;
            case 1:
                remainTime.setText("" + timer + "");
                break;
            case 2:
                remainTime.setText("" + timer + "");
                break;
        }
    }

    /***
     * 停止计时器并显示传入的时间
     *
     * @param setMTime
     */
    public void setMaxTimer(long setMTime) {
        // Cancels only the CountDownTimer, so an animator started by setRemainTime keeps writing
        // to remainTime.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // setMTime is in seconds and is shown with the same rounding as a tick.
        updateTimerText(setMTime);
    }

    /***
     * 取消计时器
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countAnimator != null) {
            countAnimator.cancel();
        }
        // Without a listener, a countdown started later finishes with no callback until
        // setTimerLintener is called again.
        if (timerListener != null) {
            timerListener = null;
        }
    }

    /***
     * 计时器结束接口
     */
    public interface TimerListener {
        void onTimerFinished();
    }


}
