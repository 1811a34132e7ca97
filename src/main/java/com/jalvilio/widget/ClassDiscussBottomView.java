/*
 * Inflates a bottom bar layout into this LinearLayout and keeps references to three of its
 * children: a text input, a send control and a block view. Callers use the getters to attach their
 * own handling to the input and the send control. They call setCanSpeak to switch between showing
 * the input and showing the block view.
 */
package com.jalvilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lizhiweike.R;

public class ClassDiscussBottomView extends LinearLayout {
    private EditText editText;
    private View sendView;
    private View blockView;
    private Context context;

    public ClassDiscussBottomView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ClassDiscussBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ClassDiscussBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClassDiscussBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Every constructor calls this after storing the context, so the three fields are set before
     * any getter or setCanSpeak is used. The layout must contain views with these ids, or the
     * fields stay null and setCanSpeak fails when it calls setVisibility on them.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_class_discuss_bottom, this);
        editText = (EditText) findViewById(R.id.view_class_discuss_bottom_edit);
        sendView = findViewById(R.id.view_class_discuss_bottom_send_btn);
        blockView = findViewById(R.id.view_class_discuss_bottom_block);
    }

    public EditText getEditText() {
        return editText;
    }

    public View getSendView() {
        return sendView;
    }

    /**
     * Exactly one of the two views is shown. True shows the input and removes the block view from
     * the layout (GONE), and false does the reverse. The send control's visibility is never
     * changed here.
     */
    public void setCanSpeak(boolean canSpeak) {
        if (canSpeak) {
            editText.setVisibility(VISIBLE);
            blockView.setVisibility(GONE);
        } else {
            editText.setVisibility(GONE);
            blockView.setVisibility(VISIBLE);
        }
    }
}
