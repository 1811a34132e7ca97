/*
 * Shows the members of a lecture as a paged grid of avatars and nicknames, four members per list
 * row. onCreate builds the list and adapter, reads lectureId and accountId from the intent extras
 * and requests a first page of 16. Pull-to-refresh repeats that request at offset 0, and load-more
 * requests from the stored nextOffset. The network callback parses each response and posts the
 * page to the handler, which alone changes the shared members list and ends the list's refresh and
 * load-more indicators. The activity and the adapter hold the same ArrayList, so a change made
 * through either one is what the grid renders.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ShareMembersInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ShareMembersListDialogActivity extends Activity implements XListViewListener {

    private Context context;
    /**
     * The same list instance the adapter renders; it is created in initViews and changed only by
     * the handler, on the main thread.
     */
    private ArrayList<ShareMembersInfo> members;
    private MembersAdapter adapter;
    private ExListView listView;
    private Button backButton;

    private String lectureId;
    private String accountId;

    /**
     * Offset of the next page, taken from the last successful response's next_offset. A missing
     * field yields -1, which makes onLoadMore stop without a request; it starts at 0.
     */
    private int nextOffset = 0;

    /**
     * Parsed pages are posted here so the adapter and list are changed on the thread that built
     * this Handler, which is the activity's main thread. what 1000 replaces the list with a first
     * page, 2000 appends a later page; both end the refresh and load-more indicators. 3000, a
     * failed load, only ends them.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000://正常数据
                    adapter.replaceMembers((ArrayList<ShareMembersInfo>) msg.obj);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 2000://加载更多数据
                    // members is the list the adapter holds, so adding to it and notifying is
                    // enough to show a later page. A refresh goes through replaceMembers instead,
                    // so earlier pages are dropped.
                    members.addAll((ArrayList<ShareMembersInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                case 3000://加载失败
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
            }
        }
    };

    /**
     * 加载用户数据
     *
     * @param context
     * @param listView
     * @param adapter
     * @param lectureId 课程Id
     * @param accountId 账号Id
     * @param offset    偏移量
     * @param limit     每页数量
     */
    private void loadMembers(final Context context, final ExListView listView, final MembersAdapter adapter, String lectureId, String accountId, final int offset, int limit) {

        // Every path through both callbacks ends in exactly one handler message, so however the
        // request ends, the refresh or load-more indicator is stopped.
        LectureApi.listAttendees(context, ApiUrls.SHARE_MEMBERS_LIST, lectureId, accountId, offset, limit, new HttpRequester.HttpCallback() {

            @Override
            public void onError(int statusCode, Exception e, String errorInfo) {
                LogUtils.logError("fail -- " + errorInfo);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                handler.sendEmptyMessage(3000);
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                LogUtils.logError("success--" + data);

                // A non-200 status, an empty body or a code other than 0 shows the not_net toast
                // and ends the indicators; the list is left as it was.
                if (200 == statusCode && !TextUtils.isEmpty(data)) {
                    if (0 == JsonUtils.getInt(data, "code", -1)) {
                        String resp = JsonUtils.getString(data, "data", "");
                        // Stored before the page is posted, so the next onLoadMore already uses
                        // it.
                        nextOffset = JsonUtils.getInt(data, "next_offset", -1);

                        Gson gson = new Gson();
                        // The data field holds a JSON array, parsed into ShareMembersInfo objects.
                        // This local list shadows the field, and it is the object the handler
                        // receives.
                        ArrayList<ShareMembersInfo> members = gson.fromJson(resp,
                                new TypeToken<List<ShareMembersInfo>>() {
                                }.getType());

                        Message msg = Message.obtain();
                        // The request's own offset picks the message. The first load and any
                        // refresh use offset 0 and get 1000, which replaces the list. A load-more
                        // from nextOffset 16 gets 2000, which appends.
                        if (0 == offset) {//刷新
                            msg.what = 1000;
                        } else {
                            msg.what = 2000;
                        }
                        msg.obj = members;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                        handler.sendEmptyMessage(3000);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    handler.sendEmptyMessage(3000);
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.dialog_share_members_back);
        listView = (ExListView) findViewById(R.id.dialog_share_members_list);
        // The list must exist before any load result reaches the handler, since both message cases
        // go through it.
        members = new ArrayList<>();
        adapter = new MembersAdapter(context, members);
        listView.setAdapter(adapter);
        // Both pull gestures call back onRefresh and onLoadMore through the listener registered
        // below.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 读取参数并进行加载
     */
    private void loadArgsAndFetch() {
        // Expects the starting intent to carry extras. Both ids are kept for every later page
        // request.
        lectureId = getIntent().getExtras().getString("lectureId");
        accountId = getIntent().getExtras().getString("accountId");

        loadMembers(context, listView, adapter, lectureId, accountId, 0, 16);
    }

    @Override
    public void onRefresh() {
        loadMembers(context, listView, adapter, lectureId, accountId, 0, 16);
    }

    @Override
    public void onLoadMore() {
        // -1 means the server reported no further page. No request will end the indicators in that
        // case, so they are stopped here directly.
        if (nextOffset != -1) {
            loadMembers(context, listView, adapter, lectureId, accountId, nextOffset, 16);
        } else {// 没有更多数据
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Finishes the screen for the back button's id; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_members_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_members);
        // Order matters. context must be set before initViews hands it to the adapter, and
        // initViews must run before loadArgsAndFetch, because the load's handler messages use
        // listView and adapter.
        context = this;
        initViews();
        loadArgsAndFetch();
    }

    /**
     * Renders the shared member list as rows of four cells: row p shows members 4p to 4p+3.
     */
    class MembersAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ShareMembersInfo> members;

        public MembersAdapter(Context context, ArrayList<ShareMembersInfo> users) {
            super();
            this.context = context;
            this.members = users;
        }

        /**
         * 替换加载下拉数据
         *
         * @param users
         */
        public void replaceMembers(ArrayList<ShareMembersInfo> users) {
            members.clear();
            members.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count is the member count divided by four and rounded up. For example, 16
            // members give 4 rows, 17 give 5 and 0 give 0.
            return members.size() % 4 != 0 ? members.size() / 4 + 1 : members.size() / 4;
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated once, and its four cells' views are cached in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_share_members, null);
                holder = new ViewHolder();
                View firstView = convertView.findViewById(R.id.item_share_members_first_layout);
                View secondView = convertView.findViewById(R.id.item_share_members_second_layout);
                View thirdView = convertView.findViewById(R.id.item_share_members_third_layout);
                View fourthView = convertView.findViewById(R.id.item_share_members_fourth_layout);

                holder.first.avatar = (SimpleDraweeView) firstView.findViewById(R.id.item_share_members_view_headimg);
                holder.first.nickname = (TextView) firstView.findViewById(R.id.item_share_members_view_nickname);
                holder.second.avatar = (SimpleDraweeView) secondView.findViewById(R.id.item_share_members_view_headimg);
                holder.second.nickname = (TextView) secondView.findViewById(R.id.item_share_members_view_nickname);
                holder.third.avatar = (SimpleDraweeView) thirdView.findViewById(R.id.item_share_members_view_headimg);
                holder.third.nickname = (TextView) thirdView.findViewById(R.id.item_share_members_view_nickname);
                holder.fourth.avatar = (SimpleDraweeView) fourthView.findViewById(R.id.item_share_members_view_headimg);
                holder.fourth.nickname = (TextView) fourthView.findViewById(R.id.item_share_members_view_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //加载头像
            holder.first.avatar.setImageURI(Uri.parse(members.get(position * 4).getHeadimgurl()));
            //加载昵称
            holder.first.nickname.setText(members.get(position * 4).getNickname());
            //存在第二张则加载并设置
            if (members.size() > position * 4 + 1) {
                // The first cell always has a member because the row count rounds up. Later cells
                // of the last row may not. With 17 members, row 4 shows index 16 in cell one, and
                // cells two to four take the else branches. Those branches clear the cells,
                // because a recycled row would otherwise keep showing the previous row's members.
                holder.second.avatar.setImageURI(Uri.parse(members.get(position * 4 + 1).getHeadimgurl()));
                holder.second.nickname.setText(members.get(position * 4 + 1).getNickname());
            } else {
                holder.second.avatar.setImageURI((Uri) null);
                holder.second.nickname.setText(null);
            }
            //存在第三张则加载并设置
            if (members.size() > position * 4 + 2) {
                holder.third.avatar.setImageURI(Uri.parse(members.get(position * 4 + 2).getHeadimgurl()));
                holder.third.nickname.setText(members.get(position * 4 + 2).getNickname());
            } else {
                holder.third.avatar.setImageURI((Uri) null);
                holder.third.nickname.setText(null);
            }
            //存在第四张则加载并设置
            if (members.size() > position * 4 + 3) {
                holder.fourth.avatar.setImageURI(Uri.parse(members.get(position * 4 + 3).getHeadimgurl()));
                holder.fourth.nickname.setText(members.get(position * 4 + 3).getNickname());
            } else {
                holder.fourth.avatar.setImageURI((Uri) null);
                holder.fourth.nickname.setText(null);
            }

            return convertView;
        }

        /**
         * Holds one column object per cell, created with the holder, so getView can fill each
         * cell's avatar and nickname views directly.
         */
        class ViewHolder {

            FirstColumn first = new FirstColumn();
            SecondColumn second = new SecondColumn();
            ThirdColumn third = new ThirdColumn();
            FourthColumn fourth = new FourthColumn();

            class FirstColumn {
                SimpleDraweeView avatar;
                TextView nickname; // 用户昵称
            }

            class SecondColumn {
                SimpleDraweeView avatar;
                TextView nickname; // 用户昵称
            }

            class ThirdColumn {
                SimpleDraweeView avatar;
                TextView nickname; // 用户昵称
            }

            class FourthColumn {
                SimpleDraweeView avatar;
                TextView nickname; // 用户昵称
            }
        }
    }
}
