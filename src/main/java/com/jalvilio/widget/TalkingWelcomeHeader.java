/*
 * Inflates a welcome banner with one action button and a content area that the caller can show or
 * hide. The button is handed out so the caller can set its click behaviour.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lizhiweike.R;

public class TalkingWelcomeHeader extends LinearLayout {

    private Button actionBtn;
    private View contentLayout;

    private Context context;

    public TalkingWelcomeHeader(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TalkingWelcomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.view_talking_welcome_header,this);
        actionBtn = (Button) findViewById(R.id.view_talking_welcome_header_btn);
        contentLayout = findViewById(R.id.view_talking_welcome_header_layout);
    }

    public Button getClickBtn(){
        return actionBtn;
    }

    /**
     * Hides the content with GONE rather than INVISIBLE, so it frees its space in the layout.
     */
    public void setViewVisiable(boolean visiable){
        if(visiable){
            contentLayout.setVisibility(VISIBLE);
        }else{
            contentLayout.setVisibility(GONE);
        }
    }

}
