/*
 * Shows one lecture's detail page: it loads the lecture by the id passed in the intent, fills a
 * header, and lists the lecture's lecturers in a list below it. The main button moves through
 * three states held in payStatus: password entry, payment through the WeChat SDK, or entering the
 * lecture. Network callbacks do not touch views directly. They post Messages with what codes 1001
 * to 1006, or Runnables, to a Handler created with the activity, so list and header updates run on
 * its thread. classDetail is null until the first load succeeds, and every click handler checks it
 * first. The lecturers list object is shared with the adapter, and the handler changes it in
 * place.
 */
package com.jalvilio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.PayParamsInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.net.RewardApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DateUtils;
import com.jalvilio.util.DensityUtil;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Expects an int extra "data_id" holding the lecture id, and optional booleans "data_is_edit" and
 * "isRelay"; when "data_id" is missing, onCreate finishes at once and sets nothing else up.
 */
public class ClassDetailActivity extends BaseTitleActivity {

    /**
     * Set to this activity in onCreate; anonymous callbacks and the adapter resolve resources and
     * start activities through it.
     */
    private Context context;
    ExListView listView;
    ClassDetailAdapter adapter;
    /**
     * This same list instance is handed to the adapter, and the handler clears, refills, edits and
     * removes from it in place, so an adapter row position is also an index into this list.
     */
    List<ClassDetailInfo.LecturersBean> lecturers;
    /**
     * Stays -1 until onCreate reads "data_id"; it is sent as the lecture id for loading, guest
     * edits, deletes, password checks and the share rank page.
     */
    int lectureId = -1;

    /**
     * Read from "data_is_edit". When true and the lecture is not a relay, the edit button shows,
     * booking is hidden and the popularity text turns green.
     */
    boolean isEdit = false;
    /**
     * Mirrors classDetail.isSubscribed() once refreshReservation has run; clickBooking sends its
     * negation, so the booking button works as a toggle.
     */
    boolean subscribed = false;
    View editClassView;
    View goTalkView;
    TextView goText;
    View bookingView;
    TextView bookingText;

    SimpleDraweeView coverImage;
    TextView titleText;
    TextView timeText;
    TextView followerText;
    TextView infoText;
    TextView fromClassText;
    View welcomeView;
    /**
     * 前三名的圆型图片
     **/
    LinearLayout shareTop3Layout;
    RelativeLayout shareTopLayout;

    /**
     * Null until loadClassDetail parses a response, and it can later be replaced by the object
     * ClassTakingActivity returns; clicks are ignored while it is null.
     */
    ClassDetailInfo classDetail;
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver lectureReceiver;

    private IWXAPI wxApi;
    /**
     * Recomputed on each updateHeader call. It starts as OK, but clickGoTalking cannot act on it
     * before a lecture has loaded because of the null check.
     */
    PayStatus payStatus = PayStatus.OK;

    /**
     * Read from the "isRelay" extra; when true, the adapter hides the edit and delete controls on
     * every row, even for the lecture owner.
     */
    private boolean isRelay = false;

    /**
     * Action of the main button. updateHeader checks the password gate first, so NEED_PASSWORD
     * wins over NEED_PAY when both apply.
     */
    public enum PayStatus {
        NEED_PASSWORD,
        NEED_PAY,
        OK
    }

    /**
     * Message codes: 1001 loaded lecture in obj; 1002 new guest title in obj at row arg1; 1003
     * remove row arg1; 1004 payment parameters in obj; 1005 lecture payment finished; 1006
     * subscription set, with arg1 1 for on and 0 for off.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Clearing and refilling keeps the same list object the adapter already holds,
                    // so setLecturers below passes that same reference back.
                    lecturers.clear();
                    lecturers.addAll(((ClassDetailInfo) msg.obj).getLecturers());
                    adapter.setLecturers(lecturers);
                    adapter.notifyDataSetChanged();
                    updateHeader((ClassDetailInfo) msg.obj);
                    // Called on every 1001 message; it adds image views and does not remove ones
                    // added before.
                    showShareTop3((ClassDetailInfo) msg.obj);
                    break;
                case 1002:
                    // arg1 is the row index captured when getView bound the edit button for that
                    // row.
                    lecturers.get(msg.arg1).setTitle((String) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 1003:
                    lecturers.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    break;
                case 1004:
                    startWxPay((PayParamsInfo) msg.obj);
                    break;
                case 1005:
                    // Acts only when the recorded pay product is PAY_LECTURE, which startWxPay
                    // sets before sending its request. Marking the lecture paid and redrawing the
                    // header turns the button into the green enter button.
                    if (WXPayEntryActivity.getPayProduct() == WXPayEntryActivity.PayProduct.PAY_LECTURE) {
                        classDetail.setMoney_paid(true);
                        updateHeader(classDetail);
                    }
                    break;
                case 1006:
                    // arg1 carries the state that setSubscribe asked for, and it is written only
                    // after the server answered with code 0.
                    if (msg.arg1 == 1) {
                        classDetail.setSubscribed(true);
                    } else {
                        classDetail.setSubscribed(false);
                    }
                    // Redraws the booking button from the updated classDetail and copies the new
                    // value into the subscribed field.
                    refreshReservation();
                    break;

            }
        }
    };

    /**
     * Registers on the app-local broadcast bus for "FLAT_SUCCESS_PAY_LECTURE". The receiver only
     * forwards a 1005 message to the handler, and onDestroy unregisters it.
     */
    private void registerPayReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("FLAT_SUCCESS_PAY_LECTURE");
        lectureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FLAT_SUCCESS_PAY_LECTURE")) {
                    Message message = Message.obtain();
                    message.what = 1005;
                    handler.sendMessage(message);
                }
            }
        };
        localBroadcastManager.registerReceiver(lectureReceiver, filter);
    }

    /**
     * Fills the header from a loaded lecture and decides payStatus. The password test comes first:
     * need_password true with password_passed false gives NEED_PASSWORD and skips the payment
     * test. Otherwise need_money true with money_paid false gives NEED_PAY, and any other case
     * gives OK. For example, a lecture that needs both shows the password button first, and after
     * the password passes it shows the price.
     */
    private void updateHeader(ClassDetailInfo classDetail) {
        setTitleText(classDetail.getName());
        titleText.setText(classDetail.getName());
        // The parsed start time is in seconds, since it is multiplied by 1000 to build a Date
        // below; refreshReservation compares it with currentTimeMillis() / 1000 for the same
        // reason.
        long time = com.jalvilio.common.util.DateUtils.parseDateTime(classDetail.getStart_time());
        try {
            // When formatting fails, the error is only printed, and the time text keeps whatever
            // it showed before.
            timeText.setText(DateUtils.formatDate(new Date(time * 1000), "MM-dd HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popularity count is followed by a localized suffix string.
        followerText.setText(classDetail.getPopular() + getResources().getString(R.string.popularity));
        // A null or empty description hides the info text altogether, so no blank line is left in
        // the header.
        if (!TextUtils.isEmpty(classDetail.getDescription())) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(classDetail.getDescription());
        } else {
            infoText.setVisibility(View.GONE);
        }
        fromClassText.setText(classDetail.getLiveroom().getName());
        setTitleText(classDetail.getName());

        Uri uri = Uri.parse(classDetail.getCover());
        coverImage.setImageURI(uri);

        // True when the password gate is active, so the payment block below is skipped and
        // NEED_PASSWORD stays.
        boolean goto_next = false;
        if (classDetail.isNeed_password() && !classDetail.isPassword_passed()) {
            goto_next = true;
            payStatus = PayStatus.NEED_PASSWORD;
            goText.setText(getResources().getString(R.string.enter_password));
            goTalkView.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else {
            payStatus = PayStatus.OK;
            goText.setText(getResources().getString(R.string.enter_lecture));
            goTalkView.setBackgroundColor(context.getResources().getColor(R.color.light_green));
        }

        if (!goto_next) {
            if (classDetail.isNeed_money() && !classDetail.isMoney_paid()) {
                payStatus = PayStatus.NEED_PAY;
                // Money is held in hundredths. 1990 shows as "19.90" and 50 as "0.50".
                float money = classDetail.getMoney() / 100f;
                DecimalFormat df = new DecimalFormat("0.00");
                String str = df.format(money);
                goText.setText(getResources().getString(R.string.pay_for_lecture_head_tips) + str + getResources().getString(R.string.pay_for_lecture_tail_tips));
                goTalkView.setBackgroundColor(context.getResources().getColor(R.color.red));
            } else {
                payStatus = PayStatus.OK;
                goText.setText(getResources().getString(R.string.enter_lecture));
                goTalkView.setBackgroundColor(context.getResources().getColor(R.color.light_green));
            }
        }
        // Also decides whether booking is visible, from the start time, and syncs the subscribed
        // field.
        refreshReservation();
        // Relay lectures (relay_lecture_id > 0) never show the edit button whatever isEdit says;
        // booking then stays as refreshReservation left it.
        if (classDetail.getRelay_lecture_id() > 0) {
            editClassView.setVisibility(View.GONE);
        } else {
            if (isEdit) {
                editClassView.setVisibility(View.VISIBLE);
                // Edit mode hides booking even when the start time is still ahead, overriding
                // refreshReservation just above.
                bookingView.setVisibility(View.GONE);
                followerText.setTextColor(context.getResources().getColor(R.color.light_green));
            } else {
                editClassView.setVisibility(View.GONE);
                followerText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Copies the server-built fields into a WeChat PayReq and sends it through wxApi, which
     * onCreate registered. The product is recorded first, so the later 1005 handling knows the
     * payment was for a lecture.
     */
    private void startWxPay(PayParamsInfo payParams) {
        WXPayEntryActivity.setPayProduct(WXPayEntryActivity.PayProduct.PAY_LECTURE);
        PayReq req = new PayReq();
        req.appId = payParams.getAppid();
        req.partnerId = payParams.getPartnerid();
        req.prepayId = payParams.getPrepayid();
        req.packageValue = payParams.getPackageX();
        req.nonceStr = payParams.getNoncestr();
        req.timeStamp = payParams.getTimestamp();
        req.sign = payParams.getSign();
        wxApi.sendReq(req);
    }

    /**
     * Asks the server to remove a guest from this lecture. Only a response with code 0 removes the
     * row, through message 1003. A nonzero code shows the server's msg, and a non-200 status or an
     * empty body shows the network-error toast.
     */
    private void deleteGuest(String guestId, final int position) {
        LectureApi.deleteGuest(context, ApiUrls.DELETE_GUEST, lectureId + "", guestId, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String response) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.logError("success--" + response);
                if (200 == statusCode && !TextUtils.isEmpty(response)) {
                    // A missing "code" field reads as -1 and is treated as a failure.
                    int codeFlat = JsonUtils.getInt(response, "code", -1);
                    final String msg = JsonUtils.getString(response, "msg", "");
                    if (codeFlat == 0) {
                        try {
                            Message message = Message.obtain();
                            message.what = 1003;
                            message.arg1 = position;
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

    /**
     * Asks the server to change a guest's title. On code 0 the new text and row index travel in
     * message 1002, so the row changes only after the server accepted it.
     */
    private void editGuestTitle(final String content, String guestId, final int position) {
        LectureApi.editGuestTitle(context, ApiUrls.EDIT_GUEST_TITLE, lectureId + "", guestId, content, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String response) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.logError("success--" + response);
                if (200 == statusCode && !TextUtils.isEmpty(response)) {
                    int codeFlat = JsonUtils.getInt(response, "code", -1);
                    final String msg = JsonUtils.getString(response, "msg", "");
                    if (codeFlat == 0) {
                        try {
                            Message message = Message.obtain();
                            message.what = 1002;
                            // The title sent to the server is the same text shown in the row, so
                            // no second fetch is needed.
                            message.obj = content;
                            message.arg1 = position;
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

    /**
     * Sets the edit and booking buttons from isEdit and the subscribed field. It also runs before
     * any lecture has loaded, when classDetail is null. Once it has loaded, non-edit mode leaves
     * booking to refreshReservation, which hides it when the start time has passed.
     */
    private void refreshButtons() {
        // After a load, relay lectures keep the edit button hidden, as updateHeader does.
        if (classDetail != null) {
            if (classDetail.getRelay_lecture_id() > 0) {
                editClassView.setVisibility(View.GONE);
            } else {
                if (isEdit) {
                    editClassView.setVisibility(View.VISIBLE);
                    followerText.setTextColor(context.getResources().getColor(R.color.light_green));
                    //编辑页面，禁止报名
                    bookingView.setVisibility(View.GONE);
                } else {
                    editClassView.setVisibility(View.GONE);
                    followerText.setTextColor(context.getResources().getColor(R.color.black));
                    // Outside edit mode, booking visibility is left to refreshReservation, which
                    // reads the start time.
                    refreshReservation();
                }
            }
        } else {
            // Before any load, booking shows outside edit mode, since no start time is known yet
            // to hide it.
            if (isEdit) {
                editClassView.setVisibility(View.VISIBLE);
                //编辑页面，禁止报名
                bookingView.setVisibility(View.GONE);
                followerText.setTextColor(context.getResources().getColor(R.color.light_green));
            } else {
                editClassView.setVisibility(View.GONE);
                bookingView.setVisibility(View.VISIBLE);
                followerText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        // Before any load, subscribed is still false, so the button reads "reserve now"; after a
        // load, refreshReservation has already synced the field from classDetail.
        if (subscribed) {
            bookingView.setBackgroundColor(context.getResources().getColor(R.color.grep_txt));
            bookingText.setText(getResources().getString(R.string.cancel_reservation));
        } else {
            bookingView.setBackgroundColor(context.getResources().getColor(R.color.dark_blue));
            bookingText.setText(getResources().getString(R.string.reserve_now));
        }
    }

    /**
     * 展示分享的前三名
     */
    private void showShareTop3(ClassDetailInfo classDetail) {
        // An empty list leaves shareTopLayout with whatever visibility the header layout gave it.
        if (classDetail.getShare_top_3().size() != 0) {
            shareTopLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < classDetail.getShare_top_3().size(); i++) {
                // Each entry of the list is an image URI string; it becomes a 35 dp square view
                // with a 5 dp left margin, drawn as a circle through the rounding parameters.
                SimpleDraweeView shareImage = new SimpleDraweeView(this);
                shareImage.setImageURI(Uri.parse(classDetail.getShare_top_3().get(i)));
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 35),
                        DensityUtil.dip2px(this, 35));
                imageLayoutParams.leftMargin = DensityUtil.dip2px(this, 5);
                // round avatar hierarchy
                shareImage.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(getResources()).setRoundingParams(RoundingParams.asCircle()).build());
                shareTop3Layout.addView(shareImage, imageLayoutParams);
            }
        }
    }

    /**
     * Needs a loaded classDetail, because it reads the start time and subscription state without a
     * null check; refreshButtons calls it only in its non-null branch. remainTime is the number of
     * seconds until the start: 100 shows booking, while 0 or any negative value hides it.
     */
    private void refreshReservation() {
        long remainTime = com.jalvilio.common.util.DateUtils.parseDateTime(classDetail.getStart_time()) - System.currentTimeMillis() / 1000;
        if (remainTime > 0) {
            bookingView.setVisibility(View.VISIBLE);
        } else {
            bookingView.setVisibility(View.GONE);
        }
        // The field is synced here, so clickBooking toggles from the state last shown.
        subscribed = classDetail.isSubscribed();
        if (subscribed) {
            bookingView.setBackgroundColor(context.getResources().getColor(R.color.grep_txt));
            bookingText.setText(getResources().getString(R.string.cancel_reservation));
        } else {
            bookingView.setBackgroundColor(context.getResources().getColor(R.color.dark_blue));
            bookingText.setText(getResources().getString(R.string.reserve_now));
        }
    }

    /**
     * Fetches the lecture by lectureId. On code 0 the "data" object is parsed with Gson straight
     * into classDetail, and the same object goes to the handler as 1001. A parse exception is only
     * printed, so the page stays empty.
     */
    private void loadClassDetail() {
        LectureApi.getLectureById(context, ApiUrls.LECTURE_DETAIL, lectureId, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String response) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.logError("success--" + response);
                if (200 == statusCode && !TextUtils.isEmpty(response)) {
                    int codeFlat = JsonUtils.getInt(response, "code", -1);
                    final String msg = JsonUtils.getString(response, "msg", "");
                    if (codeFlat == 0) {
                        try {
                            String data = JsonUtils.getString(response, "data", "");
                            Gson gson = new Gson();
                            // Assigned in the callback itself, before the handler redraws
                            // anything, and the same instance is passed as msg.obj.
                            classDetail = gson.fromJson(data, ClassDetailInfo.class);
                            Message message = Message.obtain();
                            message.what = 1001;
                            message.obj = classDetail;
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

    /**
     * Finds the bottom buttons in the activity layout and inflates the header from its own layout.
     * The header is added as the list's header view, so it scrolls with the lecturer rows. The
     * adapter is bound to the empty lecturers list, which later loads fill.
     */
    private void initViews() {
        lecturers = new ArrayList<>();
        listView = (ExListView) findViewById(R.id.activity_class_detail_list);
        editClassView = findViewById(R.id.activity_class_detail_edit_class);
        goTalkView = findViewById(R.id.activity_class_detail_go_talk);
        goText = (TextView) findViewById(R.id.activity_class_detail_go_text);
        bookingView = findViewById(R.id.activity_class_detail_booking);
        bookingText = (TextView) findViewById(R.id.activity_class_detail_booking_text);
        View headerView = View.inflate(context, R.layout.view_class_detail_header, null);
        coverImage = (SimpleDraweeView) headerView.findViewById(R.id.view_class_detail_header_img);
        titleText = (TextView) headerView.findViewById(R.id.view_class_detail_header_title);
        timeText = (TextView) headerView.findViewById(R.id.view_class_detail_header_time);
        followerText = (TextView) headerView.findViewById(R.id.view_class_detail_header_follower);
        infoText = (TextView) headerView.findViewById(R.id.view_class_detail_header_info);
        welcomeView = headerView.findViewById(R.id.view_class_detail_header_welcome);
        fromClassText = (TextView) headerView.findViewById(R.id.view_class_detail_header_from_class);
        shareTop3Layout = (LinearLayout) headerView.findViewById(R.id.ll_share_top_3_img);
        shareTopLayout = (RelativeLayout) headerView.findViewById(R.id.rl_share_top);
        listView.addHeaderView(headerView);
        adapter = new ClassDetailAdapter(context, lecturers);
        listView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the list changes only through the handler
        // messages.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // Passes the whole lecture as the "data" extra; onActivityResult reads the same type back
        // with getSerializable.
        welcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classDetail != null) {
                    Intent intent = new Intent(context, ClassShareCustomActivity.class);
                    intent.putExtra("data", classDetail);
                    context.startActivity(intent);
                }
            }
        });
        if (isEdit) {
            followerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Opens the lecture's live room by its id; this does nothing before the lecture has
        // loaded.
        fromClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classDetail != null) {
                    Intent intent = new Intent(context, ClassLiveRoomActivity.class);
                    intent.putExtra("liveroom_id", classDetail.getLiveroom().getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void resetSubscribeState() {
        setRightViewVisible(false);
    }

    /**
     * Sends the wanted subscription state for the lecture's lecid. Local state changes only after
     * the server answers with code 0, through message 1006, so a failed request leaves the button
     * as it was.
     */
    private void setSubscribe(final boolean subscribe) {
        LectureApi.setSubscribe(context, ApiUrls.SET_SUBSCRIBE, classDetail.getLecid(), subscribe, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String response) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.logError("success--" + response);
                if (200 == statusCode && !TextUtils.isEmpty(response)) {
                    int codeFlat = JsonUtils.getInt(response, "code", -1);
                    final String msg = JsonUtils.getString(response, "msg", "");
                    if (codeFlat == 0) {
                        Message message = Message.obtain();
                        message.what = 1006;
                        message.arg1 = subscribe ? 1 : 0;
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
     * Public with a single View parameter, the signature a layout onClick attribute needs. When
     * subscribed is true it sends false and cancels; when false it books.
     */
    public void clickBooking(View v) {
        if (classDetail != null) {
            setSubscribe(!subscribed);
        }
    }

    /**
     * Opens the editor with request code 100; if the editor returns result 200, onActivityResult
     * passes 200 to this activity's caller and finishes this page too.
     */
    public void clickGoEdit(View v) {
        if (classDetail != null) {
            Intent intent = new Intent(context, ClassEditNewActivity.class);
            intent.putExtra("data", classDetail);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Passes only lectureId as "data_id", but still waits for a loaded lecture before opening.
     */
    public void clickGoShareRank(View v) {
        if (classDetail != null) {
            Intent intent = new Intent(context, ClassShareRankActivity.class);
            intent.putExtra("data_id", lectureId);
            startActivity(intent);
        }
    }

    /**
     * Branches on payStatus: NEED_PASSWORD opens a password dialog and checks it on the server,
     * NEED_PAY creates a payment order, and OK opens the lecture with request code 300.
     */
    public void clickGoTalking(View v) {
        if (classDetail != null) {
            if (payStatus == PayStatus.NEED_PASSWORD) {
                //需要密码
                DialogUtils.createPasswordDialog(context, false, new DialogUtils.PasswordListener() {
                    @Override
                    public void onPasswordInput(String content, int sex) {
                        // The typed password goes to the server with the lecture id; nothing is
                        // checked on the device.
                        LectureApi.verifyPassword(context, ApiUrls.VERIFY_PASSWORD, lectureId + "", content, new HttpRequester.HttpCallback() {
                            @Override
                            public void onError(int statusCode, Exception e, String response) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                            }

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                if (200 == statusCode && !TextUtils.isEmpty(response)) {
                                    int codeFlat = JsonUtils.getInt(response, "code", -1);
                                    final String msg = JsonUtils.getString(response, "msg", "");
                                    if (codeFlat == 0) {
                                        // Posted to the handler so the header redraw runs on the
                                        // handler's thread, like the coded messages.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Marking the password as passed and redrawing the
                                                // header lets updateHeader decide the next state, so
                                                // a lecture that also needs payment still asks for it.
                                                classDetail.setPassword_passed(true);
                                                updateHeader(classDetail);
                                            }
                                        });
                                    } else {
                                        ToastUtils.showToast(context, msg);
                                    }
                                } else {
                                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                                }
                            }
                        });
                    }
                });
            } else {
                if (payStatus == PayStatus.NEED_PAY) {
                    // Arguments in order: the lecture owner's account id, the price in hundredths
                    // as text (1990 for 19.90), two empty strings, the lecture's lecid, and the
                    // lecture product. On code 0 the "params" object is parsed into PayParamsInfo
                    // and sent as 1004, which starts WeChat pay.
                    RewardApi.createPayment(context, ApiUrls.CREATE_PAYMENT, classDetail.getAccount().getId() + "", classDetail.getMoney() + "", "", "", classDetail.getLecid() + "", RewardApi.PaymentProduct.PAY_LECTURE, new HttpRequester.HttpCallback() {
                        @Override
                        public void onError(int statusCode, Exception e, String response) {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            LogUtils.logError("success--" + response);
                            if (200 == statusCode && !TextUtils.isEmpty(response)) {
                                int code = JsonUtils.getInt(response, "code", -1);
                                final String msg = JsonUtils.getString(response, "msg", "");
                                if (code == 0) {
                                    String params = JsonUtils.getString(response, "params", "");
                                    Gson gson = new Gson();
                                    PayParamsInfo payParmas = gson.fromJson(params, PayParamsInfo.class);
                                    Message m = Message.obtain();
                                    m.what = 1004;
                                    m.obj = payParmas;
                                    handler.sendMessage(m);
                                } else {
                                    ToastUtils.showToast(context, msg);
                                }
                            } else {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                            }
                        }
                    });
                } else {
                    // Request code 300 lets onActivityResult take back an updated lecture from
                    // ClassTakingActivity.
                    Intent i = new Intent(context, ClassTakingActivity.class);
                    i.putExtra("data", classDetail);
                    startActivityForResult(i, 300);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError("requestCode--" + requestCode + ":" + resultCode);
        if (requestCode == 100 && resultCode == 200) {
            setResult(resultCode);
            finish();
        } else {
            if (requestCode == 300) {
                if (data != null && data.hasExtra("data")) {
                    classDetail = (ClassDetailInfo) data.getExtras().getSerializable("data");
                    updateHeader(classDetail);
                } else {
                    refreshButtons();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_detail);
        if (!getIntent().hasExtra("data_id")) {
            finish();
            return;
        }
        // Creates the WeChat API object and registers the app id with it; startWxPay later sends
        // payment requests through this object.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // hasExtra was checked above, so -1 comes back only when "data_id" is not an int.
        lectureId = getIntent().getExtras().getInt("data_id", -1);
        isEdit = getIntent().getExtras().getBoolean("data_is_edit", false);
        isRelay = getIntent().getExtras().getBoolean("isRelay", false);

        // context must be set before initViews and refreshButtons, which inflate views and read
        // colours through it.
        context = this;
        // Order matters: views must be found before refreshButtons styles them, with classDetail
        // still null. The pay receiver is registered before the first load is requested.
        resetSubscribeState();
        initViews();
        refreshButtons();
        registerPayReceiver();
        loadClassDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // lectureReceiver is null when onCreate finished early without a "data_id".
        if (lectureReceiver != null) {
            localBroadcastManager.unregisterReceiver(lectureReceiver);
        }
    }

    /**
     * Non-static inner adapter, so getView reads the activity's classDetail and isRelay and calls
     * its editGuestTitle and deleteGuest. Its own context field hides the activity's field of the
     * same name.
     */
    class ClassDetailAdapter extends BaseAdapter {
        Context context;
        List<ClassDetailInfo.LecturersBean> lecturers;

        public ClassDetailAdapter(Context context, List<ClassDetailInfo.LecturersBean> lecturers) {
            this.context = context;
            this.lecturers = lecturers;
        }

        /**
         * Replaces only the reference; callers must still call notifyDataSetChanged for the list
         * to redraw.
         */
        public void setLecturers(List<ClassDetailInfo.LecturersBean> lecturers) {
            this.lecturers = lecturers;
        }

        @Override
        public int getCount() {
            return lecturers.size();
        }

        @Override
        public Object getItem(int position) {
            return lecturers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and kept in the row's tag; a
            // recycled convertView reuses them instead of searching again.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_class_detail, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.item_class_detail_name);
                holder.detailText = (TextView) convertView.findViewById(R.id.item_class_detail_detail);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_class_detail_shenfen);
                holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.item_class_detail_img);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.item_class_detail_guest_title_edit);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.item_class_detail_guest_delete);
                holder.editLayout = (LinearLayout) convertView.findViewById(R.id.item_class_detail_edit_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.detailText.setText(lecturers.get(position).getIntroduction());
            holder.nameText.setText(lecturers.get(position).getNickname());
            holder.titleText.setText(lecturers.get(position).getTitle());
            Uri uri = Uri.parse(lecturers.get(position).getAvatar());
            holder.avatarImage.setImageURI(uri);

            // The signed-in user is read for each row. Only the lecture owner, matched by account
            // id, on a lecture opened without isRelay, sees the edit layout. The owner's own row
            // hides delete: for owner id 7, row id 7 has no delete button and row id 9 has one.
            UserInfoDao userInfoDao = new UserInfoDao(context);
            int user_id = userInfoDao.queryUser().getId();
            if (user_id == classDetail.getAccount().getId() && !isRelay) {
                //没有分享出去
                holder.editLayout.setVisibility(View.VISIBLE);
                if (lecturers.get(position).getId() == user_id) {
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.editLayout.setVisibility(View.GONE);
            }
            // Listeners are set on every bind so they capture this row's position, replacing those
            // left from the row the view showed before.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createEditDialog(context, true, new DialogUtils.TextConfirmListener() {
                        @Override
                        public void onTextConfirm(String content) {
                            // An empty title is refused on the device with a toast, and no request
                            // is sent.
                            if (TextUtils.isEmpty(content)) {
                                ToastUtils.showToast(context, getResources().getString(R.string.input_cannot_be_empty));
                            } else {
                                String guestId = lecturers.get(position).getId() + "";
                                editGuestTitle(content, guestId, position);
                            }
                        }
                    });
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips), getResources().getString(R.string.delete_guest_tips), true,
                            getResources().getString(R.string.ok), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The guest id is read when the user confirms, from the
                                    // position captured at bind time.
                                    String guestId = lecturers.get(position).getId() + "";
                                    deleteGuest(guestId, position);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * Holds the child views of one inflated row so a recycled row needs no new lookups.
         */
        class ViewHolder {
            TextView nameText;
            TextView titleText;
            TextView detailText;
            SimpleDraweeView avatarImage;
            ImageButton editButton;
            ImageButton deleteButton;
            LinearLayout editLayout;
        }
    }
}
