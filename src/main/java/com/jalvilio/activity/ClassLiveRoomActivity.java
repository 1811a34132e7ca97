/*
 * Shows one live room, chosen by the "liveroom_id" intent extra: a header with the room's details,
 * a follow or manage button and a nested channel list, above a paged, pull-to-refresh list of
 * lectures. reloadAll starts three separate requests for room info, the first lecture page and the
 * channels. Each callback checks the JSON reply for code 0, parses its data and posts a what-coded
 * Message to handler, which updates the views and the lists that the adapters hold by reference.
 * lectureOffset drives paging. The manager flag from the room info turns the follow button into an
 * add-lecture button and enables long-press deletion. onCreate runs initViews before reloadAll,
 * because results are written into those views and adapters.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ChannelListItemInfo;
import com.jalvilio.model.LectureListItemInfo;
import com.jalvilio.model.LiveroomInfo;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and load-more gestures on lectureList call back into onRefresh and onLoadMore
 * here.
 */
public class ClassLiveRoomActivity extends BaseTitleActivity implements XListViewListener {
    /**
     * Set to this in onCreate and null before that; every request, dialog and adapter in this
     * class uses it.
     */
    private Context context;

    /**
     * Stays -1 until onCreate reads the extra; every request sends it as a decimal string.
     */
    private int liveRoomId = -1;
    /**
     * Number of lectures fetched and still shown, which is also the offset for the next page.
     * reloadAll resets it to 0, each received page adds its size and each confirmed delete takes
     * one away. For example, two pages of 10 give 20, one delete gives 19, and the next load-more
     * asks from offset 19.
     */
    private int lectureOffset = 0;

    private ExListView         lectureList;
    private LectureAdapter     lectureAdapter;
    /**
     * LectureAdapter keeps this same list instance, so it is only changed in place with clear,
     * addAll and remove; assigning a new list here would leave the adapter showing the old one.
     */
    private List<LectureListItemInfo> lectures;

    private ExListView   channelList;
    private ChannelAdapter channelAdapter;

    /**
     * Shared by reference with ChannelAdapter and changed only in place, for the same reason as
     * lectures.
     */
    private List<ChannelListItemInfo> channels;
    /**
     * Assigned in the room-info callback before the 1000 message is posted.
     */
    private LiveroomInfo liveRoomInfo;

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView fansCountView;
    private TextView popularityView;
    private TextView descView;
    private TextView followButton;
    private TextView newChannelButton;

    /**
     * Mirrors the server's is_fans. bindLiveRoom sets it, and toggleFollowState flips it only
     * after the server has accepted a follow or unfollow.
     */
    private boolean following = false;
    /**
     * Taken from is_manager. It decides whether the subscribe button follows or opens the lecture
     * editor, whether the new-channel button shows, and whether a long-press offers deletion.
     */
    private boolean manager = false;

    /**
     * Network callbacks hand results to this handler instead of touching views themselves. The
     * what codes are: 1000 room info, 1001 first lecture page, 1002 further lecture page, 1003
     * channel list, 1004 follow toggled, 1005 and 1006 remove the lecture or channel at arg1, 1007
     * lecture page failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    bindLiveRoom((LiveroomInfo) msg.obj);
                    break;
                case 1001:
                    // The what code is passed on so that onLecturesLoaded can tell a first page,
                    // which replaces the list, from a later page, which is appended.
                    onLecturesLoaded((List<LectureListItemInfo>) msg.obj, 1001);
                    break;
                case 1002:
                    onLecturesLoaded((List<LectureListItemInfo>) msg.obj, 1002);
                    break;
                case 1003:
                    onChannelsLoaded((List<ChannelListItemInfo>) msg.obj);
                    break;
                case 1004:
                    toggleFollowState();
                    break;
                case 1005:
                    removeLectureAt(msg.arg1);
                    break;
                case 1006:
                    removeChannelAt(msg.arg1);
                    break;
                case 1007:
                    // A failed lecture request stops both indicators, so a pull-to-refresh or
                    // load-more does not keep spinning.
                    lectureList.stopLoadMore();
                    lectureList.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Counts below 10000 are shown as plain digits. Larger counts are divided by 10000, rounded
     * half-up to two decimals, and followed by the ten_thousand string and "+". For example, 12345
     * gives 1.2345, which rounds to 1.23; 9999 stays "9999".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        } else {
            return BigDecimal.valueOf(count / 10000d).setScale(2, BigDecimal.ROUND_HALF_UP) +
                getResources().getString(R.string.ten_thousand) +
                "+";
        }
    }


    /**
     * The channel list sits inside the lecture list's header. It is given a fixed height equal to
     * the sum of its rows plus the dividers between them, so every channel shows at once and none
     * has to scroll inside the header.
     */
    private void setListViewHeight(ExListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listView);
                // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its
                // natural height without a constraint.
                item.measure(0, 0);
                totalHeight += item.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Worked example: 3 rows of 100 px with a 2 px divider give 300 + 2 × (3 − 1) = 304
            // px.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    private void initViews() {
        // The lists are created before the adapters, which take these exact instances.
        lectures = new ArrayList<>();
        channels = new ArrayList<>();

        lectureList     = (ExListView) findViewById(R.id.activity_class_liveroom);

        View header = View.inflate(context, R.layout.view_class_liveroom_header, null);
        avatarView = (SimpleDraweeView) header.findViewById(R.id.view_class_live_room_header_img);
        nameView   = (TextView) header.findViewById(R.id.view_class_live_room_name);
        fansCountView = (TextView) header.findViewById(R.id.view_class_live_room_fans_count);
        popularityView = (TextView) header.findViewById(R.id.view_class_live_room_sum_popularity);
        descView = (TextView) header.findViewById(R.id.view_class_live_room_desc);
        followButton = (TextView) header.findViewById(R.id.view_class_live_room_subscribe);
        newChannelButton = (TextView) header.findViewById(R.id.view_class_live_room_new_channel);
        channelList = (ExListView) header.findViewById(R.id.view_class_live_room_channel_list);

        // The header, including the channel list, becomes the first row of the lecture list and
        // scrolls away with it.
        lectureList.addHeaderView(header);

        lectureAdapter = new LectureAdapter(context, lectures);
        lectureList.setAdapter(lectureAdapter);
        lectureList.setXListViewListener(this);
        lectureList.setPullRefreshEnable(true);
        lectureList.setPullLoadEnable(true);

        channelAdapter = new ChannelAdapter(context, channels);
        channelList.setAdapter(channelAdapter);
        // Channels arrive complete in one request, so the nested list needs neither paging nor
        // refresh.
        channelList.setPullLoadEnable(false);
        channelList.setPullRefreshEnable(false);
    }

    private static final int LECTURE_PAGE_SIZE = 10;

    /**
     * Requests pageSize lectures starting at offset. A reply for offset 0 is posted as 1001 and
     * replaces the list; any other offset is posted as 1002 and appended. Server errors and
     * network failures post 1007 to stop the list's indicators.
     */
    private void loadLectures(int offset, int pageSize) {
        LectureApi.listLiveroomLectures(context,
                ApiUrls.LIVEROOM_LECTURES,
                liveRoomId + "",
                offset,
                pageSize,
                new HttpCallback() {
                    @Override
                    public void onError(int status, Exception exception, String msg) {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                        handler.sendEmptyMessage(1007);
                    }

                    @Override
                    public void onSuccess(int status, String result) {
                        LogUtils.logError("success--" + result);
                        // Only an HTTP 200 with a non-empty body is parsed. Inside it, "code" must
                        // be 0; otherwise "msg" is shown as a toast.
                        if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                            int errorCode = JsonUtils.getInt(result, "code", -1);
                            String errorMsg = JsonUtils.getString(result, "msg", "");

                            if (errorCode == 0) {
                                try {
                                    String data = JsonUtils.getString(result, "data", "");
                                    Gson gson = new Gson();
                                    List<LectureListItemInfo> lectures = gson.fromJson(data,
                                            new TypeToken<List<LectureListItemInfo>>(){}.getType());

                                    // The offset grows by the number of items actually received,
                                    // not by pageSize. For example, asking from 10 and getting 7
                                    // moves it to 17.
                                    lectureOffset += lectures.size();

                                    Message message = Message.obtain();

                                    // The choice depends on the offset this request was made with,
                                    // not on the current lectureOffset.
                                    if (offset == 0) {
                                        message.what = 1001;
                                    } else {
                                        message.what = 1002;
                                    }

                                    message.obj = lectures;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(context, errorMsg);
                                handler.sendEmptyMessage(1007);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                            handler.sendEmptyMessage(1007);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 or 600 from a child activity triggers a full reload; any other result,
        // including a cancelled one, leaves the screen as it is.
        if (resultCode == 200 || resultCode == 600) {
            onRefresh();
        }
    }

    /**
     * action is one of the FOLLOW_LIVEROOM or UNFOLLOW_LIVEROOM constants, chosen by onClick. On
     * success, 1004 flips the local state and button instead of reloading the room info.
     */
    private void requestFollowChange(String action) {
        LectureApi.joinLiveroom(context,
                action,
                liveRoomId + "",
                new HttpCallback() {
                    @Override
                    public void onError(int status, Exception exception, String msg) {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int status, String result) {
                        LogUtils.logError("success--" + result);
                        if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                            int errorCode = JsonUtils.getInt(result, "code", -1);
                            String errorMsg = JsonUtils.getString(result, "msg", "");

                            if (errorCode == 0) {
                                try {
                                    Message message = Message.obtain();
                                    message.what = 1004;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(context, errorMsg);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });

    }

    /**
     * Uses the same colours and texts as bindLiveRoom's non-manager branch. onClick sends follow
     * requests only when manager is false, so this never overwrites the add-lecture styling.
     */
    private void toggleFollowState() {
        if (following) {
            following = false;
            followButton.setBackgroundColor(getResources().getColor(R.color.light_green));
            followButton.setText(getResources().getString(R.string.follow_live_room));
        } else {
            following = true;
            followButton.setBackgroundColor(getResources().getColor(R.color.grep_txt));
            followButton.setText(getResources().getString(R.string.unfollow_live_room));
        }
    }

    /**
     * Only hides the title bar's right view; the follow state itself comes from bindLiveRoom.
     */
    private void loadSubscribeState() {
        setRightViewVisible(false);
    }

    /**
     * Asks before deleting. position is the adapter row index captured when the row was bound, and
     * only the confirm button calls deleteLecture; cancel does nothing.
     */
    private void confirmDeleteLecture(final LectureListItemInfo lecture, final int position) {
        DialogUtils.createConfirmDialog(context,
                getResources().getString(R.string.tips),
                getResources().getString(R.string.delete_lecture_tips),
                false,
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    //确定按钮的点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLecture(lecture.getLecture_id() + "", position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Sends the "delete" action for the lecture. The local list is left alone until the server
     * replies with code 0, and then 1005 carries the row position so the handler removes that row.
     */
    private void deleteLecture(String lectureId, final int position) {
        LectureApi.sendLectureAction(context,
                ApiUrls.LECTURE_ACTION,
                lectureId,
                "delete",
                new HttpCallback() {
                    @Override
                    public void onError(int i, Exception e, String s) {
                        LogUtils.logError("fail--" + s);
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int status, String result) {
                        LogUtils.logError("success--" + result);
                        if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                            int errorCode = JsonUtils.getInt(result, "code", -1);
                            String errorMsg = JsonUtils.getString(result, "msg", "");

                            if (errorCode == 0) {
                                Message message = Message.obtain();
                                message.what = 1005;
                                message.arg1 = position; // 要删除的位置

                                handler.sendMessage(message);
                            } else {
                                ToastUtils.showToast(context, errorMsg);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }

    /**
     * Same flow as deleteLecture but for a channel id: the row is removed through 1006 only after
     * the server confirms.
     */
    private void deleteChannel(int channelId, final int position) {
        LectureApi.deleteChannel(context,
                ApiUrls.DELETE_CHANNEL,
                channelId,
                new HttpCallback() {
                    @Override
                    public void onError(int i, Exception e, String s) {
                        LogUtils.logError("fail--" + s);
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int status, String result) {
                        LogUtils.logError("success--" + result);
                        if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                            int errorCode = JsonUtils.getInt(result, "code", -1);
                            String errorMsg = JsonUtils.getString(result, "msg", "");

                            if (errorCode == 0) {
                                Message message = Message.obtain();
                                message.what = 1006;
                                message.arg1 = position; // 要删除的位置

                                handler.sendMessage(message);
                            } else {
                                ToastUtils.showToast(context, errorMsg);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }

    /**
     * i is the position recorded when the delete was requested. For example, with 20 lectures
     * loaded, deleting index 3 leaves 19 rows and an offset of 19.
     */
    private void removeLectureAt(int i) {
        lectures.remove(i);
        // The server's list is one shorter too, so the next page starts one earlier.
        lectureOffset--;
        lectureAdapter.notifyDataSetChanged();
    }

    private void confirmDeleteChannel(final ChannelListItemInfo channe, final int position) {
        DialogUtils.createConfirmDialog(context,
                getResources().getString(R.string.tips),
                getResources().getString(R.string.delete_channel_tips),
                false,
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    //确定按钮的点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChannel(channe.getId(), position);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * The contents are replaced in place, and the nested list's height is recomputed because
     * setListViewHeight fixed it for the old row count.
     */
    private void onChannelsLoaded(List<ChannelListItemInfo> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        channelAdapter.notifyDataSetChanged();
        setListViewHeight(channelList);
    }

    /**
     * The height is recomputed after removing the row, so the header shrinks by one row plus its
     * divider.
     */
    private void removeChannelAt(int i) {
        this.channels.remove(i);
        channelAdapter.notifyDataSetChanged();
        setListViewHeight(channelList);
    }

    /**
     * Fetches every channel of the room at once and posts the parsed list as 1003. Parse failures
     * are only printed.
     */
    private void loadChannels() {
        LectureApi.listLiveroomChannels(context,
                ApiUrls.LIVEROOM_CHANNELS,
                liveRoomId + "",
                new HttpCallback() {
                    @Override
                    public void onError(int status, Exception  exception, String result) {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int status, String result) {
                        LogUtils.logError("success--" + result);
                        if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                            int errorCode = JsonUtils.getInt(result, "code", -1);
                            String errorMsg = JsonUtils.getString(result, "msg", "");

                            if (errorCode == 0) {
                                try {
                                    String data = JsonUtils.getString(result, "data", "");
                                    Gson gson = new Gson();
                                    List<ChannelListItemInfo> channels = gson.fromJson(data,
                                            new TypeToken<List<ChannelListItemInfo>>(){}.getType());

                                    Message message = Message.obtain();
                                    message.what = 1003;
                                    message.obj = channels;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(context, errorMsg);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }

    /**
     * Fetches the room details, keeps them in liveRoomInfo and posts them as 1000 for
     * bindLiveRoom.
     */
    private void loadLiveRoom() {
        LectureApi.getLiveroom(context, ApiUrls.LIVEROOM_INFO, liveRoomId + "", new HttpCallback() {

            @Override
            public void onError(int status, Exception exception, String result) {
                ToastUtils.showToast(context,
                        context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int status, String result) {
                LogUtils.logError("success--" + result);
                if (HttpURLConnection.HTTP_OK == status && !TextUtils.isEmpty(result)) {
                    int errorCode = JsonUtils.getInt(result, "code", -1);
                    String errorMsg = JsonUtils.getString(result, "msg", "");

                    if (errorCode == 0) {
                        try {
                            String data = JsonUtils.getString(result, "data", "");
                            Gson gson = new Gson();

                            liveRoomInfo = gson.fromJson(data, LiveroomInfo.class);
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = liveRoomInfo;

                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, errorMsg);
                    }
                } else {
                    ToastUtils.showToast(context,
                            context.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    /**
     * Fills the header from the room info. The follow styling is applied first; the manager branch
     * then overrides the same button, so a manager always sees the add-lecture button whatever
     * is_fans says.
     */
    private void bindLiveRoom(LiveroomInfo info) {
        LogUtils.logError("jdoe--" + info.getAvatar_url());
        avatarView.setImageURI(Uri.parse(info.getAvatar_url()));
        nameView.setText(info.getName());
        fansCountView.setText(formatCount(info.getFans_count()) +
                        getResources().getString(R.string.subscriber));
        popularityView.setText(formatCount(info.getSum_popularity()) +
                        getResources().getString(R.string.listener));
        descView.setText(info.getDescription());

        // This keeps following in step with what the button shows, so the next click sends the
        // opposite action.
        following = info.is_fans();
        if (info.is_fans()) {
            followButton.setBackgroundColor(getResources().getColor(R.color.grep_txt));
            followButton.setText(getResources().getString(R.string.unfollow_live_room));
        } else {
            followButton.setBackgroundColor(getResources().getColor(R.color.light_green));
            followButton.setText(getResources().getString(R.string.follow_live_room));
        }

        // The title is the room name followed by the live_room_of_someone suffix string.
        setTitleText(info.getName() +
                getResources().getString(R.string.live_room_of_someone));

        manager = info.is_manager();
        if (manager) {
            followButton.setBackgroundResource(R.drawable.green_btn_selector);
            followButton.setText(getResources().getString(R.string.add_new_lecture));

            newChannelButton.setVisibility(View.VISIBLE);
            newChannelButton.setBackgroundResource(R.drawable.green_btn_selector);
            newChannelButton.setText(getResources().getString(R.string.add_new_channel));
        } else {
            newChannelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts three independent requests whose replies can arrive in any order, because each one
     * updates only its own views through its own message. lectureOffset is reset first, so a
     * load-more made before the first page arrives finds 0 and does nothing.
     */
    private void reloadAll() {
        lectureOffset = 0;
        loadLiveRoom();
        loadLectures(0, LECTURE_PAGE_SIZE);

        loadChannels();
    }

    @Override
    public void onRefresh() {
        reloadAll();
    }

    @Override
    public void onLoadMore() {
        // An offset of 0 means no lectures are loaded yet, for example while a reload is pending
        // or after an empty first page. Loading from 0 would be tagged 1001 and replace the list,
        // so this only stops the indicators.
        if (lectureOffset == 0) {
            lectureList.stopRefresh();
            lectureList.stopLoadMore();
        } else {
            loadLectures(lectureOffset, LECTURE_PAGE_SIZE);
        }
    }

    /**
     * A first page (1001) clears and refills the list; a later page (1002) is appended. Both
     * indicators are stopped either way, since this single handler serves both refresh and
     * load-more.
     */
    private void onLecturesLoaded(List<LectureListItemInfo> lectures, int what) {
        if (what == 1001) {
            this.lectures.clear();
            this.lectures.addAll(lectures);
            lectureAdapter.notifyDataSetChanged();
        } else {
            this.lectures.addAll(lectures);
            lectureAdapter.notifyDataSetChanged();
        }

        lectureList.stopLoadMore();
        lectureList.stopRefresh();
    }


    /**
     * The subscribe view opens the lecture editor (request 100) for managers and otherwise follows
     * or unfollows according to the current state. The new-channel view opens channel creation
     * (request 500) for managers only. Results come back through onActivityResult, which reloads
     * on codes 200 or 600.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_class_live_room_subscribe:
                if (manager) {
                    Intent intent = new Intent(context, ClassEditNewActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    if (following) {
                        requestFollowChange(ApiUrls.UNFOLLOW_LIVEROOM);
                    } else {
                        requestFollowChange(ApiUrls.FOLLOW_LIVEROOM);
                    }
                }
                break;
            case R.id.view_class_live_room_new_channel:
                if (manager) {
                    Intent newChannelIntent = new Intent(context, ClassNewChannelActivity.class);
                    newChannelIntent.putExtra("liveroom_id", liveRoomId);
                    startActivityForResult(newChannelIntent, 500);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_class_liveroom);

        // Without a room id the activity finishes, and no views or requests are set up.
        if (!getIntent().hasExtra("liveroom_id")) {
            finish();
        } else {
            liveRoomId = getIntent().getExtras().getInt("liveroom_id", -1);
            // context must be set before loadSubscribeState, initViews and reloadAll, because
            // inflating views and sending requests both use it.
            context = this;

            loadSubscribeState();

            initViews();
            // Runs after initViews because every reply writes into the header views and the
            // adapters created there.
            reloadAll();
        }
    }

    /**
     * Binds lecture rows from the activity's lectures list. It uses the activity's manager flag
     * and helpers, so rows react to the current manager state when clicked.
     */
    class LectureAdapter extends BaseAdapter {
        Context context;
        List<LectureListItemInfo> lectures;

        public LectureAdapter(Context context, List<LectureListItemInfo> lectures) {
            this.context = context;
            this.lectures = lectures;
        }

        @Override
        public int getCount() {
            return lectures.size();
        }

        @Override
        public Object getItem(int position) {
            return lectures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so ids change when a row is deleted above them.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LectureViewHolder viewHolder = null;

            if (view == null) {
                view = View.inflate(context, R.layout.item_class_liveroom_lecture, null);
                viewHolder = new LectureViewHolder();

                viewHolder.name            = (TextView) view.findViewById(R.id.item_class_liveroom_lecture_name);
                viewHolder.popular         = (TextView) view.findViewById(R.id.item_class_liveroom_lecture_popular);
                viewHolder.startTime       = (TextView) view.findViewById(R.id.item_class_liveroom_lecture_starttime);
                viewHolder.cover           = (SimpleDraweeView) view.findViewById(R.id.item_class_liveroom_lecture_cover);
                viewHolder.subscriberCount = (TextView) view.findViewById(R.id.item_class_liveroom_lecture_subscriber_count);

                view.setTag(viewHolder);
            } else {
                viewHolder = (LectureViewHolder) view.getTag();
            }

            // Every field is set on every bind, because recycled rows still show the previous
            // lecture's values.
            viewHolder.startTime.setText(lectures.get(position).getStart_time());
            viewHolder.popular.setText(formatCount(lectures.get(position).getPopular()) +
                    getResources().getString(R.string.popularity));
            // Relayed lectures get the relay string placed in front of their name.
            viewHolder.name.setText(
                    (lectures.get(position).is_relay() ?
                            getResources().getString(R.string.relay) :
                            "") +
                    lectures.get(position).getName());

            Uri uri = Uri.parse(lectures.get(position).getCover_url());
            viewHolder.cover.setImageURI(uri);

            // A subscriber count of -1 hides the count view; any other value is formatted and
            // shown with the reservation suffix.
            if (lectures.get(position).getSubscriber_count() == -1) {
                viewHolder.subscriberCount.setVisibility(View.GONE);
            } else {
                viewHolder.subscriberCount.setVisibility(View.VISIBLE);
                viewHolder.subscriberCount.setText(formatCount(lectures.get(position).getSubscriber_count()) +
                                getResources().getString(R.string.reservation));
            }

            // A click opens the lecture detail with its id, an edit flag equal to manager and the
            // relay flag. It uses request 100 so that the result can trigger a reload.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    // position is captured when the row is bound, and the lecture is read from the
                    // list at click time.
                    intent.putExtra("data_id", lectures.get(position).getLecture_id());

                    if (manager) {
                        intent.putExtra("data_is_edit", true);
                    } else {
                        intent.putExtra("data_is_edit", false);
                    }

                    intent.putExtra("isRelay", lectures.get(position).is_relay());
                    startActivityForResult(intent, 100);
                }
            });

            // The listener always returns true, so the long-press is consumed even for
            // non-managers, who get no dialog.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (manager) {
                        confirmDeleteLecture((LectureListItemInfo) getItem(position), position);
                    }
                    return true;
                }
            });


            return view;
        }

        class LectureViewHolder {
            TextView name;
            TextView startTime;
            TextView popular;
            TextView subscriberCount;
            SimpleDraweeView cover;
        }
    }

    /**
     * Binds the nested channel rows, and sets click and long-press handlers like LectureAdapter
     * does.
     */
    class ChannelAdapter extends BaseAdapter {
        Context context;
        List<ChannelListItemInfo> channels;

        public ChannelAdapter(Context context, List<ChannelListItemInfo> channels) {
            this.context = context;
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ChannelViewHolder viewHolder = null;

            if (view == null) {
                view = View.inflate(context, R.layout.item_class_liveroom_channel, null);
                viewHolder = new ChannelViewHolder();

                viewHolder.name            = (TextView) view.findViewById(R.id.item_class_liveroom_channel_name);
                viewHolder.latestLectureName = (TextView) view.findViewById(R.id.item_class_liveroom_channel_latest_lecture_name);
                viewHolder.cover           = (SimpleDraweeView) view.findViewById(R.id.item_class_liveroom_channel_cover);
                viewHolder.latestLectureLabel = (TextView) view.findViewById(R.id.item_class_liveroom_channel_latest_lecture_name_left_label);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ChannelViewHolder) view.getTag();
            }

            // A channel without a latest lecture shows the "no lectures" text in the label view;
            // otherwise the label and the lecture's name. Both views are set in both branches
            // because rows are recycled.
            if (channels.get(position).getLatest_lecture() == null) {
                viewHolder.latestLectureLabel.setText(getResources().getString(R.string.no_lectures_available));
                viewHolder.latestLectureName.setText("");
            } else {
                viewHolder.latestLectureLabel.setText(getResources().getString(R.string.latest_lecture));
                viewHolder.latestLectureName.setText(channels.get(position).getLatest_lecture().getName());
            }
            viewHolder.name.setText(channels.get(position).getName());

            // Every row's cover is set from its own URL, so a recycled row never keeps the
            // previous image.
            Uri uri = Uri.parse(channels.get(position).getCover_url());
            viewHolder.cover.setImageURI(uri);

            // The channel detail is started without a result, so returning from it does not reload
            // this screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ClassChannelDetailActivity.class);
                    intent.putExtra("channel_id", channels.get(position).getId());
                    startActivity(intent);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Deletion is offered only to managers; the position captured here is later
                    // posted with 1006 to remove the row.
                    if (manager) {
                        confirmDeleteChannel((ChannelListItemInfo) getItem(position), position);
                    }
                    return true;
                }
            });


            return view;
        }

        class ChannelViewHolder {
            TextView name;
            TextView latestLectureName;
            TextView latestLectureLabel;
            SimpleDraweeView cover;
        }
    }
}
