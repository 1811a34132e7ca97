/*
 * Runs a lecture's live chat screen: it pages lecture messages into a list, lets lecturers send
 * text, recorded audio, pictures and option changes, and plays audio and music rows one after
 * another through the bound PlayerService. Network callbacks, broadcast receivers and the
 * recording timer mostly hand their results to handler as numeric what codes, and the handler
 * changes the adapter, list and headers on the main thread. The adapter wraps the same list object
 * as messageList and uses receivedIds to skip single messages it has already shown. onCreate must
 * run setupShare, initViews, bindListeners, initData and registerReceivers in that order before
 * the first load. Playback position, paging direction and row count are saved per user and
 * liveroom in onDestroy and restored by initData, so the next visit reopens at the played row.
 */
package com.jalvilio.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.LectureApi;
import com.jalvilio.net.LectureApi.LectureAction;
import com.jalvilio.net.RewardApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.DensityUtil;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ObjectPrefs;
import com.jalvilio.util.StringUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.common.util.AudioRecordManager;
import com.jalvilio.common.util.KeyboardUtils;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.PPtInfo;
import com.jalvilio.model.PayParamsInfo;
import com.jalvilio.model.TalkingDiscussInfo;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.model.UserInfo;
import com.jalvilio.service.PlayerService;
import com.jalvilio.service.RongYunPushService;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;
import com.jalvilio.widget.TalkingBottomView;
import com.jalvilio.widget.TalkingDiscussView;
import com.jalvilio.widget.TalkingHeaderView;
import com.jalvilio.widget.TalkingTimeHeaderView;
import com.jalvilio.widget.TalkingWelcomeHeader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements XListViewListener so the list's pull-down gesture calls onRefresh and its pull-up
 * gesture calls onLoadMore; which of the two does any work depends on isLastPage.
 */
public class ClassTakingActivity extends BaseTitleActivity implements XListViewListener {

    private Context context;

    private ExListView listView;
    TalkingAdapter adapter;
    ArrayList<PPtInfo> pptList;
    TalkingBottomView bottomView;
    File photoFile;
    Dialog dialog;
    UserInfoDao userManager;
    TalkingHeaderView headerView;
    TalkingTimeHeaderView timeHeader;
    TalkingDiscussView discussView;
    /**
     * True while the list is anchored at the newest messages and pages backwards: loaded pages are
     * reversed and prepended through handler code 1000, and only pull-down refresh is enabled.
     * False while the list reads forward from the first message, appending pages through code 2000
     * on pull-up. An empty forward page flips it to true.
     */
    boolean isLastPage;
    TextView recordTimeText;
    View recordLoadingView;
    /**
     * Set in initData when image_mode equals "ppt"; showPpt pushes slides to the header only in
     * this mode.
     */
    boolean isPptMode;
    Thread timerThread;
    /**
     * isReplying and replyMessageId are set together by a row's reply button and cleared by the
     * reply cancel view; while isReplying is true, text goes out as "reply_text" and audio uploads
     * carry replyMessageId.
     */
    boolean isReplying = false;
    int replyMessageId = 0;
    TalkingWelcomeHeader welcomeHeader;
    /**
     * Number of rows in the list when playback last started a row. It is persisted so the next
     * launch reloads enough rows for the saved playPosition to exist, and it defaults to 20, one
     * page.
     */
    int loadedSize;
    /**
     * True when the current user's id matches a lecturer in classDetail; it shows the bottom
     * controls and the recall button on message rows.
     */
    boolean isLecturer = false;
    // 广播接收者
    BroadcastReceiver messageReceiver;
    /**
     * Receives the system phone-state and alarm broadcasts through the activity's own
     * registerReceiver, unlike messageReceiver, which goes through LocalBroadcastManager;
     * onDestroy unregisters both.
     */
    BroadcastReceiver systemReceiver;
    LocalBroadcastManager broadcastManager;
    /**
     * Raised by playFrom when it preloads the next page near the end of the list; handler code
     * 2000 lowers it and, if autoplay stopped in the meantime, resumes playback from the first new
     * row.
     */
    boolean needLoadMore = false;
    /**
     * Derived in initData by comparing start_time and duration with the clock. Only ON_CLASS lets
     * incoming messages autoplay and opens the list at the newest page.
     */
    ClassState classState = ClassState.BEFORE_CLASS;
    /**
     * Drives the record button as a cycle: NORMAL to RECORDING starts capture, RECORDING to PAUSE
     * stops it, and PAUSE back to NORMAL uploads the take.
     */
    RecordState recordState;

    /**
     * Index in messageList of the last audio-like row that playFrom started, or -1. initData
     * restores it from ObjectPrefs and resets it to -1 when it is not below loadedSize.
     */
    int playPosition = -1;
    /**
     * isLastPage when playPosition was played, saved with it to reload in the same direction.
     */
    boolean isReverse;
    /**
     * Message ids, stored as strings, that the user has played; rows whose id is missing here show
     * the red unplayed dot. The map is loaded and saved under a key built from the user id and
     * liveroom id.
     */
    Map<String, Boolean> playedMap;
    /**
     * Set by onCreate when it restores a saved playPosition; the first page handled by code 1000
     * or 2000 clears it and scrolls to that row, offset by the header count.
     */
    boolean isScrollToPlay = false;
    View upButton;
    View downButton;
    View pptButton;
    ClassDetailInfo classDetail;
    /**
     * Same list instance the adapter holds, so adding or removing here changes the adapter's rows
     * directly; callers follow with notifyDataSetChanged or a handler code that triggers it.
     */
    List<TalkingMessageInfo> messageList;
    /**
     * Latest non-empty "mark" string taken from a loadMessages response.
     */
    String mark;

    Vector<TalkingMessageInfo> pendingMessages;

    /**
     * Ids of messages already shown; addMessage skips any id found here. clearMessages empties it
     * together with the rows so that a reset reload is not filtered out.
     */
    volatile ConcurrentHashMap<Integer, Boolean> receivedIds = null;

    /**
     * AFTER_CLASS lets a lecturer share the merged lecture audio, and ON_CLASS lets incoming
     * messages autoplay; BEFORE_CLASS enables neither.
     */
    public enum ClassState {
        BEFORE_CLASS, ON_CLASS, AFTER_CLASS
    }

    public enum RecordState {
        PAUSE, NORMAL, RECORDING
    }

    /**
     * Seconds elapsed in the current take. startTimer resets it and the timer thread advances it
     * once per second, while the main thread reads it for the record UI and passes it to
     * sendAudio.
     */
    int recordSeconds = 0;

    /**
     * Created on the main thread while the activity is constructed, so every code it handles runs
     * there. Network callbacks, receivers and the timer thread post numeric codes to it instead of
     * changing the list, adapter or headers themselves.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A backward page in newest-end mode. arg1 equal to 1 marks a reset, so the old
                // rows are cleared first; the page arrives already reversed into display order by
                // loadMessages and is prepended.
                case 1000:
                    if (msg.arg1 == 1) {
                        adapter.clearMessages();
                    }
                    adapter.addMessages(false, (List<TalkingMessageInfo>) msg.obj);
                    listView.stopRefresh();
                    // Selects the list index equal to the page size, so after rows are inserted
                    // above, the view stays near the join between the new page and the earlier
                    // rows instead of jumping to the top.
                    listView.setSelection(((List<TalkingMessageInfo>) msg.obj).size());
                    if (isScrollToPlay) {
                        isScrollToPlay = false;
                        // Restores the saved play row: adapter index playPosition plus the two
                        // header views added in initViews, so playPosition 7 selects list index 9.
                        listView.setSelection(listView.getHeaderViewsCount() + playPosition);
                    }
                    break;
                // A forward page. arg1 equal to 1 marks a reset that clears the old rows and
                // scrolls to the top; a non-empty page is appended, and an empty one means the end
                // has been reached.
                case 2000:
                    if (msg.arg1 == 1) {
                        adapter.clearMessages();
                    }
                    if (((List<TalkingMessageInfo>) msg.obj).size() != 0) {
                        adapter.addMessages(true, (List<TalkingMessageInfo>) msg.obj);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    } else {
                        // No more forward data: the list switches to newest-end mode, so later
                        // pull-downs load older rows, and load-more is turned off.
                        isLastPage = true;
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false);
                    }
                    if (msg.arg1 == 1) {
                        listView.setSelection(0);
                    }
                    if (msg.arg2 == 1) {
                        if (adapter.getCount() - 1 - ((List<TalkingMessageInfo>) msg.obj).size() > 0) {
                            playAudioFrom(adapter.getCount() - 1 - ((List<TalkingMessageInfo>) msg.obj).size());
                        }
                    }
                    if (isScrollToPlay) {
                        isScrollToPlay = false;
                        listView.setSelection(listView.getHeaderViewsCount() + playPosition);
                    }
                    // Page requested by playFrom's preload. Example: the list held 30 rows and a
                    // page of 20 arrives, so messageList now holds 50 and autoplay resumes at
                    // index 50 - 20 = 30, the first new row.
                    if (needLoadMore) {
                        needLoadMore = false;
                        if (!isAutoPlaying && ((List<TalkingMessageInfo>) msg.obj).size() != 0) {
                            isAutoPlaying = true;
                            playingIndex = messageList.size() - ((List<TalkingMessageInfo>) msg.obj).size();
                            playFrom(playingIndex, messageList, new PlayCallback() {

                                @Override
                                public void onPlayFinished() {
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                    break;
                // Confirmed recall: removes the row at arg1, the position captured when the recall
                // dialog opened; removeAt ignores an index past the end of the list.
                case 2001:
                    adapter.removeAt(msg.arg1, (TalkingMessageInfo) msg.obj);
                    listView.stopRefresh();
                    break;
                case 3000:
                    headerView.setPicList((List<PPtInfo>) msg.obj);
                    break;
                // Inserting each discussion at index 0 reverses the server order before the
                // discuss view gets the list, so [a, b, c] becomes [c, b, a].
                case 4000:
                    List<TalkingDiscussInfo> talkingDiscussInfoList = new ArrayList<>();
                    for (TalkingDiscussInfo talkingDiscussInfo : (List<TalkingDiscussInfo>) msg.obj) {
                        talkingDiscussInfoList.add(0, talkingDiscussInfo);
                    }
                    discussView.setDiscussData((ArrayList<TalkingDiscussInfo>) talkingDiscussInfoList, false);
                    break;
                // Discussions pushed by broadcast are added to the discuss view, and the
                // popularity count grows by their number, so 120 plus 3 new entries gives 123.
                case 5000:
                    discussView.setDiscussData((ArrayList<TalkingDiscussInfo>) msg.obj, true);
                    classDetail.setPopular(classDetail.getPopular() + ((ArrayList<TalkingDiscussInfo>) msg.obj).size());
                    List<TalkingMessageInfo> talkingMessageInfoList = new ArrayList<>();
                    // Discussions that carry a room_message are copied into talking messages with
                    // ppt_id -1, length 0 and an empty server id, then re-posted as a forward page
                    // through code 2000 with arg1 0, so no rows are cleared; addMessages records
                    // their ids but does not skip ones already shown.
                    for (TalkingDiscussInfo talkingDiscussInfo : (ArrayList<TalkingDiscussInfo>) msg.obj) {
                        if (talkingDiscussInfo.getRoom_message() != null) {
                            TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo();
                            talkingMessageInfo.setAdd_time(talkingDiscussInfo.getRoom_message().getAdd_time());
                            talkingMessageInfo.setContent(talkingDiscussInfo.getRoom_message().getContent());
                            talkingMessageInfo.setLength(0);
                            talkingMessageInfo.setMessage_id(talkingDiscussInfo.getRoom_message().getMessage_id());
                            talkingMessageInfo.setMessage_type(talkingDiscussInfo.getRoom_message().getMessage_type());
                            talkingMessageInfo.setPpt_id(-1);
                            talkingMessageInfo.setPpt_url(talkingDiscussInfo.getRoom_message().getPpt_url());
                            talkingMessageInfo.setReply(talkingDiscussInfo.getRoom_message().getReply());
                            talkingMessageInfo.setSender_headimg(talkingDiscussInfo.getRoom_message().getSender_headimg());
                            talkingMessageInfo.setSender_title(talkingDiscussInfo.getRoom_message().getSender_title());
                            talkingMessageInfo.setSender_id(talkingDiscussInfo.getRoom_message().getSender_id());
                            talkingMessageInfo.setServer_id("");
                            talkingMessageInfo.setSender_nickname(talkingDiscussInfo.getRoom_message().getSender_nickname());
                            talkingMessageInfoList.add(talkingMessageInfo);
                        }
                    }
                    if (talkingMessageInfoList.size() > 0) {
                        Message message = Message.obtain();
                        message.what = 2000;
                        message.obj = talkingMessageInfoList;
                        handler.sendMessage(message);
                    }
                    break;
                // One message. An arg2 other than -1 is the index of a failed local row that this
                // server message replaces. arg1 equal to 1 marks the user's own send, which
                // scrolls to the end; otherwise an incoming message may autoplay.
                case 6000:
                    if (msg.arg2 != -1) {
                        adapter.removeAt(msg.arg2, null);
                    }
                    adapter.addMessage(true, (TalkingMessageInfo) msg.obj);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Jumps to the end only while no autoplay sequence runs, so the scrolling done
                    // by playback is not overridden.
                    if (!isAutoPlaying) {
                        listView.setSelection(adapter.getCount());
                    }
                    if (msg.arg1 == 1) {
                        listView.setSelection(adapter.getCount());
                    } else {
                        LogUtils.logError("isAutoPlay---" + isAutoPlaying);
                        // Autoplay of an incoming message needs the class in progress, no running
                        // sequence, no active recording and a sender other than the current user;
                        // adapter.playAudio then acts only on audio or reply_audi rows.
                        if (classState == ClassState.ON_CLASS && !isAutoPlaying && !AudioRecordManager.isRecording(context) && userManager.queryUser().getId() != ((TalkingMessageInfo) msg.obj).getSender_id()) {
                            adapter.playAudio(adapter.getCount() - 1);
                            listView.setSelection(adapter.getCount());
                        }
                    }
                    break;
                // The timer reached 60 seconds. The take is closed and uploaded after 500 ms; when
                // sendAudio returns true a new take starts at once, so a long talk is sent in
                // 60-second pieces. A false result, meaning a file under 2048 bytes, ends the
                // chain.
                case 7000:
                    if (timerThread != null) {
                        timerThread.interrupt();
                        timerThread = null;
                    }
                    recordTimeText.setText("0");
                    recordLoadingView.setVisibility(View.GONE);
                    final String filePath = AudioRecordManager.finishRecording(context);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isReplying) {
                                if (sendAudio(filePath, recordSeconds, replyMessageId)) {
                                    startRecording();
                                }
                            } else {
                                if (sendAudio(filePath, recordSeconds, 0)) {
                                    startRecording();
                                }
                            }
                        }
                    }, 500);
                    break;
                // Shows the sender's nickname followed by the content as the title for 4 seconds,
                // then restores the class name; each message schedules its own restore, so
                // overlapping messages each reset the title once.
                case 8000:
                    TalkingMessageInfo talkingMessageInfo = (TalkingMessageInfo) msg.obj;
                    setTitleText(talkingMessageInfo.getSender_nickname() + talkingMessageInfo.getContent());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setTitleText(classDetail.getName());
                        }
                    }, 4000);
                    break;
                case 9000:
                    wxPay((PayParamsInfo) msg.obj);
                    break;
                case 10000:
                    if (WXPayEntryActivity.getPayProduct() == WXPayEntryActivity.PayProduct.REWARD) {
                    }
                    break;
                // Recall pushed by broadcast: removes the first row whose message id equals the id
                // in obj and then stops looking, so any later row with the same id stays.
                case 11000:
                    for (int i = 0, size = adapter.getMessages().size(); i < size; i++) {
                        if (adapter.getMessages().get(i).getMessage_id() == (Integer) msg.obj) {
                            adapter.getMessages().remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case 12000:
                    // Added through addMessage, so a message whose id is already in receivedIds is
                    // not shown twice, while the classDetail options below are still updated from
                    // it.
                    TalkingMessageInfo message = (TalkingMessageInfo) msg.obj;
                    adapter.addMessage(true, message);
                    listView.stopRefresh();
                    // The discuss, speak and reward-message options are mirrored into
                    // classDetail here. Other content strings change nothing.
                    if (message.getContent().equals("close_discuss")) {
                        classDetail.setAllow_comment(false);
                    } else if (message.getContent().equals("open_discuss")) {
                        classDetail.setAllow_comment(true);
                    } else if (message.getContent().equals("close_speak")) {
                        classDetail.setPublish_automatically(false);
                    } else if (message.getContent().equals("open_speak")) {
                        classDetail.setPublish_automatically(true);
                    } else if (message.getContent().equals("close_reward_message")) {
                        classDetail.setShow_reward_message(false);
                    } else if (message.getContent().equals("open_reward_message")) {
                        classDetail.setShow_reward_message(true);
                    }
                    break;
                case 13000:
                    int popular = (Integer) msg.obj;
                    // Zero and negative counts leave the label unchanged; positive ones go through
                    // formatPopular, so 23456 shows as 2.35 followed by the ten-thousand suffix
                    // and a plus sign.
                    if (popular != 0) {
                        if (popular > 0) {
                            discussView.setShowText(formatPopular(popular) + getResources().getString(R.string.popularity_simple));
                        }
                    }
                    break;

                // Adds the failed local audio row built by resendAudio straight to messageList; it
                // bypasses receivedIds, since its message id is -1.
                case 14000:
                    messageList.add((TalkingMessageInfo) msg.obj);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount());
                    break;
                // A phone-state or alarm broadcast during a take: this repeats the steps of the
                // record button's RECORDING branch, leaving the take paused and ready to send or
                // record again.
                case 15000:
                    if (recordState == RecordState.RECORDING) {
                        recordState = RecordState.PAUSE;
                        AudioRecordManager.finishRecording(context);
                        if (timerThread != null) {
                            recordTimeText.setText("0");
                            timerThread.interrupt();
                            timerThread = null;
                        }
                        bottomView.setRecordState(recordState, recordSeconds);
                        recordLoadingView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Set once the PlayerService binding started in onStart connects; the code that plays, pauses
     * or records uses it and expects the connection to be up by then.
     */
    private PlayerService player;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("activity--->", "已绑定到service");

            Intent serviceIntent = new Intent();
            player = ((PlayerService.LocalBinder) service).getService();
            // onStartCommand is called directly on the bound instance with an empty intent, not
            // through startService.
            player.onStartCommand(serviceIntent, 0, 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("activity--->", "已断开绑定service");
        }

    };

    /**
     * Wires the bottom bar and header controls. It must run after initViews, whose fields it
     * reads, and the listeners read classDetail and the state fields when clicked, not when set
     * up.
     */
    private void bindListeners() {
        welcomeHeader.getClickBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassShareWelcomeActivity.class);
                intent.putExtra("data", classDetail);
                startActivity(intent);
            }
        });
        discussView.setOpenListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                discussView.toggleOpen();
            }
        });
        discussView.setDiscussClickListner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassDiscussDetailActivity.class);
                intent.putExtra("data", classDetail);
                startActivity(intent);
            }
        });
        // The input is trimmed and blank text only shows a toast. A reply sends replyMessageId as
        // a string with the type "reply_text"; a normal message sends "0" and an empty type.
        bottomView.setSendViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = bottomView.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(context, getResources().getString(R.string.input_cannot_be_empty));
                } else {
                    if (isReplying) {
                        sendText(s, replyMessageId + "", "reply_text");
                    } else {
                        sendText(s, "0", "");
                    }
                }
            }
        });
        bottomView.getHongbaoView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassSendHongBaoActivity.class);
                intent.putExtra("data", classDetail);
                context.startActivity(intent);
            }
        });
        // Builds the dialog's state as 1 or 0 for each option in the order discuss, auto speak,
        // reward messages, so a class that only allows comments gives {1, 0, 0}.
        bottomView.getSettingView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] settings = {0, 0, 0};
                if (classDetail.isAllow_comment()) {
                    settings[0] = 1;
                } else {
                    settings[0] = 0;
                }
                if (classDetail.isPublish_automatically()) {
                    settings[1] = 1;
                } else {
                    settings[1] = 0;
                }
                if (classDetail.isShow_reward_message()) {
                    settings[2] = 1;
                } else {
                    settings[2] = 0;
                }
                DialogUtils.createTalkingSettingDialog(context, false, settings, new DialogUtils.IndexValueListener() {

                    @Override
                    public void onIndexValue(int index, int value) {
                        LectureAction action;
                        // The dialog reports one option index and its new value. classDetail is
                        // updated before the request, so the local setting changes even when
                        // sendDiscussOption fails; the last branch also takes any pair not matched
                        // above.
                        if (index == 0 && value == 0) {
                            // 关闭讨论
                            action = LectureAction.CLOSE_DISCUSS;
                            classDetail.setAllow_comment(false);
                        } else if (index == 0 && value == 1) {
                            // 打开讨论
                            action = LectureAction.OPEN_DISCUSS;
                            classDetail.setAllow_comment(true);
                        } else if (index == 1 && value == 0) {
                            // 关闭自动发言
                            action = LectureAction.CLOSE_SPEAK;
                            classDetail.setPublish_automatically(false);
                        } else if (index == 1 && value == 1) {
                            // 打开自动发言
                            action = LectureAction.OPEN_SPEAK;
                            classDetail.setPublish_automatically(true);
                        } else if (index == 2 && value == 0) {
                            // 关闭打赏
                            action = LectureAction.CLOSE_REWARD_MESSAGE;
                            classDetail.setShow_reward_message(false);
                        } else {
                            // 打开打赏
                            action = LectureAction.OPEN_REWARD_MESSAGE;
                            classDetail.setShow_reward_message(true);
                        }
                        sendDiscussOption(action);
                    }
                });
            }
        });
        // Three-state record button that cycles NORMAL, RECORDING and PAUSE, then returns to
        // NORMAL when the take is sent.
        bottomView.getRecordButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果未开始录音
                if (recordState == RecordState.NORMAL) {
                    // Starting a take stops sequential playback, clears the highlighted row and
                    // asks other music players to pause before the recorder opens.
                    recordState = RecordState.RECORDING;
                    playingIndex = -1;
                    isAutoPlaying = false;
                    adapter.notifyDataSetChanged();
                    bottomView.setRecordState(recordState, 0);
                    pauseMusic();
                    startRecording();
                } else if (recordState == RecordState.RECORDING) {
                    // Stops the recorder and the timer thread; the take stays on disk and
                    // recordSeconds keeps its length for the later send.
                    recordState = RecordState.PAUSE;
                    AudioRecordManager.finishRecording(context);
                    if (timerThread != null) {
                        recordTimeText.setText("0");
                        timerThread.interrupt();
                    }
                    bottomView.setRecordState(recordState, recordSeconds);
                    recordLoadingView.setVisibility(View.GONE);
                } else {
                    // Sends the paused take, using the recorder's last file name and the recorded
                    // length.
                    recordState = RecordState.NORMAL;
                    String filePath = AudioRecordManager.getFilePath();
                    if (isReplying) {
                        sendAudio(filePath, recordSeconds, replyMessageId);
                    } else {
                        sendAudio(filePath, recordSeconds, 0);
                    }
                    recordLoadingView.setVisibility(View.GONE);
                    bottomView.setRecordState(recordState, 0);
                }
            }
        });
        // In PPT mode this opens the slide editor with the current pptList; in picture mode it
        // opens the camera or gallery chooser.
        bottomView.getClassBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (classDetail.getImage_mode().equals("ppt")) {
                    Intent intent = new Intent(context, ClassPPtEditActivity.class);
                    intent.putParcelableArrayListExtra("dataList", pptList);
                    intent.putExtra("data", classDetail);
                    startActivity(intent);
                } else {
                    showImageChooser();
                }
            }
        });
        // Plays back the last take from the app's files directory; the player loads it on a new
        // thread, not on the main thread.
        bottomView.getListenerView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String fileName = AudioRecordManager.getFilePath();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        player.load(new File(context.getFilesDir().getPath(), fileName).getPath());
                    }
                }).start();
            }
        });
        // Returns to NORMAL without uploading the paused take.
        bottomView.getRecordAgainView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordState = RecordState.NORMAL;
                bottomView.setRecordState(recordState, 0);
            }
        });
        // Leaves reply mode; replyMessageId keeps its old value, but it is ignored while
        // isReplying is false.
        bottomView.getReplyCancelTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomView.getReplyToplayout().setVisibility(View.GONE);
                isReplying = false;
            }
        });
    }

    /**
     * Pull-down works only in newest-end mode, loading 20 rows older than the first row's
     * add_time; with an empty list it reloads from scratch. In forward mode the gesture triggers
     * no load.
     */
    @Override
    public void onRefresh() {
        if (isLastPage) {
            if (adapter.getCount() > 0) {
                loadMessages(20, ((TalkingMessageInfo) adapter.getItem(0)).getAdd_time(), isLastPage, false, false);
            } else {
                loadMessages(20, null, isLastPage, true, false);
            }
        }
    }

    /**
     * Pull-up works only in forward mode, loading 20 rows after the last row's add_time, or a
     * fresh first page when the list is empty.
     */
    @Override
    public void onLoadMore() {
        if (!isLastPage) {
            if (adapter.getCount() > 0) {
                loadMessages(20, ((TalkingMessageInfo) adapter.getItem(adapter.getCount() - 1)).getAdd_time(), isLastPage, false, false);
            } else {
                loadMessages(20, null, isLastPage, true, false);
            }
        }
    }

    /**
     * Finds the views and adds the time header and then the welcome header; these two make up the
     * header count used to map adapter indexes to list positions. classDetail must be set before
     * this runs.
     */
    private void initViews() {
        headerView = (TalkingHeaderView) findViewById(R.id.activity_class_taking_header);
        headerView.setLectureId(classDetail.getLecid());
        discussView = (TalkingDiscussView) findViewById(R.id.activity_class_talking_discuss_view);
        pptButton = findViewById(R.id.activity_class_talking_ppt_btn);
        upButton = findViewById(R.id.activity_class_talking_up_btn);
        downButton = findViewById(R.id.activity_class_talking_down_btn);
        listView = (ExListView) findViewById(R.id.activity_class_talking_list);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        bottomView = (TalkingBottomView) findViewById(R.id.activity_class_talking_bottom);
        timeHeader = new TalkingTimeHeaderView(context);
        listView.addHeaderView(timeHeader);
        welcomeHeader = new TalkingWelcomeHeader(context);
        listView.addHeaderView(welcomeHeader);
        recordLoadingView = findViewById(R.id.view_record_loading_layout);
        recordTimeText = (TextView) findViewById(R.id.view_record_loading_time);
        recordLoadingView.setVisibility(View.GONE);
        pptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (headerView.getVisibility() == View.VISIBLE) {
                    headerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // In forward mode the up button just scrolls to the top; in newest-end mode it switches to
        // forward mode and reloads the first 20 messages from the start.
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLastPage) {
                    listView.setSelection(0);
                } else {
                    pendingMessages.clear();
                    listView.setPullRefreshEnable(false);
                    listView.setPullLoadEnable(true);
                    isLastPage = false;
                    loadMessages(20, null, isLastPage, true, false);
                }
            }
        });
        // Mirror of the up button: when the list is not already in newest-end mode, it switches to
        // it and reloads the last 20 messages.
        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLastPage) {
                    listView.setSelection(listView.getCount() - 1);
                } else {
                    pendingMessages.clear();
                    listView.setPullRefreshEnable(true);
                    listView.setPullLoadEnable(false);
                    isLastPage = true;
                    loadMessages(20, null, isLastPage, true, false);
                }
            }
        });
    }

    /**
     * Restores the playback state saved for this user and liveroom, creates the shared lists and
     * the adapter, and derives lecturer status and classState. It must run before any handler code
     * arrives, since the handler uses the adapter and receivedIds.
     */
    private void initData() {
        userManager = new UserInfoDao(context);
        playedMap = ObjectPrefs.getMap(context, "" + (userManager.queryUser().getId() + classDetail.getLiveroom().getId()), new HashMap<String, Boolean>());
        playPosition = (Integer) ObjectPrefs.getValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "PlayPosition", -1);
        isReverse = (Boolean) ObjectPrefs.getValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "IsReverse", false);
        loadedSize = (Integer) ObjectPrefs.getValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "LoadedMessageSize", 20);
        receivedIds = new ConcurrentHashMap<>();
        // A saved index outside the saved row count cannot be reached after the reload, so
        // playPosition 25 with loadedSize 20 becomes -1.
        if (playPosition >= loadedSize) {
            playPosition = -1;
        }
        messageList = new ArrayList<>();
        pptList = new ArrayList<>();
        pendingMessages = new Vector<>();
        recordState = RecordState.NORMAL;
        adapter = new TalkingAdapter(context, messageList);
        listView.setAdapter(adapter);
        discussView.setShowText(formatPopular(classDetail.getPopular()) + getResources().getString(R.string.popularity_simple));
        if (classDetail.getImage_mode().equals("ppt")) {
            bottomView.setClassText(getResources().getString(R.string.PPT));
            isPptMode = true;
            pptButton.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
        } else {
            bottomView.setClassText(getResources().getString(R.string.picture));
            isPptMode = false;
            pptButton.setVisibility(View.GONE);
        }
        headerView.setIsManagerShow(false);
        welcomeHeader.setViewVisiable(false);
        timeHeader.setTimeData(classDetail.getStart_time());
        UserInfo userInfo = new UserInfoDao(context).queryUser();
        // Lecturer check: the first matching lecturer id shows the bottom bar and the manager
        // controls and ends the loop; for other users these keep the state set above.
        for (ClassDetailInfo.LecturersBean lecturersBean : classDetail.getLecturers()) {
            if (lecturersBean.getId() == userInfo.getId()) {
                isLecturer = true;
                bottomView.setVisibility(View.VISIBLE);
                headerView.setIsManagerShow(true);
                welcomeHeader.setViewVisiable(true);
                break;
            }
        }
        // Times are in seconds since the epoch, like currentTime below, and duration is in
        // minutes. Example: start 1000 and duration 90 give a stop time of 1000 + 5400 = 6400, and
        // a currentTime of 3000 means ON_CLASS.
        long startTime = com.jalvilio.common.util.DateUtils.parseDateTime(classDetail.getStart_time());
        long stopTime = com.jalvilio.common.util.DateUtils.parseDateTime(classDetail.getStart_time()) + 60 * classDetail.getDuration();
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime > stopTime) {
            welcomeHeader.setViewVisiable(false);
        }
        if (startTime > currentTime) {
            classState = ClassState.BEFORE_CLASS;
        } else if (currentTime > stopTime) {
            classState = ClassState.AFTER_CLASS;
        } else {
            classState = ClassState.ON_CLASS;
        }
    }

    /**
     * Turns app-local broadcasts into handler codes and registers a second receiver for system
     * broadcasts that pause recording.
     */
    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();// 创建IntentFilter对象
        intentFilter.addAction("FLAT_REFRESH_PPT_LIST");
        intentFilter.addAction("FLAT_SELECT_PPT");
        intentFilter.addAction("FLAT_ADD_TALKING_MESSAGE");
        intentFilter.addAction("FLAT_REFRESH_DISCUSS_LIST_MESSAGE");
        intentFilter.addAction("FLAT_REFRESH_TITLE");
        intentFilter.addAction("FLAT_REVOKE_MESSAGE");
        intentFilter.addAction("FLAT_SET_OPTIONS");
        intentFilter.addAction("FLAT_REFRESH_POPULAR_NUM");
        messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FLAT_REFRESH_PPT_LIST")) {
                    ArrayList<PPtInfo> dataList = intent.getParcelableArrayListExtra("dataList");
                    int position = 0;
                    if (intent.hasExtra("position")) {
                        position = intent.getExtras().getInt("position");
                    }
                    if (headerView.getVisibility() == View.GONE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    // The broadcast list replaces pptList and is shown in the header, which is
                    // made visible first.
                    pptList = dataList;
                    headerView.setPicList(pptList);
                } else if (intent.getAction().equals("FLAT_SELECT_PPT")) {
                    PPtInfo pptInfo = intent.getExtras().getParcelable("data");
                    int position = 0;
                    if (intent.hasExtra("position")) {
                        position = intent.getExtras().getInt("position");
                    }
                    if (headerView.getVisibility() == View.GONE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    // Adds one selected slide to the header by url and id, making the header
                    // visible if it was hidden.
                    headerView.addPpt(pptInfo.getUrl(), pptInfo.getId());
                } else if (intent.getAction().equals("FLAT_REFRESH_DISCUSS_LIST_MESSAGE")) {
                    ArrayList<TalkingDiscussInfo> discussList = intent.getParcelableArrayListExtra("dataList");
                    Message msg = Message.obtain();
                    msg.what = 5000;
                    msg.obj = discussList;
                    handler.sendMessage(msg);
                } else if (intent.getAction().equals("FLAT_ADD_TALKING_MESSAGE")) {
                    TalkingMessageInfo talkingMessageInfo = intent.getParcelableExtra("data");
                    LogUtils.logError("receive--" + talkingMessageInfo);
                    Message message = Message.obtain();
                    message.what = 6000;
                    message.obj = talkingMessageInfo;
                    message.arg2 = -1;
                    handler.sendMessage(message);
                } else if (intent.getAction().equals("FLAT_REFRESH_TITLE")) {
                    TalkingMessageInfo message = intent.getParcelableExtra("data");
                    Message msg = Message.obtain();
                    msg.what = 8000;
                    msg.obj = message;
                    handler.sendMessage(msg);
                } else if (intent.getAction().equals("FLAT_REVOKE_MESSAGE")) {
                    int lectureId = intent.getIntExtra("lecture_id", -1);
                    int messageId = intent.getIntExtra("message_id", -1);
                    // Acts only on positive ids that belong to this lecture; the -1 defaults used
                    // for missing extras fail the check.
                    if (lectureId > 0 && messageId > 0 && lectureId == classDetail.getLecid()) {
                        Message msg = Message.obtain();
                        msg.what = 11000;
                        msg.obj = messageId;
                        handler.sendMessage(msg);
                    }
                } else if (intent.getAction().equals("FLAT_SET_OPTIONS")) {
                    TalkingMessageInfo message = intent.getParcelableExtra("data");
                    LogUtils.logError("receive--" + message);
                    Message msg = Message.obtain();
                    msg.what = 12000;
                    msg.obj = message;
                    handler.sendMessage(msg);
                } else if (intent.getAction().equals("FLAT_REFRESH_POPULAR_NUM")) {
                    int popular = intent.getExtras().getInt("popular", 0);
                    Message msg = Message.obtain();
                    msg.what = 13000;
                    msg.obj = popular;
                    handler.sendMessage(msg);
                }
            }
        };
        broadcastManager.registerReceiver(messageReceiver, intentFilter);
        systemReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.logError("jdoe---system broadcast in");
                // Either a phone-state change or the clock app's alarm: both post code 15000,
                // which pauses an active recording.
                if (intent.getAction().equals("android.intent.action.PHONE_STATE") || intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) {
                    Message msg = Message.obtain();
                    msg.what = 15000;
                    handler.sendMessage(msg);
                }
            }
        };
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("android.intent.action.PHONE_STATE");
        stateFilter.addAction("com.android.deskclock.ALARM_ALERT");
        registerReceiver(systemReceiver, stateFilter);
    }

    /**
     * Sets the title and a share action. A lecturer sharing after class attaches the merged
     * lecture audio, fetching it first while videoUrl is empty; everyone else shares the lecture
     * link only.
     */
    private void setupShare() {
        setTitleText(classDetail.getName());
        setRightText(getResources().getString(R.string.share));
        setRightViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLecturer && classState == ClassState.AFTER_CLASS) {
                    if (TextUtils.isEmpty(videoUrl)) {
                        pollAudioUrl();
                    } else {
                        share(true, ApiUrls.BASE_URL + "/lecture/" + "?id=" + classDetail.getLecid(), classDetail.getName(), classDetail.getCover(), videoUrl);
                    }
                } else {
                    share(false, ApiUrls.BASE_URL + "/lecture/" + "?id=" + classDetail.getLecid(), classDetail.getName(), classDetail.getCover(), "");
                }
            }
        });
    }

    /**
     * Merged audio URL filled in by pollAudioUrl and kept for later shares.
     */
    private String videoUrl;

    /**
     * Asks the server for the merged audio. "queued" retries after 5 seconds through handler,
     * "done" stores the url and shares on the main thread, and any other state stops without a
     * message. Every attempt shows the waiting toast again.
     */
    private void pollAudioUrl() {
        ToastUtils.showToast(context, "正在合成录音，请耐心等待");
        LectureApi.getMergedAudio(context, ApiUrls.MERGED_AUDIO, classDetail.getLecid(), new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        String state = JsonUtils.getString(data, "state", "");
                        if (state.equals("queued")) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    pollAudioUrl();
                                }
                            }, 5000);
                        } else if (state.equals("done")) {
                            videoUrl = JsonUtils.getString(data, "url", "");
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    share(true, ApiUrls.BASE_URL + "/lecture/" + "?id=" + classDetail.getLecid(), classDetail.getName(), classDetail.getCover(), videoUrl);
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * Loads the slide list, defaulting each item's id to -1 and its url to empty. A missing data
     * array makes the loop throw, the catch logs it, and no code 3000 is posted.
     */
    private void loadPpt() {
        LectureApi.listPpts(context, ApiUrls.PPT_LIST, classDetail.getLecid(), new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        try {
                            JSONArray jsonArray = JsonUtils.getJSONArray(data, "data", null);
                            pptList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                int id = JsonUtils.getInt(object, "id", -1);
                                String url = JsonUtils.getString(object, "url", "");
                                pptList.add(new PPtInfo(id, url));
                            }
                            Message message = Message.obtain();
                            message.what = 3000;
                            message.obj = pptList;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * 加载讨论列表
     */
    private void loadDiscussList() {
        // Requests 5 discussions with a null cursor and hands the parsed list to code 4000; an
        // empty data field shows the same network toast as a failed request.
        LectureApi.listDiscussions(context, ApiUrls.DISCUSS_LIST, classDetail.getLecid(), 5, null, new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        String discussInfo = JsonUtils.getString(data, "data", "");
                        if (!TextUtils.isEmpty(discussInfo)) {
                            Type type = new TypeToken<List<TalkingDiscussInfo>>() {

                            }.getType();
                            List<TalkingDiscussInfo> talkingDiscussInfoList = new Gson().fromJson(discussInfo, type);
                            Message message = Message.obtain();
                            message.what = 4000;
                            message.obj = talkingDiscussInfoList;
                            handler.sendMessage(message);
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * Shows the recording overlay, pauses the player and names the take after the current
     * milliseconds with an .mp3 suffix. If the recorder throws, a permission dialog offers system
     * settings, and the record UI goes back to NORMAL without starting the timer.
     */
    private void startRecording() {
        recordLoadingView.setVisibility(View.VISIBLE);
        player.pause();
        try {
            AudioRecordManager.startRecording(context, System.currentTimeMillis() + ".mp3");
        } catch (Exception e) {
            DialogUtils.createConfirmDialog(context, context.getResources().getString(R.string.tips), getResources().getString(R.string.open_recording_permission_tips), false, getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            recordState = RecordState.NORMAL;
            recordLoadingView.setVisibility(View.GONE);
            bottomView.setRecordState(recordState, 0);
            return;
        }
        startTimer();
    }

    /**
     * Counts the seconds of the current take on a background thread, and only starts while the
     * recording overlay is visible.
     */
    private void startTimer() {
        recordSeconds = 0;
        if (recordLoadingView.getVisibility() == View.VISIBLE) {
            timerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Each loop sleeps first, so recordSeconds reaches n after n seconds. The
                        // sending notice fires when the count is a multiple of 7 before the
                        // increment, which is after 1, 8, 15 seconds and so on. The bottom view
                        // shows the remaining time, 45 after 15 seconds.
                        while (recordSeconds < 60) {
                            Thread.sleep(1000);
                            if (recordSeconds % 7 == 0) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        notifySending();
                                    }
                                });

                            }
                            recordSeconds++;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    recordTimeText.setText(recordSeconds + "");
                                    bottomView.setRecordState(recordState, 60 - recordSeconds);
                                }
                            });
                        }
                        // 录满 60 秒后自动发送
                        handler.sendEmptyMessage(7000);
                    } catch (InterruptedException e) {
                        // An interrupt from the record button, code 15000 or finish lands here
                        // during the sleep, so the thread ends without posting 7000.
                        e.printStackTrace();
                    }
                }
            });
            timerThread.start();
        }
    }

    /**
     * Tells the server the lecturer is still sending; the reply is parsed but only logged.
     */
    private void notifySending() {
        LectureApi.notifySending(context, ApiUrls.NOTIFY_SENDING, classDetail.getLecid() + "", new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success--" + data);
                if (responseCode == 200 && !TextUtils.isEmpty(data)) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    String msg = JsonUtils.getString(data, "msg", "");
                } else {
                    LogUtils.logError("fail--notifySendingMessage");
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--notifySendingMessage");
            }
        });
    }

    /**
     * Broadcasts the music-service pause command so music players that handle it pause before
     * recording starts.
     */
    private void pauseMusic() {
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }

    /**
     * Below 10000 the number prints as it is; from 10000 up it is divided by 10000 and rounded
     * half-up to two places, so 15000 gives 1.50 and 123456 gives 12.35, followed by the
     * ten-thousand string and "+".
     */
    private String formatPopular(int popular) {
        return popular < 10000 ? "" + popular : BigDecimal.valueOf(popular / 10000.0).setScale(2, BigDecimal.ROUND_HALF_UP) + getResources().getString(R.string.ten_thousand) + "+";
    }

    @Override
    public void finish() {
        // Returns classDetail with result code 400 so the caller can pick up the option changes
        // made on this screen.
        Intent intent = new Intent();
        intent.putExtra("data", classDetail);
        setResult(400, intent);
        super.finish();
        // Interrupts a running take's timer so that it stops instead of posting 7000 later.
        if (timerThread != null) {
            timerThread.interrupt();
        }
    }

    /**
     * Request 0 (camera) and request 1 (gallery) both go on to ImageClipActivity as request 4, and
     * request 4 uploads the clipped image. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 0:
                    // The camera wrote into photoFile, which showImageChooser set before sending
                    // the capture intent.
                    Intent cameraIntent = new Intent(context, ImageClipActivity.class);
                    cameraIntent.putExtra("photoPathExtraKey", photoFile.getAbsolutePath());
                    startActivityForResult(cameraIntent, 4);
                    break;
                // 相册
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The gallery image is decoded and written to tmp.png in the files
                            // directory, overwriting any earlier one, so the clipper receives a
                            // file path; if the save fails the file is deleted and nothing else
                            // happens.
                            Bitmap bitmap = BitmapUtils.decodeBitmap(context, uri);
                            File file = new File(context.getFilesDir() + "/tmp.png");
                            if (!FileUtils.saveBitmap(bitmap, file)) {
                                ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
                                FileUtils.deleteFile(file);
                                return;
                            }
                            Intent intent = new Intent(context, ImageClipActivity.class);
                            intent.putExtra("photoPathExtraKey", file.getPath());
                            startActivityForResult(intent, 4);
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
                        }
                    }
                    break;
                // 裁剪完成后上传图片
                case 4:
                    if (data != null && data.hasExtra("photoPathExtraKey")) {
                        String imagePath = data.getStringExtra("photoPathExtraKey");
                        LogUtils.logError("picPath", imagePath);
                        String fileName = new File(imagePath).getName();
                        // Uploads the clipped picture; the server returns the message, which is
                        // posted as the user's own with arg1 1 and with no row replaced.
                        LectureApi.uploadPicture(context, ApiUrls.UPLOAD_PICTURE, classDetail.getLecid(), imagePath, fileName, new HttpCallback() {

                            @Override
                            public void onSuccess(int responseCode, String data) {
                                LogUtils.logError("success--" + data);
                                if (responseCode == 200) {
                                    int code = JsonUtils.getInt(data, "code", -1);
                                    if (code == 0) {
                                        String json = JsonUtils.getString(data, "data", "");
                                        if (!TextUtils.isEmpty(json)) {
                                            TalkingMessageInfo message = new Gson().fromJson(json, TalkingMessageInfo.class);
                                            Message msg = Message.obtain();
                                            msg.what = 6000;
                                            msg.arg1 = 1;
                                            msg.arg2 = -1;
                                            msg.obj = message;
                                            handler.sendMessage(msg);
                                        } else {
                                            ToastUtils.showToast(context, getResources().getString(R.string.failed_to_send));
                                        }
                                    } else {
                                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                                    }
                                } else {
                                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                                }
                            }

                            @Override
                            public void onError(int statusCode, Exception error, String msg) {
                                LogUtils.logError("fail--" + msg);
                                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Resend path for a failed audio row. path is the file name under the files directory, and
     * position goes to arg2 so code 6000 replaces the failed row. The caller disabled btn, and it
     * is re-enabled on the main thread after either success or error.
     */
    private boolean uploadAudio(String path, final int seconds, int replyMsgId, final int position, final View btn) {
        DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
        File file = new File(context.getFilesDir().getPath(), path);
        final String fileUrl = file.getPath();
        LogUtils.logError("file-size--" + file.length());
        LectureApi.uploadAudio(context, ApiUrls.UPLOAD_AUDIO, classDetail.getLecid(), fileUrl, path, seconds, false, replyMsgId, new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success11--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        JSONObject json = JsonUtils.getJSONObject(data, "data", null);
                        if (json != null) {
                            int sendId = JsonUtils.getInt(json, "sender_id", -1);
                            String serverId = JsonUtils.getString(json, "server_id", "");
                            String pptUrl = JsonUtils.getString(json, "ppt_url", "");
                            String sendName = JsonUtils.getString(json, "sender_nickname", "");
                            String headUrl = JsonUtils.getString(json, "sender_headimg", "");
                            String content = JsonUtils.getString(json, "content", "");
                            int pptId = JsonUtils.getInt(json, "ppt_id", -1);
                            String shenfen = JsonUtils.getString(json, "sender_title", "");
                            int length = JsonUtils.getInt(json, "length", -1);
                            String reply = JsonUtils.getString(json, "reply", "");
                            String addTime = JsonUtils.getString(json, "add_time", "");
                            String messageType = JsonUtils.getString(json, "message_type", "");
                            int messageId = JsonUtils.getInt(json, "message_id", -1);
                            int remark = JsonUtils.getInt(json, "remark", -1);
                            TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo(sendId, serverId, pptUrl, sendName, headUrl, content, pptId, shenfen, length, reply, addTime, messageType, messageId, remark);
                            Message msg = Message.obtain();
                            msg.what = 6000;
                            msg.arg1 = 1;
                            msg.obj = talkingMessageInfo;
                            msg.arg2 = position;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.fail_to_upload_audio));
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.fail_to_upload_audio));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.fail_to_upload_audio));
                }
                DialogUtils.dismissProgressDialog(context);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        btn.setEnabled(true);
                        btn.setClickable(true);
                    }
                });
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + statusCode + ":" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.fail_to_upload_audio));
                DialogUtils.dismissProgressDialog(context);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        btn.setEnabled(true);
                        btn.setClickable(true);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Sends a take that lasts more than 2 seconds, so 3 or more, and is at least 2048 bytes on
     * disk. A local row with sendStatus 1 appears at once; success swaps it for the server
     * message, and any failure replaces it with a row that can be resent. Returns false only when
     * the file is too small.
     */
    private boolean sendAudio(final String path, final int seconds, final int replyMsgId) {
        if (seconds > 2) {
            File file = new File(context.getFilesDir().getPath(), path);
            final String fileUrl = file.getPath();
            LogUtils.logError("file-size--" + file.length());
            if (file.length() >= 2048L) {
                // addLocalAudio adds the placeholder before the upload starts, so the callbacks
                // can find and remove this exact instance.
                final TalkingMessageInfo localMessage = addLocalAudio(fileUrl, path, seconds, replyMsgId);
                LectureApi.uploadAudio(context, ApiUrls.UPLOAD_AUDIO, classDetail.getLecid(), fileUrl, path, seconds, false, replyMsgId, new HttpCallback() {

                    @Override
                    public void onSuccess(int responseCode, String data) {
                        LogUtils.logError("success11--" + data);
                        if (responseCode == 200) {
                            int code = JsonUtils.getInt(data, "code", -1);
                            if (code == 0) {
                                JSONObject json = JsonUtils.getJSONObject(data, "data", null);
                                if (json != null) {
                                    int sendId = JsonUtils.getInt(json, "sender_id", -1);
                                    String serverId = JsonUtils.getString(json, "server_id", "");
                                    String pptUrl = JsonUtils.getString(json, "ppt_url", "");
                                    String sendName = JsonUtils.getString(json, "sender_nickname", "");
                                    String headUrl = JsonUtils.getString(json, "sender_headimg", "");
                                    String content = JsonUtils.getString(json, "content", "");
                                    int pptId = JsonUtils.getInt(json, "ppt_id", -1);
                                    String shenfen = JsonUtils.getString(json, "sender_title", "");
                                    int length = JsonUtils.getInt(json, "length", -1);
                                    String reply = JsonUtils.getString(json, "reply", "");
                                    String addTime = JsonUtils.getString(json, "add_time", "");
                                    String messageType = JsonUtils.getString(json, "message_type", "");
                                    int messageId = JsonUtils.getInt(json, "message_id", -1);
                                    int remark = JsonUtils.getInt(json, "remark", -1);
                                    TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo(sendId, serverId, pptUrl, sendName, headUrl, content, pptId, shenfen, length, reply, addTime, messageType, messageId, remark);
                                    // The placeholder is removed by identity from the shared list
                                    // before code 6000 appends the server copy, so the two do not
                                    // appear side by side.
                                    messageList.remove(localMessage);
                                    Message msg = Message.obtain();
                                    msg.what = 6000;
                                    msg.arg1 = 1;
                                    msg.obj = talkingMessageInfo;
                                    msg.arg2 = -1;
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtils.showToast(context, getResources().getString(R.string.fail_to_upload_audio));
                                    // Each failure branch swaps the sending placeholder for a
                                    // failed row carrying the same file, length and reply id.
                                    resendAudio(fileUrl, path, seconds, replyMsgId, localMessage);
                                }
                            } else {
                                ToastUtils.showToast(context, getResources().getString(R.string.fail_to_upload_audio));
                                resendAudio(fileUrl, path, seconds, replyMsgId, localMessage);
                            }
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.fail_to_upload_audio));
                            resendAudio(fileUrl, path, seconds, replyMsgId, localMessage);
                        }
                    }

                    @Override
                    public void onError(int statusCode, Exception error, String msg) {
                        LogUtils.logError("fail--" + statusCode + ":" + msg);
                        ToastUtils.showToast(context, getResources().getString(R.string.fail_to_upload_audio));
                        resendAudio(fileUrl, path, seconds, replyMsgId, localMessage);
                    }
                });
                return true;
            } else {
                // 录音文件过小，多半是没有录音权限
                DialogUtils.createConfirmDialog(context, context.getResources().getString(R.string.tips), getResources().getString(R.string.open_recording_permission_tips), false, getResources().getString(R.string.settings), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return false;
            }
        } else {
            // Too short to send: only a toast is shown, and the method still returns true.
            ToastUtils.showToast(context, getResources().getString(R.string.please_send_more_than_2_seconds_of_voice));
        }
        return true;
    }

    /**
     * Builds a failed row (sendStatus -1) that carries the local path, file name, length and reply
     * id the resend button needs, removes the sending placeholder, and posts the new row through
     * code 14000.
     */
    private void resendAudio(String path, String name, int seconds, int replyId, TalkingMessageInfo oldMessageInfo) {
        final TalkingMessageInfo message = new TalkingMessageInfo(userManager.queryUser().getId(), "", "", userManager.queryUser().getNickname(), userManager.queryUser().getAvatar(), path, -1, "", seconds, "", "", "audio", -1, -1);
        message.setLocalFilePath(path);
        message.setLocalFileName(name);
        message.setLocalFileTime(seconds);
        message.setReplyMsgId(replyId);
        message.setSendStatus(-1);
        messageList.remove(oldMessageInfo);
        Message msg = Message.obtain();
        msg.what = 14000;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Local placeholder: the sender comes from the stored user, the content is the local path, the
     * message id is -1 and the type is "audio", so getView draws it as an audio row with a
     * progress spinner.
     */
    private TalkingMessageInfo addLocalAudio(String path, String name, int seconds, int replyId) {
        final TalkingMessageInfo message = new TalkingMessageInfo(userManager.queryUser().getId(), "", "", userManager.queryUser().getNickname(), userManager.queryUser().getAvatar(), path, -1, "", seconds, "", "", "audio", -1, -1);
        message.setLocalFilePath(path);
        message.setLocalFileName(name);
        message.setLocalFileTime(seconds);
        message.setReplyMsgId(replyId);
        message.setSendStatus(1);
        messageList.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount());
        return message;
    }

    /**
     * Opens the reward picker for a message. The chosen value is sent multiplied by 100, so 5
     * becomes "500", with the message's sender as payee and REWARD as the product; the returned
     * params reach wxPay through code 9000.
     */
    private void rewardMessage(final TalkingMessageInfo message) {
        DialogUtils.createRewardDialog(context, false, classDetail.getRewards(), message, new DialogUtils.IndexValueListener() {

            @Override
            public void onIndexValue(int index, int value) {
                RewardApi.createPayment(context, ApiUrls.CREATE_PAYMENT, "" + message.getSender_id(), (100 * value) + "", "", "", classDetail.getLecid() + "", RewardApi.PaymentProduct.REWARD, new HttpCallback() {

                    @Override
                    public void onSuccess(int responseCode, String data) {
                        LogUtils.logError("success--" + data);
                        if (200 == responseCode) {
                            if (!TextUtils.isEmpty(data)) {
                                int code = JsonUtils.getInt(data, "code", -1);
                                String msg = JsonUtils.getString(data, "msg", "");
                                if (code == 0) {
                                    String json = JsonUtils.getString(data, "params", "");
                                    PayParamsInfo payParamsInfo = new Gson().fromJson(json, PayParamsInfo.class);
                                    Message message = Message.obtain();
                                    message.what = 9000;
                                    message.obj = payParamsInfo;
                                    handler.sendMessage(message);
                                } else {
                                    ToastUtils.showToast(context, msg);
                                }
                            } else {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                            }
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                        }
                    }

                    @Override
                    public void onError(int statusCode, Exception error, String msg) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                });
            }
        });
    }

    /**
     * Created and registered in onCreate when the data extra is present; wxPay sends through it.
     */
    private IWXAPI wxApi;

    private void wxPay(PayParamsInfo payParamsInfo) {
        // The payment is marked as REWARD in WXPayEntryActivity before the request built from
        // payParamsInfo is sent.
        WXPayEntryActivity.setPayProduct(WXPayEntryActivity.PayProduct.REWARD);
        // Each PayReq field is copied from the server's params, with packageValue taken from
        // getPackageX.
        PayReq request = new PayReq();
        request.appId = payParamsInfo.getAppid();
        request.partnerId = payParamsInfo.getPartnerid();
        request.prepayId = payParamsInfo.getPrepayid();
        request.packageValue = payParamsInfo.getPackageX();
        request.nonceStr = payParamsInfo.getNoncestr();
        request.timeStamp = payParamsInfo.getTimestamp();
        request.sign = payParamsInfo.getSign();
        wxApi.sendReq(request);
    }

    /**
     * Sends an option change; the server replies with a set_option message, which is posted as the
     * user's own row through code 6000.
     */
    private void sendDiscussOption(LectureAction action) {
        LectureApi.setLectureSubtype(context, ApiUrls.LECTURE_OPTION, classDetail.getLecid(), action, new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        String json = JsonUtils.getString(data, "data", "");
                        if (!TextUtils.isEmpty(json)) {
                            TalkingMessageInfo message = new Gson().fromJson(json, TalkingMessageInfo.class);
                            Message msg = Message.obtain();
                            msg.what = 6000;
                            msg.arg1 = 1;
                            msg.arg2 = -1;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.failed_to_send));
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + statusCode + ":" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * Clears the input and hides the keyboard before the request, so a failed send does not
     * restore the typed text. On success the server's message is posted as the user's own.
     */
    private void sendText(final String content, String replyId, String type) {
        bottomView.getEditText().setText("");
        KeyboardUtils.hideSoftInput(context, bottomView.getEditText());
        LectureApi.sendReply(context, ApiUrls.SEND_MESSAGE, classDetail.getLecid(), content, replyId, type, new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success1--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        JSONObject json = JsonUtils.getJSONObject(data, "data", null);
                        if (json != null) {
                            int sendId = JsonUtils.getInt(json, "sender_id", -1);
                            String serverId = JsonUtils.getString(json, "server_id", "");
                            String pptUrl = JsonUtils.getString(json, "ppt_url", "");
                            String sendName = JsonUtils.getString(json, "sender_nickname", "");
                            String headUrl = JsonUtils.getString(json, "sender_headimg", "");
                            String content = JsonUtils.getString(json, "content", "");
                            int pptId = JsonUtils.getInt(json, "ppt_id", -1);
                            String shenfen = JsonUtils.getString(json, "sender_title", "");
                            int length = JsonUtils.getInt(json, "length", -1);
                            String reply = JsonUtils.getString(json, "reply", "");
                            String addTime = JsonUtils.getString(json, "add_time", "");
                            String messageType = JsonUtils.getString(json, "message_type", "");
                            int messageId = JsonUtils.getInt(json, "message_id", -1);
                            int remark = JsonUtils.getInt(json, "remark", -1);
                            TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo(sendId, serverId, pptUrl, sendName, headUrl, content, pptId, shenfen, length, reply, addTime, messageType, messageId, remark);
                            Message msg = Message.obtain();
                            msg.what = 6000;
                            msg.arg1 = 1;
                            msg.arg2 = -1;
                            msg.obj = talkingMessageInfo;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.failed_to_send));
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * True while playFrom keeps chaining from row to row. Starting a recording, tapping the
     * playing row, reaching the end of the list and the music rows' callbacks clear it.
     */
    private boolean isAutoPlaying = false;

    /**
     * Called after each row finishes playing, before playFrom moves on to the next row.
     */
    private interface PlayCallback {
        void onPlayFinished();
    }

    /**
     * Adapter index of the row drawn as playing, or -1; it is written on the main thread and in
     * network callbacks, hence volatile.
     */
    volatile int playingIndex = -1;


    /**
     * Opens the one-key share panel with the title, link, lecture description and cover, attaching
     * the audio url only when isCanAudio is true. SSO authorisation is turned off, and
     * setSilent(false) shows the panel instead of sharing directly.
     */
    private void share(boolean isCanAudio, String url, String title, String imageUrl, String audioUrl) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(classDetail.getDescription());
        oks.setSilent(false);
        oks.setImageUrl(imageUrl);
        if (isCanAudio) {
            oks.setMusicUrl(audioUrl);
        }
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);
    }

    /**
     * Sequential playback driver. Each step is posted to handler and plays one audio, reply_audi
     * or music row; on completion it calls callback and then itself with the next index, while
     * other row types are skipped at once. It stops when isAutoPlaying is false at step time or
     * the index passes the end.
     */
    private void playFrom(final int position, final List<TalkingMessageInfo> talkingMessageInfoList, final PlayCallback callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (isAutoPlaying) {
                    if (position < talkingMessageInfoList.size()) {
                        // The row is marked played before playback starts, so its red dot
                        // disappears even if playback then fails.
                        playedMap.put(talkingMessageInfoList.get(position).getMessage_id() + "", true);
                        playingIndex = position;
                        adapter.notifyDataSetChanged();
                        LogUtils.logError("talkingMessageInfoList.get(position)--" + talkingMessageInfoList.get(position));
                        if (talkingMessageInfoList.get(position).getMessage_type().equals("audio") || talkingMessageInfoList.get(position).getMessage_type().equals("reply_audi") || talkingMessageInfoList.get(position).getMessage_type().equals("music")) {
                            showPpt(talkingMessageInfoList.get(position));
                            // These three values are saved for the next launch by onDestroy: the
                            // row index, the paging direction and the current row count.
                            playPosition = position;
                            isReverse = isLastPage;
                            loadedSize = talkingMessageInfoList.size();
                            final String playPath;
                            // Music rows hold JSON whose audio_url is the stream; audio rows hold
                            // the URL itself as their content.
                            if (talkingMessageInfoList.get(position).getMessage_type().equals("music")) {
                                playPath = JsonUtils.getString(talkingMessageInfoList.get(position).getContent(), "audio_url", "");
                            } else {
                                playPath = talkingMessageInfoList.get(position).getContent();
                            }
                            LogUtils.logError("playPath--" + playPath);
                            // player.play runs on a new thread; onComplete reports the position it
                            // was given, and the chain continues at position + 1.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    player.play(context, playPath, position, new PlayerService.CompletionListener() {

                                        @Override
                                        public void onComplete(int position) {
                                            callback.onPlayFinished();
                                            playFrom(position + 1, talkingMessageInfoList, callback);
                                        }
                                    });
                                }
                            }).start();
                            LogUtils.logError("touch---" + listView.isTouching());
                            // Scrolls to the playing row, offset by the header count, only while
                            // the user is not touching the list.
                            if (!listView.isTouching()) {
                                listView.smoothScrollToPosition(listView.getHeaderViewsCount() + position);
                            }
                        } else {
                            playFrom(position + 1, talkingMessageInfoList, callback);
                            adapter.notifyDataSetChanged();
                        }
                        // 快播放到末尾时预加载后续消息
                        if (position + 3 == adapter.getMessages().size()) {
                            // Preloads three rows before the end: with 20 rows, reaching index 17
                            // requests 20 more after the last row's add_time in forward mode.
                            needLoadMore = true;
                            loadMessages(20, ((TalkingMessageInfo) adapter.getItem(adapter.getCount() - 1)).getAdd_time(), false, false, true);
                        }
                    } else {
                        // Past the end of the list: playback stops and the highlight clears.
                        isAutoPlaying = false;
                        playingIndex = -1;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // isAutoPlaying was cleared between the post and this step, so the chain stops
                    // here.
                    isAutoPlaying = false;
                    playingIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * Acts only in PPT mode; a row's slide is shown when its ppt_url is neither empty nor the
     * literal text "null".
     */
    private void showPpt(final TalkingMessageInfo talkingMessageInfo) {
        if (isPptMode) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(talkingMessageInfo.getPpt_url()) && !"null".equals(talkingMessageInfo.getPpt_url())) {
                        if (headerView.getVisibility() == View.GONE) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        headerView.addPpt(talkingMessageInfo.getPpt_url(), talkingMessageInfo.getPpt_id());
                    }
                }
            });
        }

    }

    /**
     * List adapter over the activity's messageList with three row types. Each bind resets the row
     * and reattaches its click listeners with the current position.
     */
    class TalkingAdapter extends BaseAdapter {

        private Context context;
        private List<TalkingMessageInfo> messages;
        private UserInfoDao userManager;

        public TalkingAdapter(Context _context, List<TalkingMessageInfo> _messages) {
            this.context = _context;
            this.messages = _messages;
            this.userManager = new UserInfoDao(context);
        }

        /**
         * receivedIds is cleared together with the rows, or addMessage would drop reloaded
         * messages as duplicates.
         */
        public void clearMessages() {
            receivedIds.clear();
            messages.clear();
        }

        /**
         * Plays the row at position by inflating a fresh row view that is not attached to the list
         * and firing its content click listener, which holds the play logic; only audio and
         * reply_audi rows are acted on.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void playAudio(int position) {
            LogUtils.logError("play-----" + position);
            if (getView(position, null, null).findViewById(R.id.item_talking_speaking_taking_layout) != null) {
                if (adapter.getMessages().get(position).getMessage_type().equals("audio") || adapter.getMessages().get(position).getMessage_type().equals("reply_audi")) {
                    getView(position, null, null).findViewById(R.id.item_talking_speaking_taking_layout).callOnClick();
                }
            }
        }

        /**
         * Positions past the end are ignored.
         */
        public void removeAt(int position, TalkingMessageInfo message) {
            if (position < messages.size()) {
                messages.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Skips messages whose id is already in receivedIds but still refreshes the list. New
         * messages go to the end and old ones to the top.
         */
        public void addMessage(boolean isNew, TalkingMessageInfo talkingMessageInfo) {
            if (receivedIds.get(talkingMessageInfo.getMessage_id()) == null) {
                receivedIds.put(talkingMessageInfo.getMessage_id(), true);
                if (isNew) {
                    if (talkingMessageInfo != null) {
                        messages.add(talkingMessageInfo);
                    }
                } else {
                    messages.add(0, talkingMessageInfo);
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Records every id in receivedIds but, unlike addMessage, does not skip ids already
         * present.
         */
        public void addMessages(boolean isNew, List<TalkingMessageInfo> messageList) {
            for (int i = 0; i < messageList.size(); i++) {
                receivedIds.put(messageList.get(i).getMessage_id(), true);
            }
            if (isNew) {
                messages.addAll(messageList);
            } else {
                messages.addAll(0, messageList);
            }
            adapter.notifyDataSetChanged();
        }

        public List<TalkingMessageInfo> getMessages() {
            return messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * reward rows are type 1, set_option rows type 2 and all others 0. getViewTypeCount must
         * stay 3 to match, and ListView recycles a view only within its type, so the holder part
         * filled at inflation fits the row.
         */
        @Override
        public int getItemViewType(int position) {
            if (messages.get(position).getMessage_type().equals("reward")) {
                return 1;
            } else if (messages.get(position).getMessage_type().equals("set_option")) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Inflates one layout per type on first use, then binds the time label and the contents.
         * The time label shows on the first row and on any row more than 120 seconds after the one
         * before it: 10:00:00 then 10:02:01 shows it, 10:02:00 does not.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Type 1 fills holder.reward, type 2 fills holder.setting and type 0 fills
                // holder.message. The bind code below must read the same field that was filled for
                // the type.
                if (getItemViewType(position) == 1) {
                    convertView = View.inflate(context, R.layout.item_talking_speaking_left_reward, null);
                    holder.reward.time = (TextView) convertView.findViewById(R.id.item_talking_speaking_time);
                    holder.reward.text = (TextView) convertView.findViewById(R.id.item_talking_speaking_left_reward_txt);
                    convertView.setTag(holder);
                } else if (getItemViewType(position) == 2) {
                    convertView = View.inflate(context, R.layout.item_talking_speaking_left_settings, null);
                    holder.setting.time = (TextView) convertView.findViewById(R.id.item_talking_speaking_time);
                    holder.setting.text = (TextView) convertView.findViewById(R.id.item_talking_speaking_left_setting_txt);
                    convertView.setTag(holder);
                } else {
                    convertView = View.inflate(context, R.layout.item_talking_speaking_left, null);
                    holder.message.contentLayout = convertView.findViewById(R.id.item_talking_speaking_taking_layout);
                    holder.message.time = (TextView) convertView.findViewById(R.id.item_talking_speaking_time);
                    holder.message.nickname = (TextView) convertView.findViewById(R.id.item_talking_speaking_nickname);
                    holder.message.identity = (TextView) convertView.findViewById(R.id.item_talking_speaking_shenfen);
                    holder.message.content = (TextView) convertView.findViewById(R.id.item_talking_speaking_taking_content);
                    holder.message.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_talking_speaking_img);
                    holder.message.audioIcon = (ImageView) convertView.findViewById(R.id.item_talking_speaking_taking_audio);
                    holder.message.audioLayout = convertView.findViewById(R.id.item_talking_speaking_taking_audio_layout);
                    holder.message.audioRed = convertView.findViewById(R.id.item_talking_speaking_taking_audio_red);
                    holder.message.reward = convertView.findViewById(R.id.item_talking_speaking_reward);
                    holder.message.audioTime = (TextView) convertView.findViewById(R.id.item_talking_speaking_taking_audio_time);
                    holder.message.pic = (SimpleDraweeView) convertView.findViewById(R.id.item_talking_speaking_taking_pic);
                    holder.message.videoPic = (SimpleDraweeView) convertView.findViewById(R.id.item_talking_speaking_taking_video_pic);
                    holder.message.videoPlay = convertView.findViewById(R.id.item_talking_speaking_taking_video_play);
                    holder.message.videoLayout = convertView.findViewById(R.id.item_talking_speaking_taking_video_layout);
                    holder.message.hongbaoLayout = convertView.findViewById(R.id.item_talking_speaking_left_hongbao_layout);
                    holder.message.hongbaoText = (TextView) convertView.findViewById(R.id.item_talking_speaking_hongbao_text);
                    holder.message.normalLayout = convertView.findViewById(R.id.item_talking_speaking_left_normal_layout);
                    holder.message.replyLayout = (LinearLayout) convertView.findViewById(R.id.item_talking_speaking_comment_reply_layout);
                    holder.message.replyContent = (TextView) convertView.findViewById(R.id.item_talking_speaking_comment_reply_content);
                    holder.message.allContentLayout = (LinearLayout) convertView.findViewById(R.id.item_talking_speaking_all_content_layout);
                    holder.message.replyDiscuss = (TextView) convertView.findViewById(R.id.item_talking_speaking_reply_discuss);
                    holder.message.replyReback = (TextView) convertView.findViewById(R.id.item_talking_speaking_reply_reback);
                    holder.message.resendButton = (ImageView) convertView.findViewById(R.id.item_talking_speaking_left_resend_failed_audio_btn);
                    holder.message.sendProgress = (ProgressBar) convertView.findViewById(R.id.item_talking_speaking_left_send_status_progressbar);

                    holder.message.leftMusicLayout = convertView.findViewById(R.id.item_talking_speaking_left_music_layout);
                    holder.message.musicLayout = convertView.findViewById(R.id.item_talking_speaking_music_layout);
                    holder.message.musicPlay = (ImageView) holder.message.musicLayout.findViewById(R.id.item_talking_speaking_taking_music_play);
                    holder.message.musicImg = (SimpleDraweeView) holder.message.musicLayout.findViewById(R.id.item_talking_speaking_taking_music_img);
                    holder.message.musicContent = (TextView) holder.message.musicLayout.findViewById(R.id.item_talking_speaking_music_content);
                    holder.message.musicAuthor = (TextView) holder.message.musicLayout.findViewById(R.id.item_talking_speaking_music_author);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (getItemViewType(position) == 1) {
                if (position == 0) {
                    holder.reward.time.setVisibility(View.VISIBLE);
                    long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                    holder.reward.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                } else {
                    if (messages.get(position) != null) {
                        long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                        long lastTime = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position - 1).getAdd_time());
                        if (time - lastTime > 120) {
                            holder.reward.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                            holder.reward.time.setVisibility(View.VISIBLE);
                        } else {
                            holder.reward.time.setVisibility(View.GONE);
                        }
                    } else {
                        holder.reward.time.setVisibility(View.GONE);
                    }
                }
                holder.reward.text.setText(messages.get(position).getContent());
                // Reward rows are hidden in place when reward messages are off; the row stays in
                // the list and keeps its index.
                if (classDetail.isShow_reward_message()) {
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 2) {
                if (position == 0) {
                    holder.setting.time.setVisibility(View.VISIBLE);
                    long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                    holder.setting.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                } else {
                    if (messages.get(position) != null) {
                        long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                        long lastTime = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position - 1).getAdd_time());
                        if (time - lastTime > 120) {
                            holder.setting.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                            holder.setting.time.setVisibility(View.VISIBLE);
                        } else {
                            holder.setting.time.setVisibility(View.GONE);
                        }
                    } else {
                        holder.setting.time.setVisibility(View.GONE);
                    }
                }
                // Setting rows compare the content with each LectureAction value and put the
                // sender's nickname before the matching text; content that matches none of them
                // sets no text.
                if (messages.get(position).getContent().equals(LectureAction.CLOSE_DISCUSS.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.comments_disabled));
                } else if (messages.get(position).getContent().equals(LectureAction.OPEN_DISCUSS.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.comments_allowed));
                } else if (messages.get(position).getContent().equals(LectureAction.OPEN_SPEAK.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.auto_display_comment_on));
                } else if (messages.get(position).getContent().equals(LectureAction.CLOSE_SPEAK.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.auto_display_comment_off));
                } else if (messages.get(position).getContent().equals(LectureAction.OPEN_REWARD_MESSAGE.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.reward_tip_on));
                } else if (messages.get(position).getContent().equals(LectureAction.CLOSE_REWARD_MESSAGE.getValue())) {
                    holder.setting.text.setText(messages.get(position).getSender_nickname() + getResources().getString(R.string.reward_tip_off));
                }
            } else {
                // Resets every visibility, background, margin and padding first, because a
                // recycled type-0 view may still show another message's layout.
                bindCommon(holder);
                if (position == 0) {
                    holder.message.time.setVisibility(View.VISIBLE);
                    long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                    holder.message.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                } else {
                    if (messages.get(position) != null) {
                        long time = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position).getAdd_time());
                        long lastTime = com.jalvilio.common.util.DateUtils.parseDateTime(messages.get(position - 1).getAdd_time());
                        if (time - lastTime > 120) {
                            holder.message.time.setText(com.jalvilio.util.DateUtils.formatFriendlyTime(time, System.currentTimeMillis() / 1000L));
                            holder.message.time.setVisibility(View.VISIBLE);
                        } else {
                            holder.message.time.setVisibility(View.GONE);
                        }
                    } else {
                        holder.message.time.setVisibility(View.GONE);
                    }
                }
                // Lecturers get the recall button on every type-0 row; bindCommon hides it for
                // everyone else.
                if (isLecturer) {
                    holder.message.replyReback.setVisibility(View.VISIBLE);
                }
                holder.message.nickname.setText(messages.get(position).getSender_nickname());
                holder.message.identity.setText(messages.get(position).getSender_title());
                Uri avatarUri = Uri.parse(messages.get(position).getSender_headimg());
                holder.message.avatar.setImageURI(avatarUri);
                // Audio rows show the duration, the play icon and, for reply_audi, the quoted
                // original above a white background with a small margin.
                if (messages.get(position).getMessage_type().equals("audio") || messages.get(position).getMessage_type().equals("reply_audi")) {
                    if (messages.get(position).getMessage_type().equals("reply_audi")) {
                        holder.message.replyLayout.setVisibility(View.VISIBLE);
                        holder.message.replyContent.setText(messages.get(position).getReply());
                        holder.message.allContentLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_talking_message_white));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DensityUtil.dip2px(context, 10), 0, 0, DensityUtil.dip2px(context, 2));
                        holder.message.contentLayout.setLayoutParams(params);
                    }
                    // sendStatus -1 marks a failed local take and shows the resend button; 1 marks
                    // a take being uploaded and shows a spinner.
                    if (messages.get(position).getSendStatus() == -1) {
                        holder.message.resendButton.setVisibility(View.VISIBLE);
                    }
                    if (messages.get(position).getSendStatus() == 1) {
                        holder.message.sendProgress.setVisibility(View.VISIBLE);
                    }
                    holder.message.pic.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE: the text still takes space, so the placeholder
                    // string built below sets the bubble's width.
                    holder.message.content.setVisibility(View.INVISIBLE);
                    holder.message.audioIcon.setVisibility(View.VISIBLE);
                    if (getItemViewType(position) == 1) {
                        holder.message.audioLayout.setVisibility(View.VISIBLE);
                        holder.message.audioTime.setText(messages.get(position).getLength() + "”");
                        holder.message.audioRed.setVisibility(View.GONE);
                    } else {
                        holder.message.audioLayout.setVisibility(View.VISIBLE);
                        holder.message.audioTime.setText(messages.get(position).getLength() + "”");
                        // The red dot shows until the message id is in playedMap.
                        if (playedMap.get(messages.get(position).getMessage_id() + "") == null) {
                            holder.message.audioRed.setVisibility(View.VISIBLE);
                        } else {
                            holder.message.audioRed.setVisibility(View.GONE);
                        }
                    }
                    // 按语音时长（最长 60 秒）计算占位文字宽度
                    float index = messages.get(position).getLength() * 1.0f / 60;
                    if (index > 1) {
                        index = 1f;
                    }
                    String s;
                    try {
                        // Width example: 30 seconds gives index 0.5, 8 * 0.5 = 4, minus 1 is 3, so
                        // "www" plus "wwwww" makes 8 letters; 60 seconds or more gives 7 + 5 = 12
                        // letters; 5 seconds gives 0, raised to 1, so 6 letters.
                        String w = "wwwwwwww";
                        int length = (int) (w.length() * index);
                        if (length - 1 > 0) {
                            length = length - 1;
                        } else {
                            length = 1;
                        }
                        s = w.substring(0, length);
                        s += "wwwww";
                        holder.message.content.setText(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.message.content.setText("wwwwwwww");
                    }
                } else if (messages.get(position).getMessage_type().equals("video")) {
                    // Video content is JSON with thumb_url and video_url; the bubble background
                    // and padding are removed so the thumbnail fills the bubble.
                    holder.message.contentLayout.setBackgroundDrawable(null);
                    holder.message.contentLayout.setPadding(0, 0, 0, 0);
                    holder.message.videoLayout.setVisibility(View.VISIBLE);
                    holder.message.content.setVisibility(View.GONE);
                    holder.message.leftMusicLayout.setVisibility(View.GONE);
                    holder.message.audioRed.setVisibility(View.GONE);
                    final String thumnUrl = JsonUtils.getString(messages.get(position).getContent(), "thumb_url", "");
                    final String videoUrl = JsonUtils.getString(messages.get(position).getContent(), "video_url", "");
                    Uri videoUri = Uri.parse(thumnUrl);
                    holder.message.videoPic.setImageURI(videoUri);
                    holder.message.videoPlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Pauses lecture audio before handing off to the video player screen.
                            if (player.isPlaying(context)) {
                                player.pause();
                            }
                            Intent intent = new Intent(context, ClassVideoPlayerActivity.class);
                            intent.putExtra("title", classDetail.getName());
                            intent.putExtra("video_url", videoUrl);
                            intent.putExtra("thumb_url", thumnUrl);
                            context.startActivity(intent);
                        }
                    });
                } else if (messages.get(position).getMessage_type().equals("redpack")) {
                    // Red packets replace the normal bubble, and empty content falls back to the
                    // best-wishes text.
                    holder.message.normalLayout.setVisibility(View.GONE);
                    holder.message.hongbaoLayout.setVisibility(View.VISIBLE);
                    holder.message.leftMusicLayout.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(messages.get(position).getContent())) {
                        holder.message.hongbaoText.setText(getResources().getString(R.string.best_wishes));
                    } else {
                        holder.message.hongbaoText.setText(messages.get(position).getContent());
                    }
                } else if (messages.get(position).getMessage_type().equals("music")) {
                    holder.message.videoLayout.setVisibility(View.GONE);
                    holder.message.normalLayout.setVisibility(View.GONE);
                    holder.message.leftMusicLayout.setVisibility(View.VISIBLE);
                    String name = JsonUtils.getString(messages.get(position).getContent(), "singername", "");
                    String content = JsonUtils.getString(messages.get(position).getContent(), "songname", "");
                    holder.message.musicAuthor.setText(name);
                    holder.message.musicContent.setText(content);
                    String imgUrl = JsonUtils.getString(messages.get(position).getContent(), "thumb_url", "");
                    if (imgUrl.length() > 2) {
                        Uri imgUri = Uri.parse("http:" + imgUrl);
                        holder.message.musicImg.setImageURI(imgUri);
                    }
                } else if (messages.get(position).getMessage_type().equals("picture")) {
                    // Picture content is the image URL; a tap opens the gallery through
                    // openPicture.
                    holder.message.contentLayout.setBackgroundDrawable(null);
                    holder.message.contentLayout.setPadding(0, 0, 0, 0);
                    holder.message.pic.setVisibility(View.VISIBLE);
                    holder.message.content.setVisibility(View.GONE);
                    Uri picUri = Uri.parse(messages.get(position).getContent());
                    holder.message.pic.setImageURI(picUri);
                } else if (messages.get(position).getMessage_type().equals("reply_text")) {
                    // reply_text rows show the reply text after a prefix and the quoted original
                    // in replyLayout on a white background.
                    holder.message.contentLayout.setBackgroundDrawable(null);
                    holder.message.pic.setVisibility(View.GONE);
                    holder.message.content.setVisibility(View.VISIBLE);
                    holder.message.content.setText(getResources().getString(R.string.reply_to) + messages.get(position).getContent());
                    holder.message.replyLayout.setVisibility(View.VISIBLE);
                    holder.message.replyContent.setText(messages.get(position).getReply());
                    holder.message.allContentLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_talking_message_white));
                    holder.message.contentLayout.setBackgroundDrawable(null);
                } else {
                    // publish rows get a white bubble, plus a reply button when classDetail marks
                    // the user as a lecturer.
                    if ("publish".equals(messages.get(position).getMessage_type())) {
                        holder.message.contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_talking_message_white));
                        if (classDetail.isIs_lecturer()) {
                            holder.message.replyDiscuss.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.message.pic.setVisibility(View.GONE);
                    holder.message.content.setVisibility(View.VISIBLE);
                    holder.message.content.setText(messages.get(position).getContent());
                }
                // Listeners are set on every bind because they capture this position; without
                // that, a recycled view would act on the row it showed before.
                holder.message.hongbaoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GrabRedPacketDialogActivity.class);
                        intent.putExtra("data", messages.get(position));
                        startActivity(intent);
                    }
                });
                holder.message.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press offers copying only for text, reply_text and publish rows.
                        if (messages.get(position).getMessage_type().equals("reply_text") || messages.get(position).getMessage_type().equals("text") || messages.get(position).getMessage_type().equals("publish")) {
                            showLongClickDialog(position, messages.get(position));
                        }
                        return true;
                    }
                });
                holder.message.replyReback.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showRecallDialog(position, messages.get(position));
                    }
                });
                holder.message.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                holder.message.reward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rewardMessage(messages.get(position));
                    }
                });
                // The playing row gets an animated icon for audio or a pause icon for music; every
                // other row shows the idle icon.
                if (playingIndex == position) {
                    if (!messages.get(position).getMessage_type().equals("music")) {
                        holder.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_play_animation));
                        ((Animatable) holder.message.audioIcon.getDrawable()).start();
                    } else {
                        holder.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_pause));
                    }
                } else {
                    if (!messages.get(position).getMessage_type().equals("music")) {
                        holder.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_process1));
                    } else {
                        holder.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_play));
                    }
                }
                // Final copy so the click listeners can change this row's icons at once.
                final ViewHolder holderCopy = holder;
                // A music tap pauses when this track is the current one and otherwise starts
                // playFrom here. Its callback clears isAutoPlaying, so the chained step for the
                // next row stops and a music row plays on its own.
                holder.message.musicPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (messages.get(position).getMessage_type().equals("music")) {
                            if (player.isPlaying(context)) {
                                // Playing with no current URL is handled like idle: playback
                                // starts from this row.
                                if (TextUtils.isEmpty(player.getCurrentUrl())) {
                                    isAutoPlaying = true;
                                    holderCopy.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_pause));
                                    playFrom(position, messages, new PlayCallback() {

                                        @Override
                                        public void onPlayFinished() {
                                            notifyDataSetChanged();
                                            isAutoPlaying = false;
                                        }
                                    });
                                } else {
                                    String playingSource = player.getCurrentUrl();
                                    String content = JsonUtils.getString(messages.get(position).getContent().trim(), "audio_url", "");
                                    //判断MediaPlayer是否在播放， 如果在就暂停， 不在就播放
                                    if (playingSource.trim().equals(content)) {
                                        holderCopy.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_play));
                                        playingIndex = -1;
                                        isAutoPlaying = false;
                                        player.pause();
                                    } else {
                                        isAutoPlaying = true;
                                        holderCopy.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_pause));
                                        playFrom(position, messages, new PlayCallback() {

                                            @Override
                                            public void onPlayFinished() {
                                                notifyDataSetChanged();
                                                isAutoPlaying = false;
                                            }
                                        });
                                    }
                                }
                            } else {
                                isAutoPlaying = true;
                                holderCopy.message.musicPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_pause));
                                playFrom(position, messages, new PlayCallback() {

                                    @Override
                                    public void onPlayFinished() {
                                        notifyDataSetChanged();
                                        isAutoPlaying = false;
                                    }
                                });
                            }
                        }
                    }
                });
                // An audio tap follows the music logic, but its callbacks leave isAutoPlaying set,
                // so playback carries on through later audio rows. A picture tap opens the viewer.
                holder.message.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (messages.get(position).getMessage_type().equals("audio") || messages.get(position).getMessage_type().equals("reply_audi")) {
                            if (player.isPlaying(context)) {
                                if (TextUtils.isEmpty(player.getCurrentUrl())) {
                                    isAutoPlaying = true;
                                    holderCopy.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_play_animation));
                                    playFrom(position, messages, new PlayCallback() {

                                        @Override
                                        public void onPlayFinished() {
                                            notifyDataSetChanged();

                                        }
                                    });
                                } else {
                                    String playingSource = player.getCurrentUrl();
                                    Log.e("playingSource--", playingSource);
                                    Log.e("getContent--", messages.get(position).getContent());
                                    //判断MediaPlayer是否在播放， 如果在就暂停， 不在就播放
                                    String httpString = messages.get(position).getContent().trim();
                                    if (httpString.startsWith("https")) {
                                        httpString = httpString.replaceFirst("https", "http");
                                    }
                                    if (playingSource.trim().equals(httpString)) {
                                        holderCopy.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_process1));
                                        playingIndex = -1;
                                        isAutoPlaying = false;
                                        player.pause();
                                    } else {
                                        isAutoPlaying = true;
                                        holderCopy.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_play_animation));
                                        playFrom(position, messages, new PlayCallback() {

                                            @Override
                                            public void onPlayFinished() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Starting from idle also marks the row played and hides its dot
                                // at once instead of waiting for the next bind.
                                isAutoPlaying = true;
                                playedMap.put(messages.get(position).getMessage_id() + "", true);
                                holderCopy.message.audioRed.setVisibility(View.GONE);
                                holderCopy.message.audioIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_play_animation));
                                playFrom(position, messages, new PlayCallback() {

                                    @Override
                                    public void onPlayFinished() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        } else if (messages.get(position).getMessage_type().equals("picture")) {
                            openPicture(position);
                        }
                    }
                });
                // Enters reply mode for this row: stores its id and shows the sender and content
                // in the bottom bar's reply strip.
                holder.message.replyDiscuss.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isReplying = true;
                        replyMessageId = messages.get(position).getMessage_id();
                        bottomView.getReplyToplayout().setVisibility(View.VISIBLE);
                        bottomView.getDiscussSenderTextView().setText(getResources().getString(R.string.replying_to) + messages.get(position).getSender_nickname());
                        bottomView.getDiscussContentTextView().setText(messages.get(position).getContent());
                    }
                });
                holder.message.resendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The button stays disabled until uploadAudio's callback re-enables it, so
                        // a second tap cannot start another upload meanwhile.
                        v.setEnabled(false);
                        v.setClickable(false);
                        if (!TextUtils.isEmpty(messages.get(position).getLocalFilePath())) {
                            uploadAudio(messages.get(position).getLocalFileName(), messages.get(position).getLocalFileTime(), messages.get(position).getReplyMsgId(), position, v);
                        }
                    }
                });
                // Links http, https or ftp URLs with a domain or dotted IPv4 host, an optional
                // port and a path; the empty scheme prefix keeps each match as typed. The pattern
                // is compiled on every bind.
                Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
                Linkify.addLinks(holder.message.content, pattern, "");
                holder.message.content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return convertView;
        }

        /**
         * Collects every picture URL in list order, cutting each from "-picmsg" to the end, so
         * a.jpg-picmsg-x becomes a.jpg, and opens the viewer at the tapped picture. With duplicate
         * content, the last duplicate's index wins.
         */
        private void openPicture(int position) {
            ArrayList<String> paths = new ArrayList<>();
            int selectIndex = 0;
            for (TalkingMessageInfo talkingMessageInfo : messages) {
                if (talkingMessageInfo.getMessage_type().equals("picture")) {
                    String picUrl = talkingMessageInfo.getContent();
                    if (!TextUtils.isEmpty(picUrl) && picUrl.contains("-picmsg")) {
                        String waterConfString = picUrl.substring(picUrl.indexOf("-picmsg"));
                        picUrl = picUrl.replace(waterConfString, "");
                    }
                    paths.add(picUrl);
                    if (messages.get(position).getContent().equals(talkingMessageInfo.getContent())) {
                        selectIndex = paths.size() - 1;
                    }
                }
            }
            Intent intent = new Intent(context, ClassShowImageViewpagerActivity.class);
            intent.putStringArrayListExtra("urls", paths);
            intent.putExtra("index", selectIndex);
            startActivity(intent);

        }

        /**
         * Puts a type-0 view back to the plain text bubble: green background, 10 dp padding, zero
         * margins, every optional part hidden and the red dot on; the type branches then turn on
         * what they need.
         */
        private void bindCommon(ViewHolder holder) {
            holder.message.contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_talking_message_green));
            holder.message.audioRed.setVisibility(View.VISIBLE);
            holder.message.content.setText("");
            holder.message.time.setText("");
            holder.message.time.setVisibility(View.GONE);
            holder.message.audioLayout.setVisibility(View.GONE);
            holder.message.audioIcon.setVisibility(View.GONE);
            holder.message.pic.setVisibility(View.GONE);
            holder.message.videoLayout.setVisibility(View.GONE);
            holder.message.normalLayout.setVisibility(View.VISIBLE);
            holder.message.hongbaoLayout.setVisibility(View.GONE);
            holder.message.replyLayout.setVisibility(View.GONE);
            holder.message.allContentLayout.setBackgroundDrawable(null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            holder.message.contentLayout.setLayoutParams(params);
            holder.message.contentLayout.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
            holder.message.replyDiscuss.setVisibility(View.GONE);
            holder.message.replyReback.setVisibility(View.GONE);
            holder.message.resendButton.setVisibility(View.GONE);
            holder.message.sendProgress.setVisibility(View.GONE);
            holder.message.leftMusicLayout.setVisibility(View.GONE);

            holder.message.musicImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_talking_video_play));

        }


        /**
         * All three parts are allocated, but only the part for the row's type gets its views at
         * inflation.
         */
        class ViewHolder {
            SettingHolder setting = new SettingHolder();
            RewardHolder reward = new RewardHolder();
            MessageHolder message = new MessageHolder();

            class SettingHolder {
                TextView time;
                TextView text;
            }

            class RewardHolder {
                TextView time;
                TextView text;
            }

            class MessageHolder {
                TextView time;
                TextView nickname;
                TextView identity;
                TextView content;
                ImageView audioIcon;
                TextView audioTime;
                SimpleDraweeView avatar;
                View contentLayout;
                View audioLayout;
                View audioRed;
                View reward;
                View videoLayout;
                View videoPlay;
                View normalLayout;
                View hongbaoLayout;
                SimpleDraweeView videoPic;
                SimpleDraweeView pic;
                TextView hongbaoText;
                LinearLayout replyLayout;
                TextView replyContent;
                LinearLayout allContentLayout;
                TextView replyDiscuss;
                TextView replyReback;
                ImageView resendButton;
                ProgressBar sendProgress;
                View musicLayout;
                ImageView musicPlay;
                TextView musicContent;
                TextView musicAuthor;
                SimpleDraweeView musicImg;

                View leftMusicLayout;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on; without a "data" extra the activity finishes at once, classDetail
        // stays null, and onDestroy returns early.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflateContent(R.layout.activity_class_taking);
        context = this;
        if (getIntent().hasExtra("data")) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            classDetail = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");
            // The order matters. initViews finds the views that bindListeners and initData use.
            // initData sets classState, receivedIds and the adapter before any receiver or load
            // can post to the handler.
            setupShare();
            initViews();
            bindListeners();
            initData();
            registerReceivers();
            startPushService();
            // A live class opens at the newest messages with pull-down for older ones; before or
            // after class it opens at the first message with pull-up for more.
            if (classState == ClassState.ON_CLASS) {
                isLastPage = true;
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(true);
            } else {
                isLastPage = false;
                listView.setPullLoadEnable(true);
                listView.setPullRefreshEnable(false);
            }
            if (playPosition == -1) {
                loadMessages(20, null, isLastPage, true, false);
            } else {
                // Restoring: uses the saved direction and reloads loadedSize rows so that index
                // playPosition exists, then code 1000 or 2000 scrolls to it.
                isScrollToPlay = true;
                isLastPage = isReverse;
                loadMessages(loadedSize, null, isLastPage, true, false);
            }
            loadPpt();
            loadDiscussList();
        } else {
            finish();
        }
    }

    /**
     * Starts the push service with classDetail; onDestroy stops it.
     */
    private void startPushService() {
        Intent intent = new Intent(context, RongYunPushService.class);
        intent.putExtra("data", classDetail);
        context.startService(intent);
    }

    /**
     * Unregisters both receivers, closes the recorder, unbinds the player and stops the push
     * service, then saves the playback state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (classDetail == null) {
            return;
        }
        if (headerView != null) {
            headerView.setPicList(new ArrayList<PPtInfo>());
        }
        timeHeader.stopCountdown();
        if (messageReceiver != null) {
            broadcastManager.unregisterReceiver(messageReceiver);
        }
        if (systemReceiver != null) {
            unregisterReceiver(systemReceiver);
        }
        AudioRecordManager.finishRecording(context);
        unbindService(serviceConnection);
        context.stopService(new Intent(context, RongYunPushService.class));
        messageReceiver = null;
        // Saves the played ids and the playback position. Local take rows, the ones with a local
        // file path, do not exist on the server, so they are subtracted before saving.
        ObjectPrefs.putMap(context, "" + (userManager.queryUser().getId() + classDetail.getLiveroom().getId()), playedMap);
        // 本地待发送的语音不计入保存的播放位置和消息数
        int beforeMediaSize = 0;
        int afterMediaSize = 0;
        // Example: 25 rows with local rows at 3 and 20 and playPosition 10 give beforeMediaSize 1
        // and afterMediaSize 2, so the saved position is 9 and the saved loadedSize drops by 2.
        if (playPosition != -1 && playPosition < messageList.size()) {
            for (int i = 0; i <= playPosition; i++) {
                if (!TextUtils.isEmpty(messageList.get(i).getLocalFilePath())) {
                    beforeMediaSize++;
                }
            }
            afterMediaSize += beforeMediaSize;
            for (int i = playPosition + 1; i < messageList.size(); i++) {
                if (!TextUtils.isEmpty(messageList.get(i).getLocalFilePath())) {
                    afterMediaSize++;
                }
            }
        }
        ObjectPrefs.putValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "PlayPosition", playPosition - beforeMediaSize);
        ObjectPrefs.putValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "IsReverse", isReverse);
        ObjectPrefs.putValue(context, userManager.queryUser().getId() + classDetail.getLiveroom().getId() + "LoadedMessageSize", loadedSize - afterMediaSize);
    }

    private void playAudioFrom(int start) {
        for (int j = start; j < adapter.getCount(); j++) {
            if (adapter.getMessages().get(j).equals("audio")) {
                adapter.playAudio(j);
                break;
            }
        }
    }

    /**
     * Fetches count messages relative to lastId, an add_time, in the direction isLastPage selects.
     * Backward pages go to code 1000 in display order; forward pages go to code 2000 with arg1 for
     * reset and arg2 for needScroll.
     */
    private void loadMessages(final int count, String lastId, final boolean isLastPage, final boolean isReset, final boolean needScroll) {
        LectureApi.listLectureMessages(context, ApiUrls.LECTURE_MESSAGES, classDetail.getLecid(), count, lastId, isLastPage, new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success1--" + data);
                if (responseCode == 200) {
                    int code = JsonUtils.getInt(data, "code", -1);
                    if (code == 0) {
                        try {
                            String str = JsonUtils.getString(data, "mark", "");
                            if (!StringUtils.isEmpty(str)) {
                                mark = str;
                            }
                            JSONArray jsonArray = JsonUtils.getJSONArray(data, "data", null);
                            List<TalkingMessageInfo> talkingMessageInfoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                int sendId = JsonUtils.getInt(object, "sender_id", -1);
                                String serverId = JsonUtils.getString(object, "server_id", "");
                                String pptUrl = JsonUtils.getString(object, "ppt_url", "");
                                String sendName = JsonUtils.getString(object, "sender_nickname", "");
                                String headUrl = JsonUtils.getString(object, "sender_headimg", "");
                                String content = JsonUtils.getString(object, "content", "");
                                int pptId = JsonUtils.getInt(object, "ppt_id", -1);
                                String shenfen = JsonUtils.getString(object, "sender_title", "");
                                int length = JsonUtils.getInt(object, "length", -1);
                                String reply = JsonUtils.getString(object, "reply", "");
                                String addTime = JsonUtils.getString(object, "add_time", "");
                                String messageType = JsonUtils.getString(object, "message_type", "");
                                int messageId = JsonUtils.getInt(object, "message_id", -1);
                                int remark = JsonUtils.getInt(object, "remark", -1);
                                TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo(sendId, serverId, pptUrl, sendName, headUrl, content, pptId, shenfen, length, reply, addTime, messageType, messageId, remark);
                                // Backward pages are reversed by inserting at index 0, so the
                                // response's last item comes first.
                                if (isLastPage) {
                                    talkingMessageInfoList.add(0, talkingMessageInfo);
                                } else {
                                    talkingMessageInfoList.add(talkingMessageInfo);
                                }
                            }
                            if (count == talkingMessageInfoList.size()) {

                            }
                            Message msg = Message.obtain();
                            if (isLastPage) {
                                msg.what = 1000;
                                if (isReset) {
                                    msg.arg1 = 1;
                                } else {
                                    msg.arg1 = 0;
                                }
                                if (!isReset) {
                                    // A non-reset backward page drops its final item after the
                                    // reversal, which is the response's first item. On an empty
                                    // page the index is -1, the removal throws, and the catch
                                    // skips the post.
                                    talkingMessageInfoList.remove(talkingMessageInfoList.size() - 1);
                                }
                            } else {
                                msg.what = 2000;
                                if (isReset) {
                                    msg.arg1 = 1;
                                } else {
                                    msg.arg1 = 0;
                                }
                                if (needScroll) {
                                    msg.arg2 = 1;
                                } else {
                                    msg.arg2 = 0;
                                }
                            }
                            msg.obj = talkingMessageInfoList;
                            handler.sendMessage(msg);
                            // Shifts the highlighted row by the page size before the handler has
                            // added the page; only a page prepended above it moves it.
                            if (isAutoPlaying && isLastPage) {
                                // Example: row 5 is playing and 20 older rows arrive, so
                                // playingIndex becomes 25, the same message after the prepend.
                                playingIndex += talkingMessageInfoList.size();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * Asks for confirmation before recalling; the position captured at bind time goes on to code
     * 2001.
     */
    private void showRecallDialog(final int position, final TalkingMessageInfo messageInfo) {
        DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips), getResources().getString(R.string.recall_tips), false, getResources().getString(R.string.recall), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                revokeMessage(position, messageInfo);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to revoke the message by id; on code 0 the row is removed locally through
     * code 2001.
     */
    private void revokeMessage(final int position, final TalkingMessageInfo messageInfo) {
        LectureApi.revokeMessage(context, ApiUrls.REVOKE_MESSAGE, messageInfo.getMessage_id(), new HttpCallback() {

            @Override
            public void onSuccess(int responseCode, String data) {
                LogUtils.logError("success--" + data);
                if (200 == responseCode) {
                    if (!TextUtils.isEmpty(data)) {
                        int code = JsonUtils.getInt(data, "code", -1);
                        if (code == 0) {
                            Message message = Message.obtain();
                            message.what = 2001;
                            message.arg1 = position;
                            message.obj = messageInfo;
                            handler.sendMessage(message);
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                        }
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String msg) {
                LogUtils.logError("fail--" + msg);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * Bottom sheet with copy and cancel; dialog is a shared field, so opening this one replaces
     * any earlier reference.
     */
    private void showLongClickDialog(int position, final TalkingMessageInfo message) {
        dialog = new Dialog(context, R.style.ChooseImageDialogTheme);
        View view = View.inflate(context, R.layout.dialog_talking_long_click, null);
        dialog.setContentView(view);
        View textBtn = view.findViewById(R.id.dialog_talking_long_click_text_btn);
        View cancelBtn = view.findViewById(R.id.dialog_talking_long_click_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (message.getMessage_type().equals("text")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(message.getContent());
                } else if (message.getMessage_type().equals("reply_text")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // reply_text copies getReply, the quoted text in the reply block, not the
                    // row's own text.
                    cmb.setText(message.getReply());
                } else if (message.getMessage_type().equals("publish")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(message.getContent());
                }
                dialog = null;
            }
        });

        // Docked at the bottom at full width; setLayout is applied only on API 11 and later.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Creates a timestamped jpg path in external storage before showing the choices, so request 0
     * in onActivityResult can read it. The camera is request 0 and the gallery request 1, and a
     * missing handler app shows a toast.
     */
    private void showImageChooser() {
        photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        dialog = new Dialog(this, R.style.ChooseImageDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_image, null);
        dialog.setContentView(view);
        View takeCamera = view.findViewById(R.id.choose_camera);
        View chooseGallery = view.findViewById(R.id.choose_gallery);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        takeCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    ToastUtils.showToast(context, getResources().getString(R.string.unknown_mistake));
                }
                dialog = null;
            }
        });
        chooseGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    ToastUtils.showToast(context, getResources().getString(R.string.unknown_mistake));
                }
                dialog = null;
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Binds PlayerService on each start with BIND_AUTO_CREATE; player can be used only after
     * onServiceConnected runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(context, PlayerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

}
