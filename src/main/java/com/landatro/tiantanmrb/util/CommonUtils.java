/*
 * Static helpers for toasts, hiding the soft keyboard and checking a short name. Every toast uses
 * the application context from MainApplication, so callers need no Activity, and the resource
 * variants resolve the string there first.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.landatro.tiantanmrb.MainApplication;

/**
 * 通用工具: toasts, keyboard, name check
 */
public class CommonUtils {

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /** @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG */
    public static void showToast(String msg, int duration) {
        // Uses the application context, so the toast can outlive whichever screen asked for it.
        Toast.makeText(MainApplication.getAppContext(), msg, duration).show();
    }

    public static void showToastRes(int resId) {
        showToast(MainApplication.getAppContext().getString(resId));
    }

    public static void showCenterToast(String msg) {
        Toast toast = Toast.makeText(MainApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        // Centers the toast with no offset instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterToastRes(int resId) {
        showCenterToast(MainApplication.getAppContext().getString(resId));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so it must be attached to a window; flag 0
        // asks for the keyboard to be hidden without extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 简短姓名: 1 to 10 Chinese characters or letters
     */
    public static boolean isValidShortName(String name) {
        // The whole string must match: 1 to 10 characters, each in the basic CJK range 4E00–9FA5
        // or an ASCII letter. Example: "张三" and "Anna" pass, "John Smith" fails on the space, and
        // an 11-letter name fails on length. A null name throws a NullPointerException.
        return name.matches("[\\u4e00-\\u9fa5A-Za-z]{1,10}");
    }
}
