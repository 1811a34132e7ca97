/*
 * Displays a static about screen: it fills the base title layout with the about content, sets the
 * title, hides the right title-bar view and writes a fixed label into the text view.
 */
package com.jalvilio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lizhiweike.R;

/**
 * 关于页面
 */
public class AboutActivity extends BaseTitleActivity {

    TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_about);
        setTitleText("About");
        setRightViewVisible(false);
        versionText = (TextView) this.findViewById(R.id.activity_about_txt);
        versionText.setText("示例课堂1.1.6");
    }

}
