/*
 * Draws an info mark, a stroked ring with a filled dot and stem, and scales all of it by one
 * progress fraction. start() runs a 300 ms animator from 0 to 1 that sets progress and redraws on
 * each frame, so the mark grows out from the centre. Before the first start(), progress is 1 and
 * the full mark shows.
 */
package com.jalvilio.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The info mark of the toast: a white ring with an "i" in it. start() makes it grow in from
 * nothing, each time a toast is shown.
 */
public class InfoToastView extends View {

    private Paint paint;
    private float progress = 1f;
    private ValueAnimator animator;

    public InfoToastView(Context context) {
        super(context);
        initPaint();
    }

    public InfoToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public InfoToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // Cancelling the running animator makes a second start() restart the growth from 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes come from the shorter side times progress. For a 120 px square at 0.5: size 60,
        // stroke 5, ring radius 25, dot radius 5 at 12 px above the centre.
        float size = Math.min(getWidth(), getHeight()) * progress;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint);
        // The dot and the stem of the "i".
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy - size / 5f, stroke, paint);
        canvas.drawLine(cx, cy - size / 20f, cx, cy + size / 4f, paint);
    }
}
