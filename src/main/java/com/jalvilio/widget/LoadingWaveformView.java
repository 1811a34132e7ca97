/*
 * Draws a looping loading animation of five evenly spaced vertical bars. A ValueAnimator moves
 * waveProgress linearly from 0 to 1.4 over one second and requests a redraw on each update. When
 * it ends, it builds a new animator for the next cycle. onDraw always draws each bar's fixed
 * middle segment, then stretches the bar up and down by an amount that rises and falls over a
 * window one unit long. Each bar's window starts 0.1 later than the one before, which gives the
 * wave. onMeasure must run before the first draw, because it creates the paint and sets the width
 * that all the geometry depends on.
 */
package com.jalvilio.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LoadingWaveformView extends View{
    public LoadingWaveformView(Context context) {
        super(context);
    }

    public LoadingWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingWaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The phase runs from 0 to 1.4. The extra 0.4 lets the fifth bar, shifted by 0.4, still
     * complete its full 0 to 1 window.
     */
    float waveProgress = 0.0f;
    private float viewWidth = 0;
    private float originX = 0f;
    private Paint paint;
    ValueAnimator animator;

    /**
     * Each call replaces the animator field with a new animator. The end listener calls this
     * method again, so the loop continues until stop removes the listeners and ends it.
     */
    private ValueAnimator startAnimation(float start, float end, long duration) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveProgress = (float) animation.getAnimatedValue();
                LoadingWaveformView.this.postInvalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startAnimation(0f, 1.4f, 1000l);
            }
        });

        if (!animator.isRunning()) {
            animator.start();
        }
        return animator;
    }
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#4dc2a0"));
        paint.setStrokeWidth(dpToPx(7));
    }

    /**
     * Rounds to the nearest pixel. For example, 7 dp at density 1.5 gives 10.5, plus 0.5 is 11.0,
     * which truncates to 11.
     */
    public int dpToPx(float dp) {
        return (int) ((dp * getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Stopping first ends any running loop, so a second chain of animators is never started beside
     * the first.
     */
    public void start() {
        stop();
        startAnimation(0f, 1.4f, 1000l);
    }

    public void stop() {
        if (null != animator) {
            // Does nothing before the first start, because the animator is still null.
            // clearAnimation only clears a view Animation; the ValueAnimator itself is ended
            // below.
            clearAnimation();
            waveProgress = 0.0f;
            // The end listener restarts the animation, so it is removed before ending.
            animator.removeAllListeners();
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        //固定竖条
        //第一条竖线
        float sY = viewWidth / 3;
        float eY = viewWidth / 3 * 2;
        float offset = dpToPx(1);
        canvas.drawLine(originX, sY - offset, originX, eY + offset, paint);
        //第二行竖线
        canvas.drawLine(viewWidth / 5f + originX, viewWidth / 3f - offset,
                viewWidth / 5f + originX, viewWidth / 3f * 2f + offset, paint);
        canvas.drawLine(viewWidth / 5f * 2f + originX, viewWidth / 3f - offset,
                viewWidth / 5f * 2f + originX, viewWidth / 3f * 2f + offset, paint);
        canvas.drawLine(viewWidth / 5f * 3f + originX, viewWidth / 3f - offset,
                viewWidth / 5f * 3f + originX, viewWidth / 3f * 2f + offset, paint);
        canvas.drawLine(viewWidth / 5f * 4f + originX, viewWidth / 3f - offset,
                viewWidth / 5f * 4f + originX, viewWidth / 3f * 2f + offset, paint);

        //动态竖线
        //第一条竖线
        float clip;

        // Folds progress into a triangle: clip rises from 0 to 1 as progress goes from 0 to 0.5,
        // then falls back to 0 at 1. For example, 0.7 folds to 0.3 and doubles to 0.6, so the line
        // grows up to viewWidth/3*0.4 and down to viewWidth/3*2.6.
        if (waveProgress >= 0 && waveProgress <= 1) {
            clip = waveProgress;
            if (clip > 0.5f) {
                clip = 1 - clip;
            }
            clip *= 2;
            canvas.drawLine(originX, viewWidth / 3f, originX, viewWidth / 3f * (1 - clip), paint);
            canvas.drawLine(originX, viewWidth / 3f * 2f, originX, viewWidth / 3f * (2 + clip), paint);
        }

        // Each later bar repeats the same triangle with its phase shifted by another 0.1. Outside
        // its window, a bar shows only its fixed segment.
        float progress = waveProgress - 0.1f;
        if (waveProgress >= 0.1 && waveProgress <= 1.1) {
            clip = progress;
            if (clip > 0.5f) {
                clip = 1 - clip;
            }
            clip *= 2;
            canvas.drawLine(viewWidth / 5f + originX, viewWidth / 3f, viewWidth / 5f + originX, viewWidth / 3f * (1 - clip), paint);
            canvas.drawLine(viewWidth / 5f + originX, viewWidth / 3f * 2f, viewWidth / 5f + originX, viewWidth / 3f * (2 + clip), paint);
        }

        progress = waveProgress - 0.2f;

        if (waveProgress >= 0.2 && waveProgress <= 1.2) {
            clip = progress;
            if (clip > 0.5f) {
                clip = 1 - clip;
            }
            clip *= 2;
            canvas.drawLine(viewWidth / 5f * 2f + originX, viewWidth / 3f, viewWidth / 5f * 2f + originX, viewWidth / 3f * (1 - clip), paint);
            canvas.drawLine(viewWidth / 5f * 2f + originX, viewWidth / 3f * 2f, viewWidth / 5f * 2f + originX, viewWidth / 3f * (2 + clip), paint);
        }

        progress = waveProgress - 0.3f;

        if (waveProgress >= 0.3 && waveProgress <= 1.3) {
            clip = progress;
            if (clip > 0.5f) {
                clip = 1 - clip;
            }
            clip *= 2;
            canvas.drawLine(viewWidth / 5f * 3f + originX, viewWidth / 3f, viewWidth / 5f * 3f + originX, viewWidth / 3f * (1 - clip), paint);
            canvas.drawLine(viewWidth / 5f * 3f + originX, viewWidth / 3f * 2f, viewWidth / 5f * 3f + originX, viewWidth / 3f * (2 + clip), paint);
        }

        progress = waveProgress - 0.4f;

        if (waveProgress >= 0.4 && waveProgress <= 1.4) {
            clip = progress;
            if (clip > 0.5f) {
                clip = 1 - clip;
            }
            clip *= 2;
            canvas.drawLine(viewWidth / 5f * 4f + originX, viewWidth / 3f, viewWidth / 5f * 4f + originX, viewWidth / 3f * (1 - clip), paint);
            canvas.drawLine(viewWidth / 5f * 4f + originX, viewWidth / 3f * 2f, viewWidth / 5f * 4f + originX, viewWidth / 3f * (2 + clip), paint);
        }
        // Leaves the paint in FILL style; the style is set back to STROKE at the start of every
        // draw.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recreates the paint on every measure pass and takes the geometry from the measured
        // width. originX is half of one fifth of the width, which centers the five bars: a width
        // of 100 gives 10.
        initPaint();
        viewWidth = getMeasuredWidth();
        originX = viewWidth / 5 / 2f;
    }


}
