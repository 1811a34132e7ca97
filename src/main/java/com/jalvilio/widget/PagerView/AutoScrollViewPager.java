/*
 * Pages a ViewPager forward on a timer. startAutoScroll clears any pending tick and posts one for
 * 3 s later, and each tick advances a page and posts the next, so ticks repeat while messages stay
 * queued.
 */
package com.jalvilio.widget.PagerView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once startAutoScroll is called, moves to the next page every few seconds and
 * from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;
    private static final long INTERVAL = 3000;

    /**
     * Without a Looper argument, the Handler runs on the looper of the thread that creates the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                scrollOnce();
                sendEmptyMessageDelayed(MSG_SCROLL, INTERVAL);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing pending ticks first keeps repeated calls from starting a second chain.
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, INTERVAL);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page, nothing moves, but the tick still reschedules.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Past the last page it jumps to page 0 without animation: with 3 pages, item 2 goes
            // to 0.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }
}
