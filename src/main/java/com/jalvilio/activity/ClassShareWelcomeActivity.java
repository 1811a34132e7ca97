/*
 * Fetches share details for a lecture's opening and lets the user share them as a link. onCreate
 * reads the ClassDetailInfo extra, sets up the title bar share button and calls loadShareInfo,
 * which stores url, description and title from the response's data object in fields. The share
 * button does nothing until both url and description are non-empty, then builds an OnekeyShare
 * dialog from those fields and the lecture account's nickname.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ClassDetailInfo;

/**
 * 讲座序幕 分享
 */
public class ClassShareWelcomeActivity extends BaseTitleActivity {

    private Context context;

    ClassDetailInfo classInfo;

    /**
     * Start empty and are filled only by a successful fetch; the share button reads them at tap
     * time.
     */
    String shareUrl = "";
    String shareDescription = "";
    String shareTitle = "";

    private void loadShareInfo() {

        LectureApi.getWelcomeShare(context, ApiUrls.WELCOME_SHARE_URL, "" + classInfo.getLecid(), new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {

                LogUtils.logError("success--" + body);


                // A non-200 status or a non-zero code shows the network toast, and an empty data
                // shows the send-failed toast; in each failure case the fields keep their earlier
                // values.
                if (200 == statusCode) {
                    int code = JsonUtils.getInt(body, "code", -1);

                    if (code == 0) {
                        String data = JsonUtils.getString(body, "data", "");

                        if (!TextUtils.isEmpty(data)) {
                            shareUrl = JsonUtils.getString(data, "url", "");
                            shareDescription = JsonUtils.getString(data, "description", "");
                            shareTitle = JsonUtils.getString(data, "title", "");

                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.failed_to_send));
                        }


                    } else {
                        ToastUtils.showToast(context, getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception e, String body) {
                LogUtils.logError("fail--" + statusCode + ":" + body);

                ToastUtils.showToast(context, getResources().getString(R.string.not_net));
            }
        });
    }


    //分享图片
    private void showShareDialog(String url, String title, String imageUrl) {
        Wechat.ShareParams sp = new Wechat.ShareParams();

        // The title puts the lecture account's nickname before the server title, so classInfo must
        // carry an account; the text is the fetched description.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权


        // title标题
        oks.setTitle(classInfo.getAccount().getNickname() +  " " + title);

        // titleUrl 标题跳转链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(shareDescription);
        oks.setSilent(false);

        // imageUrl receives shareUrl from the button handler, so one link serves as image, title
        // link, content link and site link.
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);

        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl(url);


        // 启动分享GUI
        oks.show(this);
    }

    private void initShareButton() {
        setTitleText(getResources().getString(R.string.invite_guest));
        setRightText(getResources().getString(R.string.share));
        setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url or description means the data has not arrived or the fetch failed,
                // so the tap is ignored.
                if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareDescription)) {
                } else {

                    showShareDialog(shareUrl,shareTitle,shareUrl);
                }
            }

        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_welcome_share);
        if (!getIntent().hasExtra("data")) {
            finish();
        } else {
            context = this;
            // classInfo must be set before loadShareInfo reads its lecture id.
            classInfo = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");

            initShareButton();

            loadShareInfo();

        }
    }


}
