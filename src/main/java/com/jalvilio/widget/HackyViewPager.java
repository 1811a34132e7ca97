/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class,
 * prints it and treats the event as not intercepted, so it does not propagate.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 拦截触摸事件时忽略 IllegalArgumentException 的 ViewPager
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        // On an exception, result keeps its false value, so the event continues down to the child
        // views.
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return result;
    }
}
