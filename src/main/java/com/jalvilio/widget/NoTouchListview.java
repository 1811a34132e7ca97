/*
 * A ListView that neither intercepts nor consumes touches: both handlers return false without
 * calling the base class. The list never scrolls or handles taps from its own touch logic. Events
 * not taken by its children go back to the parent views.
 */
package com.jalvilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoTouchListview extends ListView {
    public NoTouchListview(Context context) {
        super(context);
    }
    public NoTouchListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoTouchListview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returning false here, instead of calling super, means ListView's own touch handling never
     * runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
