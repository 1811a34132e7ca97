/*
 * Adds pull gestures to a ListView. onTouchEvent tracks each gesture: at the top of the list,
 * moving down grows a header row, and at the last row, moving up adds to footerPull. On release, a
 * header taller than headerHeight sets refreshing and calls onRefresh, and a footer pull beyond
 * footerHeight, or a footer tap, goes through startLoadMore to onLoadMore. A Scroller animates the
 * header height back, and computeScroll applies it each frame. The owner ends each round with
 * stopRefresh or stopLoadMore, because the refreshing and loading flags block a new round until
 * then.
 */
package com.jalvilio.widget.ExListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lizhiweike.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the header down past its
 * height and releasing calls onRefresh; tapping the footer, or pulling it up past its height at the
 * end of the list, calls onLoadMore. The refresh header is the list's first header view.
 */
public class ExListView extends ListView {

    // The header follows the finger at this fraction of the distance moved.
    private static final float OFFSET_RATIO = 1.8f;
    /**
     * Length in ms of the header slide started by resetHeaderHeight.
     */
    private static final int SCROLL_DURATION = 400;

    private XListViewListener listener;
    private Scroller scroller;
    /**
     * -1 means no gesture start position is known yet.
     */
    private float lastY = -1;
    private boolean touching = false;

    private View headerView;
    private View headerContent;
    private TextView headerHint;
    private View headerProgress;
    /**
     * The release threshold for refresh, and the height the header keeps while refreshing: 60 dp,
     * which is 120 px at density 2.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing = false;

    private View footerView;
    private View footerContent;
    private TextView footerHint;
    private View footerProgress;
    private int footerHeight;
    /**
     * Upward finger distance in px, summed over the current gesture while the list shows its last
     * row.
     */
    private float footerPull = 0;
    private boolean enablePullLoad = false;
    private boolean loading = false;
    /**
     * Guards setAdapter so that repeated calls add the footer only once.
     */
    private boolean footerAdded = false;

    public ExListView(Context context) {
        super(context);
        init(context);
    }

    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density + 0.5f);
        footerHeight = (int) (50 * density + 0.5f);

        headerView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
        // ListView measures a header row of height 0 as unspecified (full height), so the pulled
        // height is set on the header inside a holder row that wraps it.
        LinearLayout holder = new LinearLayout(context);
        // A height of 0 keeps the header hidden until it is pulled.
        holder.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The holder becomes the list's first header row and cannot be selected.
        addHeaderView(holder, null, false);

        footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The tappable footer stays hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any header the caller added.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // If a load is still running, re-enabling shows the loading hint and spinner instead
            // of the idle hint.
            setFooterState(loading ? R.string.xlistview_footer_hint_loading : R.string.xlistview_footer_hint_normal);
            footerContent.setVisibility(View.VISIBLE);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the owner when its refresh ends: the header hint goes back to idle and the header
     * slides to 0.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(R.string.xlistview_header_hint_normal);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * True while a finger is down on the list.
     */
    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Tracked in dispatchTouchEvent, so the flag is updated even when a child view consumes
        // the touch.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no start was recorded since the last release, the current position becomes the start,
        // so the first move has a delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, it follows moves in both directions, so an upward move
                // shrinks it again. A 36 px move changes its height by 20 px.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerView.getLayoutParams().height > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // Subtracting a negative delta makes footerPull grow by the upward distance.
                    footerPull -= deltaY;
                    setFooterState(footerPull > footerHeight ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            default:
                // Up, cancel and every other action not handled above end the gesture here.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Released taller than headerHeight: refresh starts only once, since
                    // refreshing blocks a second start.
                    if (enablePullRefresh && !refreshing && headerView.getLayoutParams().height > headerHeight) {
                        refreshing = true;
                        setHeaderState(R.string.xlistview_header_hint_loading);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Runs on every release at the top: the header then slides to headerHeight if
                    // refreshing, else to 0.
                    resetHeaderHeight();
                }
                if (enablePullLoad && !loading && footerPull > footerHeight) {
                    startLoadMore();
                }
                // Cleared so the next gesture's pull starts from 0.
                footerPull = 0;
                break;
        }
        // The list still gets every event, so it scrolls as usual alongside the header and footer
        // handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame sets the header to the current animated height and
        // asks for another frame.
        if (scroller.computeScrollOffset()) {
            setHeaderHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startLoadMore() {
        // Serves both the footer tap and the pull release; nothing happens while pull-load is
        // disabled or a load is already running.
        if (!enablePullLoad || loading) {
            return;
        }
        loading = true;
        setFooterState(R.string.xlistview_footer_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The cast drops the fraction, so each move adds a whole number of pixels.
        setHeaderHeight((int) delta + headerView.getLayoutParams().height);
        if (!refreshing) {
            setHeaderState(headerView.getLayoutParams().height > headerHeight
                    ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
        // Keeps the growing header in view.
        setSelection(0);
    }

    /**
     * Slides the header back: to its full height while refreshing, else to nothing.
     */
    private void resetHeaderHeight() {
        int height = headerView.getLayoutParams().height;
        // Skips when the header is already closed, or when it is refreshing and no taller than its
        // full height.
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        // Example: refreshing with a height of 200 and headerHeight 120 scrolls from 200 by -80
        // over 400 ms.
        int finalHeight = refreshing ? headerHeight : 0;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Clamped so that an upward pull never gives a negative height.
        params.height = Math.max(height, 0);
        headerView.setLayoutParams(params);
    }

    private void setHeaderState(int hint) {
        headerHint.setText(hint);
        // The spinner shows only for the loading hint; every other hint hides it.
        headerProgress.setVisibility(hint == R.string.xlistview_header_hint_loading ? View.VISIBLE : View.GONE);
    }

    private void setFooterState(int hint) {
        footerHint.setText(hint);
        footerProgress.setVisibility(hint == R.string.xlistview_footer_hint_loading ? View.VISIBLE : View.GONE);
    }
}
