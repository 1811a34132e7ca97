/*
 * Inflates a title bar holding a title, a back control and a right-side area with an icon and a
 * text. These child views are exposed both as public fields and through getters, so the caller
 * sets their text, visibility and click handling. The class itself attaches no behaviour.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lizhiweike.R;

public class TitleBarView extends FrameLayout{

    /**
     * Each of these is found once during construction from the view_title_bar layout, and the
     * getters return the same instances.
     */
    public TextView titleText;
    public View backView;
    public View rightLayout;
    public View rightIconView;
    public TextView rightText;

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Takes the constructor's context because no context field is kept. The lookups must follow
     * the inflate call, since the ids live in the inflated layout.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        titleText = (TextView) findViewById(R.id.view_title_bar_title);
        backView = findViewById(R.id.view_title_bar_back);
        rightLayout = findViewById(R.id.view_title_bar_right);
        rightIconView = findViewById(R.id.view_title_bar_right_view);
        rightText = (TextView)findViewById(R.id.view_title_bar_right_text);
    }

    public View getBackView(){
        return backView;
    }

    public View getRightIconView(){
        return rightIconView;
    }

    public TextView getRightTextView(){
        return rightText;
    }

    public View getRightView(){
        return rightLayout;
    }

    public TextView getTitleTextView(){
        return titleText;
    }

}
