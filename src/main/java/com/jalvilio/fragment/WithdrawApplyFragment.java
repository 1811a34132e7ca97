/*
 * Lets the user ask for a cash withdrawal and shows the withdrawable balance. On view creation it
 * binds the widgets, shows the HTML hint, wires the submit button and then fetches the balance.
 * The balance callback writes balance and freezeFee into fields and posts 1000, which the Handler
 * turns into text. A successful withdrawal posts 2000, which clears the form, shows a toast and
 * fetches the balance again. The submit button checks the amount and name on the device before any
 * request is made.
 */
package com.jalvilio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

/**
 * 提现申请
 */
public class WithdrawApplyFragment extends Fragment {
    private View rootView;
    private Context context;
    private TextView hintText;
    private TextView amountText;
    private TextView moneyText;
    private TextView realNameText;
    private Button submitButton;
    private RelativeLayout freezeFeeLayout;
    private TextView freezeFeeText;

    /**
     * Amounts in hundredths as sent by the server; -1 means not loaded or missing from the reply,
     * and the handler then leaves the matching view as it is.
     */
    private int balance = -1;
    private int freezeFee = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_withdraw_withdraw_apply, container, false);
        context = getContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, since the later steps and the balance reply use the views it
        // finds.
        super.onViewCreated(view, savedInstanceState);
        //初始化控件
        initViews();
        //提示信息
        showHint();
        //提交申请
        setSubmitListener();
        //获取可提现余额
        loadBalance();
    }


    /*初始化控件*/
    private void initViews() {
        hintText = (TextView) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_hint);
        amountText = (TextView) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_amount);
        moneyText = (TextView) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_money);
        realNameText = (TextView) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_realname);
        submitButton = (Button) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_submit);
        freezeFeeLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_freeze_fee_layout);
        freezeFeeText = (TextView) rootView.findViewById(R.id.fragment_withdraw_withdraw_apply_freeze_fee);
    }

    /**
     * Runs on the looper of the thread that creates the fragment; both request callbacks post here
     * so the views change on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    LogUtils.logError("success---" + balance);
                    // A balance of 12345 shows as "123.45"; a reply without balance sets the field
                    // to -1, so the previous amount text stays.
                    if (balance != -1) {
                        amountText.setText(String.format("%.2f", balance / 100d));
                    }
                    // This code only ever makes the freeze-fee row visible; once shown it stays
                    // shown, even if a later reply lacks freeze_fee.
                    if (freezeFee != -1) {
                        freezeFeeLayout.setVisibility(View.VISIBLE);
                        // The fee is first formatted to two decimals and then placed into the rmb
                        // format string.
                        freezeFeeText.setText(String.format(getResources().getString(R.string.rmb), String.format("%.2f", freezeFee / 100d)));
                    }
                    break;
                // Sent only after the server accepts a withdrawal with code 0.
                case 2000:
                    //清空
                    moneyText.setText("");
                    realNameText.setText("");
                    //提示
                    ToastUtils.showToast(context, getResources().getString(R.string.submitted_tips));
                    //更新余额
                    loadBalance();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提交提现申请
     *
     * @param money
     * @param realName
     */
    private void submitWithdraw(String money, String realName) {
        // The progress dialog is dismissed on every path: in onError and at the end of onSuccess,
        // whatever the status or code.
        DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
        UserApi.withdraw(context, ApiUrls.WITHDRAW_APPLY_URL, money, realName, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String content) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                DialogUtils.dismissProgressDialog(context);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (200 == statusCode) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    String msg = JsonUtils.getString(content, "msg", "");
                    // On a non-zero code only msg is shown and the form is kept, so the user can
                    // correct it and submit again.
                    if (code == 0) {
                        Message message = Message.obtain();
                        message.what = 2000;
                        handler.sendMessage(message);

                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
                DialogUtils.dismissProgressDialog(context);
            }
        });
    }

    /*提示信息*/
    private void showHint() {
        // The hint string resource holds HTML markup, which fromHtml turns into styled text.
        hintText.setText(Html.fromHtml(getResources().getString(R.string.apply_withdraw_hint)));
    }

    /*提交申请*/
    private void setSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyText.getText().toString().trim();
                String realName = realNameText.getText().toString().trim();
                // Checks run in the order amount, name, then amount pattern, and the first failure
                // shows its toast without sending anything; for example "0.5" fails the pattern
                // while "01.5" and "10" pass.
                if (TextUtils.isEmpty(money)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_input_withdraw_amount));
                } else if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.please_input_real_name));
                } else if (!money.matches("0*[1-9].*")) {
                    // The field takes digits and one point, so an amount of at least 1 has a
                    // non-zero digit before any point.
                    ToastUtils.showToast(context, getResources().getString(R.string.withdraw_cash_amount_hint));
                } else {

                    // The amount goes out as the trimmed text typed, not converted to a number.
                    submitWithdraw(money, realName);
                }
            }
        });
    }

    /**
     * 获取可提现余额
     */
    private void loadBalance() {
        // Reads content.data.balance and content.data.freeze_fee. A non-zero code shows msg, and a
        // transport error or other status shows not_net; in those cases the fields and views keep
        // their previous values.
        UserApi.getAccountInfo(context, ApiUrls.ACCOUNT_BALANCE_URL, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String content) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (200 == statusCode) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    String msg = JsonUtils.getString(content, "msg", "");
                    if (code == 0) {
                        try {
                            String data = JsonUtils.getString(content, "data", "");
                            balance = JsonUtils.getInt(data, "balance", -1);
                            // Both fields are written before the message is sent, so the handler
                            // sees the values from this reply.
                            freezeFee = JsonUtils.getInt(data, "freeze_fee", -1);

                            Message message = Message.obtain();
                            message.what = 1000;
                            message.arg1 = balance;
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }
        });
    }
}
