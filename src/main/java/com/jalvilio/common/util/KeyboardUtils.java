package com.jalvilio.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类[隐藏]
 */
public class KeyboardUtils {
    /**
     * 隐藏软键盘
     * @param context 隐藏软键盘的上下文
     * @param focusView 获取焦点的view,通常是输入框
     * @return 是否已隐藏
     */
    public static boolean hideSoftInput(Context context, View focusView){
        // Passes 0, so no hide flags are applied.
        return hideSoftInput(context, focusView,0);
    }

    /**
     * 隐藏软键盘
     * @param context 隐藏软键盘的上下文
     * @param focusView 获取焦点的view,通常是输入框
     * @param flag hideFlags
     * @return 是否已隐藏
     */
    public static boolean hideSoftInput(Context context, View focusView, int flag){
        boolean isHide =false;
        // Returns false without touching the input method when either argument is null.
        if(context !=null && focusView != null){
            // The view is made focusable first so that requestFocus can succeed on views that were
            // not focusable.
            focusView.setFocusable(true);
            focusView.setFocusableInTouchMode(true);
            focusView.requestFocus();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the view, so the view must be attached to a window for
            // the hide to apply.
            isHide = imm.hideSoftInputFromWindow(focusView.getWindowToken(), flag);
        }
        return isHide;
    }


}
