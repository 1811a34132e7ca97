/*
 * Shows a lecture's discussion list and lets the user post short comments. A lecturer can also
 * delete discussions, block the person who sent one, or put a discussion on the wall. Server
 * replies and local broadcasts are turned into Messages with numeric codes and sent to the shared
 * handler, which is where the adapter's rows change after setup. The ClassDetailInfo from the
 * launching intent is shared state: the send button, the list requests and the settings handler
 * all read it, and settings broadcasts change its allow-comment and publish flags. onCreate must
 * set up the context, lecturer ids, views, send button, adapter and receiver before the first page
 * request, and onDestroy unregisters the receiver again.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.TalkingDiscussInfo;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ClassDiscussBottomView;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂讨论详情页
 */
public class ClassDiscussDetailActivity extends BaseTitleActivity implements XListViewListener {

    /**
     * Pull-to-refresh list whose listener is this activity, so pulls arrive in onRefresh and
     * onLoadMore.
     */
    ExListView discussListView;
    /**
     * Lecture details taken from the intent extra "data". They supply the lecture id for every
     * request, the lecturer list, and the allow-comment and publish flags that 6000 messages
     * change.
     */
    ClassDetailInfo classDetail;
    /**
     * Created in initAdapter; every later change to the rows goes through it from the handler.
     */
    DiscussAdapter adapter;
    /**
     * Empty list first handed to the adapter; after a 1000 message the adapter holds the parsed
     * list instead, and this field keeps the first one.
     */
    List<TalkingDiscussInfo> discussItems;
    /**
     * Input bar whose send view and edit text are used by setupSendButton, and whose setCanSpeak
     * follows the allow-comment flag.
     */
    ClassDiscussBottomView bottomView;
    /**
     * Set only in registerBroadcastReceiver, so it stays null when onCreate finishes early;
     * onDestroy checks for that.
     */
    BroadcastReceiver receiver;
    LocalBroadcastManager broadcastManager;
    /**
     * Filled from index 0 by collectLecturerIds; the lecturer list must have at most 999 entries,
     * or the fill throws ArrayIndexOutOfBoundsException.
     */
    int[] lecturerIds = new int[999];     // 主讲老师id

    /**
     * Built with the no-argument constructor, so it belongs to the looper of the thread that
     * creates the activity, the main thread. Callbacks and the receiver send it coded messages
     * rather than changing the adapter themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Full refresh: the adapter switches to the newly parsed list, which drops all
                // current rows, then both pull indicators stop.
                case 1000:
                    adapter.setItems((List<TalkingDiscussInfo>) msg.obj);

                    discussListView.stopRefresh();
                    discussListView.stopLoadMore();
                    break;
                // Next page: the rows are appended after the current last row, whose add_time was
                // the paging cursor.
                case 2000:
                    adapter.addItems((List<TalkingDiscussInfo>) msg.obj, true);

                    discussListView.stopRefresh();
                    discussListView.stopLoadMore();
                    break;
                // Rows from the refresh broadcast go before the current first row; the pull
                // indicators are left as they are.
                case 3000:
                    adapter.addItems((ArrayList<TalkingDiscussInfo>) msg.obj, false);
                    break;
                // Sent after a successful delete; arg1 carries the tapped position, but removeItem
                // finds the row by the object itself.
                case 4000:
                    adapter.removeItem(msg.arg1, (TalkingDiscussInfo) msg.obj);

                    discussListView.stopRefresh();
                    discussListView.stopLoadMore();
                    break;
                // Sender blocked: the blocked discussion's row is removed the same way.
                case 7000:
                    adapter.removeItem(msg.arg1, (TalkingDiscussInfo) msg.obj);
                    // removeItem already notifies when it removed something; this extra call
                    // refreshes the list even when the item was gone.
                    adapter.notifyDataSetChanged();
                    break;
                // A list request failed or brought nothing: only the pull indicators end.
                case 5000:
                    discussListView.stopRefresh();
                    discussListView.stopLoadMore();
                    break;
                // 接收到设置属性广播后的处理
                case 6000:
                    // The content holds one of four keywords; any other content leaves both flags
                    // unchanged, but the speak state below is still applied again.
                    TalkingMessageInfo info = (TalkingMessageInfo) msg.obj;
                    if (info.getContent().equals("close_discuss")) {
                        classDetail.setAllow_comment(false);
                    } else if (info.getContent().equals("open_discuss")) {
                        classDetail.setAllow_comment(true);
                    } else if (info.getContent().equals("close_speak")) {
                        classDetail.setPublish_automatically(false);
                    } else if (info.getContent().equals("open_speak")) {
                        classDetail.setPublish_automatically(true);
                    }
                    // Only the allow-comment flag reaches the bottom bar; the publish flag is
                    // stored on classDetail alone.
                    updateSpeakState();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Set to this activity in onCreate before any request is made; every callback and toast uses
     * it.
     */
    private Context cxt;

    // 删除讨论
    private void deleteDiscuss(final int position, final TalkingDiscussInfo info) {
        // Deletes by discussion id. Only HTTP 200 with code 0 queues a 4000 removal; another code
        // shows the server's msg, and any other failure shows the network toast without touching
        // the list.
        LectureApi.deleteDiscuss(cxt, ApiUrls.DELETE_DISCUSS, info.getDiscuss_id(), new HttpRequester.HttpCallback() {
            @Override
            public void onError(int errorCode, Exception exception, String errorMsg) {
                LogUtils.logError("fail--" + errorMsg);
                // A failed delete leaves the row in place; the user only sees the network message.
                ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (statusCode == 200) {
                    // Only code 0 counts as success, and the fallback -1 is never 0.
                    int code = JsonUtils.getInt(content, "code", -1);
                    String msg = JsonUtils.getString(content, "msg", "");
                    if (code == 0) {
                        // The position and item travel in the message, so the row is removed on
                        // the handler's thread.
                        Message m = Message.obtain();
                        m.what = 4000;
                        m.arg1 = position;
                        m.obj = info;
                        handler.sendMessage(m);
                    } else {
                        ToastUtils.showToast(cxt, msg);
                    }
                } else {
                    ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    // 禁言用户
    private void blockSender(final TalkingDiscussInfo info, final int position, int student_id, int discuss_id) {
        // Blocks the sender of one discussion. On code 0 the handler's 7000 case removes that
        // discussion's row; otherwise the same toasts as for a delete are shown.
        UserApi.blockUser(cxt, ApiUrls.BLOCK_USER, student_id, discuss_id, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception exception, String errorMsg) {
                LogUtils.logError("fail--" + errorMsg);
                ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (statusCode == 200) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    String msg = JsonUtils.getString(content, "msg", "");
                    if (code == 0) {
                        Message m = Message.obtain();
                        m.what = 7000;
                        m.obj = info;
                        m.arg1 = position;
                        handler.sendMessage(m);
                    } else {
                        ToastUtils.showToast(cxt, msg);
                    }
                } else {
                    ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    // 获取讨论列表
    private void loadDiscussList(final boolean loadMore, int perpage, String timestamp) {
        // Requests perpage discussions of this lecture. The timestamp is null for the first page
        // and the last row's add_time for the next; loadMore decides whether the result replaces
        // (1000) or extends (2000) the list.
        LectureApi.listDiscussions(cxt, ApiUrls.DISCUSS_LIST, classDetail.getLecid(), perpage, timestamp, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception exception, String errorMsg) {
                LogUtils.logError("fail--" + errorMsg);
                ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                // Pull indicators are stopped here as well, so a failed request doesn't leave the
                // list looking busy.
                handler.sendEmptyMessage(5000);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (statusCode == 200) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    if (code == 0) {
                        String data = JsonUtils.getString(content, "data", "");
                        // An empty data string, onError and the toast branches send 5000, which
                        // only ends the pull indicators.
                        if (!TextUtils.isEmpty(data)) {
                            // Gson builds the typed list from the data JSON array through a
                            // TypeToken, because the element type is erased at runtime. For
                            // example, data "[{...},{...}]" gives two TalkingDiscussInfo items.
                            List<TalkingDiscussInfo> items = new com.google.gson.Gson().fromJson(data, new com.google.gson.reflect.TypeToken<List<TalkingDiscussInfo>>() {
                            }.getType());

                            Message m = Message.obtain();
                            // With loadMore false, as on a pull to refresh or the first load, the
                            // page replaces all rows; with true it is appended.
                            if (loadMore) {
                                m.what = 2000;
                            } else {
                                m.what = 1000;
                            }
                            m.obj = items;
                            handler.sendMessage(m);
                        } else {
                            // Empty data keeps the rows already shown, even on a refresh.
                            handler.sendEmptyMessage(5000);
                        }
                    } else {
                        ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                        handler.sendEmptyMessage(5000);
                    }
                } else {
                    ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                    handler.sendEmptyMessage(5000);
                }
            }
        });
    }

    // 将讨论上墙
    private void addToWall(final int position, final TalkingDiscussInfo info) {
        // Puts one discussion on the wall. On code 0 the message object returned in data is
        // rebuilt and broadcast locally; this list itself is not changed.
        LectureApi.updateDiscuss(cxt, ApiUrls.DISCUSS_TO_WALL, classDetail.getLecid(), info.getDiscuss_id(), new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception exception, String errorMsg) {
                LogUtils.logError("fail--" + errorMsg);
                ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                if (statusCode == 200) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    String msg = JsonUtils.getString(content, "msg", "");
                    if (code == 0) {
                        // Each field is read from the nested data string; a missing field takes
                        // the fallback shown on its line (-1, "" or false).
                        String data = JsonUtils.getString(content, "data", "");
                        int discuss_id = JsonUtils.getInt(data, "discuss_id", -1);
                        String sender_title = JsonUtils.getString(data, "sender_title", "");
                        int ppt_id = JsonUtils.getInt(data, "ppt_id", -1);
                        boolean from_discuss = JsonUtils.getBoolean(data, "from_discuss", false);
                        int lecture_id = JsonUtils.getInt(data, "lecture_id", -1);
                        int sender_id = JsonUtils.getInt(data, "sender_id", -1);
                        int message_id = JsonUtils.getInt(data, "message_id", -1);
                        String messageContent = JsonUtils.getString(data, "content", "");
                        String ppt_url = JsonUtils.getString(data, "ppt_url", "");
                        String reply = JsonUtils.getString(data, "reply", "");
                        String add_time = JsonUtils.getString(data, "add_time", "");
                        String message_type = JsonUtils.getString(data, "message_type", "");
                        String sender_nickname = JsonUtils.getString(data, "sender_nickname", "");
                        String sender_headimg = JsonUtils.getString(data, "sender_headimg", "");
                        int remark = JsonUtils.getInt(data, "remark", -1);
                        // Only the values passed to this constructor reach the broadcast message.
                        TalkingMessageInfo talkingMessageInfo = new TalkingMessageInfo(sender_id, "", ppt_url, sender_nickname, sender_headimg,
                                messageContent, ppt_id, sender_title, 10, reply, add_time, message_type, message_id, remark);

                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app process for this action get it; this activity's own receiver does
                        // not listen for it.
                        Intent intent = new Intent("FLAT_ADD_TALKING_MESSAGE");
                        intent.putExtra("data", talkingMessageInfo);
                        LocalBroadcastManager.getInstance(cxt).sendBroadcast(intent);

                        ToastUtils.showToast(cxt, getResources().getString(R.string.to_wall_success));
                    } else {
                        ToastUtils.showToast(cxt, msg);
                    }
                } else {
                    ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    private void registerBroadcastReceiver() {
        // Both actions come from local broadcasts, delivered on the main thread. onReceive only
        // forwards each payload to the handler as a message.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("FLAT_REFRESH_DISCUSS_LIST_MESSAGE");
        filter.addAction("FLAT_SET_OPTIONS");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("FLAT_REFRESH_DISCUSS_LIST_MESSAGE")) {
                    // 新到的讨论消息
                    ArrayList<TalkingDiscussInfo> infos = intent.getParcelableArrayListExtra("dataList");
                    // The list under "dataList" becomes a 3000 message, which puts those rows at
                    // the top.
                    Message m = Message.obtain();
                    m.what = 3000;
                    m.obj = infos;
                    handler.sendMessage(m);
                } else if (intent.getAction().equals("FLAT_SET_OPTIONS")) {
                    // 讨论属性的设置
                    TalkingMessageInfo info = intent.getParcelableExtra("data");
                    LogUtils.logError("receive--" + info);

                    // The whole settings object is handed on; the handler reads the keyword in its
                    // content.
                    Message m = Message.obtain();
                    m.what = 6000;
                    m.obj = info;
                    handler.sendMessage(m);
                }

            }
        };
        // Stays registered until onDestroy, which unregisters this same receiver instance.
        broadcastManager.registerReceiver(receiver, filter);
    }

    private void setupSendButton() {
        // Checks run in order: comments allowed, then not empty after trimming, then at most 50
        // characters. For example, a 51-character comment is refused here and never sent.
        bottomView.getSendView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断讲师是否禁言
                if (!classDetail.isAllow_comment()) {
                    ToastUtils.showToast(cxt, getResources().getString(R.string.lecturer_has_banned_comment));
                } else {
                    String content = bottomView.getEditText().getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(cxt, getResources().getString(R.string.comment_is_empty));
                    } else if (content.length() > 50) {
                        ToastUtils.showToast(cxt, getResources().getString(R.string.comment_is_too_long));
                    } else {
                        // Sending doesn't add the comment to the list here; on code 0 only the
                        // input is cleared, and a nonzero code shows the server's msg.
                        LectureApi.sendMessage(cxt, ApiUrls.SEND_DISCUSS, classDetail.getLecid(), content, new HttpRequester.HttpCallback() {
                            @Override
                            public void onError(int statusCode, Exception exception, String errorMsg) {
                                LogUtils.logError("fail--" + errorMsg);

                                ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));

                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                LogUtils.logError("success--" + content);

                                if (statusCode == 200) {
                                    int code = JsonUtils.getInt(content, "code", -1);
                                    String msg = JsonUtils.getString(content, "msg", "");
                                    if (code == 0) {
                                        // Clearing is posted to the handler, so the edit text is
                                        // changed on the handler's thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                bottomView.getEditText().setText("");
                                            }
                                        });
                                    } else {
                                        ToastUtils.showToast(cxt, msg);
                                    }
                                } else {
                                    ToastUtils.showToast(cxt, cxt.getResources().getString(R.string.not_net));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // 获取所有讲师id
    private void collectLecturerIds() {
        // Copies lecturer ids in list order; two lecturers with ids 7 and 9 fill slots 0 and 1
        // with 7 and 9.
        int i = 0;
        List<ClassDetailInfo.LecturersBean> lecturers = classDetail.getLecturers();
        for (ClassDetailInfo.LecturersBean lecturer : lecturers) {
            lecturerIds[i] = lecturer.getId();
            i++;
        }
    }

    /**
     * Needs discussListView and bottomView from initViews, so it must run after it.
     */
    private void initAdapter() {
        // The adapter starts empty; the first page arrives through the loadDiscussList call at the
        // end of onCreate.
        discussItems = new ArrayList<>();
        adapter = new DiscussAdapter(cxt, discussItems);
        discussListView.setAdapter(adapter);

        // Applies the starting allow-comment flag to the bottom bar before any settings broadcast
        // can arrive.
        updateSpeakState();
    }

    private void updateSpeakState() {
        // Called at setup and after every settings message, so the bar always follows the latest
        // flag.
        if (classDetail.isAllow_comment()) {
            bottomView.setCanSpeak(true);
        } else {
            bottomView.setCanSpeak(false);
        }
    }

    private void initViews() {
        discussListView = (ExListView) findViewById(R.id.activity_class_discuss_detail_list);
        bottomView = (ClassDiscussBottomView) findViewById(R.id.activity_class_discuss_detail_bottom);

        // This activity receives both refresh and load-more pulls.
        discussListView.setXListViewListener(this);
        discussListView.setPullLoadEnable(true);  //  是否显示加载更多的view
        discussListView.setPullRefreshEnable(true); //  是否允许下拉刷新
    }

    private void initTitle() {
        // The lecture name goes in front of the localized title suffix; the title bar is then
        // hidden.
        setTitleText(classDetail.getName() + getResources().getString(R.string.comments_wall_of_someone));
        setTitleBarVisible(false);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh always starts again from the first page of 20, with no cursor.
        loadDiscussList(false, 20, null);
    }

    @Override
    public void onLoadMore() {
        // Uses the add_time of the last item as the paging cursor; an empty list loads the first
        // page.
        if (adapter.getCount() == 0) {
            loadDiscussList(false, 20, null);
            return;
        }
        loadDiscussList(true, 20, adapter.getItems().get(adapter.getCount() - 1).getAdd_time());
    }

    /**
     * Adapter over the discussion rows. The handler changes its list, and each row shows action
     * buttons according to the viewer's role.
     */
    class DiscussAdapter extends BaseAdapter {

        Context context;
        List<TalkingDiscussInfo> items;
        UserInfoDao userHelper;

        /**
         * Keeps the given list itself, not a copy; the UserInfoDao supplies the logged-in user for
         * the role checks in getView.
         */
        public DiscussAdapter(Context context, List<TalkingDiscussInfo> items) {
            this.context = context;
            this.items = items;
            userHelper = new UserInfoDao(context);
        }

        /**
         * Scans every slot of lecturerIds and returns true at the first match.
         */
        private boolean isLecturer(int id) {
            boolean result = false;
            for (int lecturerId : lecturerIds) {
                if (lecturerId == id) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Returns the live list, so callers read the rows being shown, such as the last row's
         * add_time in onLoadMore.
         */
        public List<TalkingDiscussInfo> getItems() {
            return items;
        }

        /**
         * Removes info wherever it stands now, as rows may have come in above it; position is not
         * used, and an item no longer in the list is ignored.
         */
        public void removeItem(int position, TalkingDiscussInfo info) {
            if (items.remove(info)) {
                notifyDataSetChanged();
            }
        }

        /**
         * Takes over the given list; later adds and removes change that list.
         */
        public void setItems(List<TalkingDiscussInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * atEnd true appends the batch; false inserts the whole batch at index 0 and keeps its
         * order. For rows [A,B] and batch [X,Y], false gives [X,Y,A,B] and true gives [A,B,X,Y].
         */
        public void addItems(List<TalkingDiscussInfo> items, boolean atEnd) {
            if (atEnd) {
                this.items.addAll(items);
            } else {
                this.items.addAll(0, items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when rows are inserted above.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once per row view; a recycled row finds them again through its
            // ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_class_discuss_detail, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_class_discuss_detail_name);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_class_discuss_detail_pic);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.item_class_discuss_detail_del);
                holder.stopButton = (TextView) convertView.findViewById(R.id.item_class_discuss_detail_stop);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_class_discuss_detail_content);
                holder.publicButton = convertView.findViewById(R.id.item_class_discuss_detail_public);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(items.get(position).getSender_nickname());
            holder.contentView.setText(items.get(position).getContent());

            // The role is checked for every row using the stored user's id; lecturers get the
            // delete, block and wall buttons on all rows.
            if (isLecturer(userHelper.queryUser().getId())) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.publicButton.setVisibility(View.VISIBLE);
            } else {
                holder.stopButton.setVisibility(View.GONE);
                holder.publicButton.setVisibility(View.GONE);

                // 判断是否是学生自己发送的消息
                if (items.get(position).getSender_id() == userHelper.queryUser().getId()) {
                    // A user who isn't a lecturer may delete only discussions whose sender id is
                    // their own.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }

            // Listeners are set on every bind, because a recycled row view may now show a
            // different position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row at the bound position is read when the button is tapped and kept for
                    // the confirm callback.
                    final TalkingDiscussInfo info = getItems().get(position);
                    DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips),
                            getResources().getString(R.string.delete_comment_tips), false, getResources().getString(R.string.delete),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item tapped, though rows may have come in above it
                                    // while the dialog was open.
                                    deleteDiscuss(position, info);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            });

            holder.publicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TalkingDiscussInfo info = getItems().get(position);
                    DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips),
                            getResources().getString(R.string.to_wall_comment_tips), false, getResources().getString(R.string.ok),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addToWall(position, info);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                }
            });

            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TalkingDiscussInfo info = getItems().get(position);
                    DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips),
                            getResources().getString(R.string.block_user_tips), false, getResources().getString(R.string.block),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sender and discussion ids are taken from the item tapped.
                                    blockSender(info, position, info.getSender_id(), info.getDiscuss_id());
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            });

            // The avatar is loaded by the Fresco view from the sender's image address.
            Uri uri = Uri.parse(items.get(position).getSender_headimg());
            holder.avatar.setImageURI(uri);
            return convertView;
        }

        /**
         * Holds the row's child views so that findViewById runs only when the row is inflated.
         */
        class ViewHolder {
            TextView nameView;
            SimpleDraweeView avatar;
            TextView deleteButton;
            TextView stopButton;
            TextView contentView;
            View publicButton;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the extra check, so a launch without "data" still inflates
        // it before finishing.
        inflateContent(R.layout.activity_class_discuss_detail);
        // Without the lecture extra nothing below runs, so receiver stays null and onDestroy skips
        // unregistering.
        if (!getIntent().hasExtra("data")) {
            finish();
        } else {
            cxt = this;
            classDetail = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");
            // Lecturer ids must be filled before the adapter binds rows, because binding calls
            // isLecturer.
            collectLecturerIds();
            initTitle();
            // Views must be found before setupSendButton and initAdapter, which use bottomView and
            // discussListView.
            initViews();
            setupSendButton();
            initAdapter();
            registerBroadcastReceiver();
            // First page: 20 items with no cursor, replacing the empty starting list.
            loadDiscussList(false, 20, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early without registering.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
