/*
 * Lets a user apply for lecturer certification by sending a real name, WeChat ID and address to
 * the server. onCreate inflates the content, stores the activity as context, binds the views,
 * builds the clickable agreement text and pre-fills name and address from the locally stored user.
 * A click on the submit button validates the three fields and calls the apply API. A success reply
 * is posted to resultHandler as message 1000, which shows a toast, returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

/**
 * 申请讲师认证
 */
public class ApplyForVAuthActivity extends BaseTitleActivity {

    /**
     * Set to this activity in onCreate before any view setup; the HTTP callbacks, the clickable
     * span and the user store use it for toasts, resources and intents.
     */
    private Context context;
    private TextView nameText;
    private TextView addressText;
    private TextView contactsText;
    private TextView tipsText;
    private Button submitButton;

    /**
     * Created in loadUserInfo and only used there to read the stored user.
     */
    private UserInfoDao userInfoManager;

    /**
     * Hold the last trimmed values read from the form on submit.
     */
    private String realName;
    private String wechatId;
    private String address;

    private void initViews() {
        setTitleText(getResources().getString(R.string.lecturer_certification_title));
        setRightViewVisible(false);
    }

    /**
     * 提交申请
     */
    private void submitApplication(String realName, String wechatId, String address) {
        // Sends the three trimmed form values; the callback chooses between an error toast and the
        // success path.
        UserApi.applyForVAuth(context, ApiUrls.APPLY_FOR_V_AUTH,
                realName, wechatId, address, new HttpRequester.HttpCallback() {

                    @Override
                    public void onError(int statusCode, Exception e, String error) {
                        LogUtils.logError("fail--" + error);
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int statusCode, String body) {
                        LogUtils.logError("success--" + body);
                        // A non-200 status ends in the same no-network toast as onError.
                        if (statusCode == 200) {
                            // A missing code field reads as -1 and falls into the failure branch,
                            // which shows the server msg, or empty text when msg is absent too.
                            int code = JsonUtils.getInt(body, "code", -1);
                            String msg = JsonUtils.getString(body, "msg", "");
                            if(code == 0){
                                // Success is not handled inline but posted as what 1000 to
                                // resultHandler, which finishes the activity.
                                Message message = Message.obtain();
                                message.what = 1000;
                                resultHandler.sendMessage(message);
                            }else{
                                ToastUtils.showToast(context, msg);
                            }
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }

    private void bindViews() {
        nameText = (TextView) this.findViewById(R.id.activity_apply_for_v_name);
        addressText = (TextView) this.findViewById(R.id.activity_apply_for_v_address);
        contactsText = (TextView) this.findViewById(R.id.activity_apply_for_v_contacts);
        tipsText = (TextView) this.findViewById(R.id.activity_apply_for_v_tips);
        submitButton = (Button) this.findViewById(R.id.activity_apply_for_v_submit);
    }

    /**
     * Pre-fills the form from the stored user: the name field gets the nickname, the address field
     * the saved address, and the WeChat field is left for the user to fill.
     */
    private void loadUserInfo() {
        userInfoManager = new UserInfoDao(context);
        nameText.setText(userInfoManager.queryUser().getNickname());
        addressText.setText(userInfoManager.queryUser().getAddress());
    }

    /**
     * 初始化协议文本
     */
    private void setupProtocolText() {
        String head = getResources().getString(R.string.lecturer_certification_tips_head);
        String url = getResources().getString(R.string.lecturer_certification_tips_url);
        String tail = getResources().getString(R.string.lecturer_certification_tips_tail);

        // The span covers the whole link text, from 0 to url.length().
        SpannableString protocolUrl = new SpannableString(url);
        protocolUrl.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the light blue color with no underline, replacing the default
                // link look.
                ds.setColor(ContextCompat.getColor(context, R.color.text_light_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the agreement page in WebActivity, which receives the address as the url
                // extra.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://v.sample-class.example/account/procotol");
                startActivity(intent);
            }
        }, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Head, link and tail are appended in this order so the clickable part sits between the
        // two plain parts.
        tipsText.append(head);
        tipsText.append(protocolUrl);
        tipsText.append(tail);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
        tipsText.setLongClickable(false);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_apply_for_v_submit:{
                // Trimming makes a whitespace-only field count as empty in the checks below.
                realName = nameText.getText().toString().trim();
                wechatId = contactsText.getText().toString().trim();
                address = addressText.getText().toString().trim();

                // Checks run in the order name, WeChat ID, address; the first empty field shows
                // its own toast and stops the submit, so one click gives at most one hint.
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_enter_your_realname));
                    return;
                }
                if (TextUtils.isEmpty(wechatId)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_input_your_wechat_id));
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_enter_your_address));
                    return;
                }
                // Reached only when all three fields are non-empty.
                submitApplication(realName, wechatId, address);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be inflated before bindViews looks up its views.
        inflateContent(R.layout.activity_apply_for_v_auto);
        // context must be set before the helpers below, which pass it to toasts, colors and the
        // user store.
        context = this;
        initViews();
        // Views are bound before setupProtocolText and loadUserInfo, which both write into them.
        bindViews();
        setupProtocolText();
        loadUserInfo();
    }

    /**
     * Receives the success signal from submitApplication; only what 1000 is acted on.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    ToastUtils.showToast(context, getResources().getString(R.string.submitted_tips));
                    // RESULT_OK with no data tells the starting screen the application went
                    // through.
                    setResult(RESULT_OK, null);
                    // The isFinishing check skips a second finish when the activity is already
                    // closing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };
}
