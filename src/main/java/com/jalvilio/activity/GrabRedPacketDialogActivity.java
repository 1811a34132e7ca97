/*
 * Shows a red-packet message passed as the "data" parcelable extra and lets the user grab it.
 * onCreate fills in the sender, the greeting and the avatar from that message. The grab button
 * calls grabRedPacket, which sends the message id to the server. A code 0 reply hands its "data"
 * JSON to the handler, which unpacks it into extras, opens GrabRedPacketDetailDialogActivity and
 * closes this dialog. messageInfo is set once in onCreate and read by the request, the views and
 * the handler.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

/**
 * 抢红包的弹窗：data 为红包消息，红包 id 即消息的 message_id。
 * 抢过之后打开红包详情。
 */
public class GrabRedPacketDialogActivity extends Activity {

    private Context context;
    /**
     * Set once in onCreate. It supplies the displayed fields, the id sent to the server, and the
     * fallback red-packet id used by the handler.
     */
    private TalkingMessageInfo messageInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grab_red_packet);
        context = this;
        // Without the extra there is nothing to show or grab, so the dialog closes before any view
        // is filled. The return keeps the lines below from reading a null message.
        if (!getIntent().hasExtra("data")) {
            finish();
            return;
        }
        messageInfo = getIntent().getParcelableExtra("data");
        TextView senderView = (TextView) findViewById(R.id.dialog_grab_red_packet_sender);
        TextView descView = (TextView) findViewById(R.id.dialog_grab_red_packet_desc);
        SimpleDraweeView headView = (SimpleDraweeView) findViewById(R.id.dialog_grab_red_packet_headimg);
        senderView.setText(getResources().getString(R.string.red_packet_from) + messageInfo.getSender_nickname());
        // Null or empty content falls back to the stock best-wishes text.
        if (TextUtils.isEmpty(messageInfo.getContent())) {
            descView.setText(getResources().getString(R.string.best_wishes));
        } else {
            descView.setText(messageInfo.getContent());
        }
        headView.setImageURI(Uri.parse(messageInfo.getSender_headimg()));
    }

    /**
     * Handles only the grab and close ids; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_grab_red_packet_grab:
                grabRedPacket();
                break;
            case R.id.dialog_grab_red_packet_close:
                finish();
                break;
        }
    }

    private void grabRedPacket() {
        // The message id doubles as the red-packet id. A network error, a non-200 reply or an
        // empty reply each show the no-network toast. A reply with a code other than 0 shows the
        // server's msg as it is.
        LectureApi.grabRedpack(context, ApiUrls.GRAB_RED_PACKET, messageInfo.getMessage_id(), new HttpRequester.HttpCallback() {

            @Override
            public void onError(int what, Exception error, String errorCode) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int what, String result) {
                LogUtils.logError("success--" + result);
                if (200 == what && !TextUtils.isEmpty(result)) {
                    int code = JsonUtils.getInt(result, "code", -1);
                    String msg = JsonUtils.getString(result, "msg", "");
                    // Only code 0 counts as a successful grab. A reply without a code reads as -1
                    // and takes the else branch.
                    if (code == 0) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(context, msg);
                        }
                        // The reply's data object travels as a string in message.obj and is parsed
                        // field by field in the handler.
                        Message message = Message.obtain();
                        message.what = 1000;
                        message.obj = JsonUtils.getString(result, "data", "");
                        handler.sendMessage(message);
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    /**
     * Created along with the activity, so handleMessage runs on the looper of the thread that
     * built it. what 1000 is the only case.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://打开红包详情，数量和金额（分）为 Integer
                    String data = (String) msg.obj;
                    Intent intent = new Intent(context, GrabRedPacketDetailDialogActivity.class);
                    intent.putExtra("desc", JsonUtils.getString(data, "desc", ""));
                    intent.putExtra("senderNickName", JsonUtils.getString(data, "sender_nickname", ""));
                    intent.putExtra("senderHeadImg", JsonUtils.getString(data, "sender_headimg", ""));
                    // Any missing count or fee is passed on as 0.
                    intent.putExtra("totalCount", JsonUtils.getInt(data, "total_count", 0));
                    intent.putExtra("availableCount", JsonUtils.getInt(data, "available_count", 0));
                    intent.putExtra("totalFee", JsonUtils.getInt(data, "total_fee", 0));
                    // If the reply has no redpack_id, the message id used for the grab stands in.
                    intent.putExtra("redPacketId", JsonUtils.getInt(data, "redpack_id", messageInfo.getMessage_id()));
                    startActivity(intent);
                    // Finishing right after starting the detail screen replaces this dialog
                    // instead of stacking the two.
                    finish();
                    break;
            }
        }
    };
}
