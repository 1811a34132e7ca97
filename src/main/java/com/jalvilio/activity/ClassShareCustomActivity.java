/*
 * Fetches a lecture's invitation card image and lets the user share it as a local image file.
 * onCreate reads the ClassDetailInfo extra, binds the card view, wires the title bar's share
 * button and starts loadInvitationCard. The network callback posts the card URL to the handler
 * with what 1000; the handler displays it and stores it in imageUrl. The share button reads
 * imageUrl, looks the image up in Fresco's main disk cache, copies it into the app files directory
 * and passes that path to the OnekeyShare dialog.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.UserInfo;

import java.io.File;

/**
 * 分享 自定义
 */
public class ClassShareCustomActivity extends BaseTitleActivity {

    /**
     * Drawee that shows the card; bound in onCreate before loadInvitationCard starts, so the
     * handler always finds it set.
     */
    SimpleDraweeView cardImage;


    Context context;
    private String imageUrl = null;

    /**
     * Built during construction, so it runs on the activity's thread; a message with what 1000
     * carries the card URL string in obj, and the handler both shows it and keeps it in imageUrl
     * for the share button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:

                    //显示图片
                    imageUrl = (String) msg.obj;
                    Uri uri = Uri.parse((String) msg.obj);
                    cardImage.setImageURI(uri);

                    break;

            }
        }
    };

    private void initViews() {
        setTitleText(getResources().getString(R.string.invite_friends));
        setRightText(getResources().getString(R.string.share));

        setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty imageUrl means the card has not arrived yet (or had no card_url), so
                // the tap does nothing; so does a card whose image is not in the disk cache yet.
                if (TextUtils.isEmpty(imageUrl)) {
                } else {

                    //保存到本地
                    FileBinaryResource mFileResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(imageUrl));
                    // The cache key is built from the same string the handler passed to
                    // setImageURI; a null result means nothing is cached under it yet, and the tap
                    // is ignored.
                    if (mFileResource == null) {
                        return;
                    }
                    File fileInCache = mFileResource.getFile();
                    // Every share overwrites this one fixed file in the app's private files
                    // directory, so only the latest card is kept there.
                    File destImg = new File(context.getFilesDir() + "/share_custom.jpg");   //获取图片所在手机位置

                    FileUtils.copyFile(fileInCache.getPath(),destImg.getPath());
                    // The URL and title are passed along, but showShareDialog uses only the local
                    // image path.
                    showShareDialog(imageUrl,getResources().getString(R.string.share_lecture),destImg.getPath());

                }
            }

        });

    }

    //分享自定义图片
    private void showShareDialog(String url, String title, String image) {
        // Builds an image-only share: only the local image path and the site name are set, with
        // SSO authorization turned off, before show opens the share UI.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权

        // imagePath是图片的本地路径
        oks.setImagePath(image);

        oks.setSite(getString(R.string.app_name));


        // 启动分享GUI
        oks.setSilent(true);
        oks.show(this);
    }

    //获取所邀请得名片图片等
    private void loadInvitationCard() {

        //获取account_id
        UserInfo userInfo = new UserInfoDao(context).queryUser();

        // The lecture id comes from the intent's ClassDetailInfo and the account id from the
        // locally stored user; both are sent as strings.
        LectureApi.getInvitationCard(context, ApiUrls.INVITATION_CARD_URL, "" + classInfo.getLecid(), "" + userInfo.getId(), new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                LogUtils.logError("success--" + body);


                // Only HTTP 200 with a non-empty body is parsed; any other success callback shows
                // the network toast. A body code of 0 means success, and any other code shows the
                // server's msg.
                if (200 == statusCode && !TextUtils.isEmpty(body)) {
                    int code = JsonUtils.getInt(body, "code", -1);
                    String msg = JsonUtils.getString(body, "msg", "");

                    if (code == 0) {
                        String data = JsonUtils.getString(body, "data", "");
                        // data is itself a JSON string, so card_url is read from it in a second
                        // pass; a missing card_url gives an empty string, which leaves imageUrl
                        // empty and the share button inactive.
                        String cardUrl = JsonUtils.getString(data, "card_url", "");


                        //显示卡片图像
                        Message message = Message.obtain();
                        message.what = 1000;
                        message.obj = cardUrl;
                        // The URL goes through the handler so the view and imageUrl are updated on
                        // the handler's thread, not inside the network callback.
                        handler.sendMessage(message);
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context,getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception e, String body) {
                ToastUtils.showToast(context,getResources().getString(R.string.not_net));
            }
        });
    }


    /**
     * Set from the intent in onCreate; loadInvitationCard reads its lecture id.
     */
    ClassDetailInfo classInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_share_custom);
        context = this;


        // Without the data extra there is no lecture to load, so the activity closes.
        if (!getIntent().hasExtra("data")) {
            finish();
        } else {
            classInfo = (ClassDetailInfo) getIntent().getExtras().get("data");

            cardImage = (SimpleDraweeView) findViewById(R.id.activity_class_share_custom_img);

            initViews();

            //获取信息
            loadInvitationCard();

        }
    }


}
