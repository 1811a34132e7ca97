/*
 * Shows a list of blacklisted users fetched from the server and lets the user unblock them.
 * onCreate sets up the title bar, a list with pull refresh and load more turned off, and an
 * adapter over an empty list, then loadBlackList requests the entries. Fetched lists reach the
 * adapter through handler message 1000, which swaps in the parsed list. Each row's unblock button
 * opens a confirm dialog; confirming calls unblockUser, and a successful reply is posted as
 * message 2000, which makes the handler fetch the whole list again.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.model.BlackUserInfo;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单管理
 */
public class ClassBlackListActivity extends BaseTitleActivity implements XListViewListener {

    /**
     * Set to this activity in onCreate before the list and adapter are built.
     */
    Context context;
    ExListView listView;
    BlackListAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; later loads replace the adapter's own reference
     * through setData, so this field keeps the initial empty list.
     */
    ArrayList<BlackUserInfo> blackUsers;

    @Override
    public void onRefresh() {

    }

    /**
     * 获取黑名单列表
     */
    private void loadBlackList() {
        // Any failure, including a non-zero code, shows the same no-network toast and leaves the
        // list as it was.
        UserApi.getBlacklist(context, ApiUrls.BLACKLIST, new HttpRequester.HttpCallback() {

            @Override
            public void onError(int statusCode, Exception e, String error) {
                LogUtils.logError("fail--" + error);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                LogUtils.logError("success--" + body);
                if (statusCode == 200) {
                    int code = JsonUtils.getInt(body, "code", -1);
                    // Only code 0 is parsed; a missing code reads as -1 and counts as failure.
                    if (code == 0) {
                        String data = JsonUtils.getString(body, "data", "");
                        // TypeToken keeps the generic element type that erasure would drop. Gson
                        // builds an ArrayList for a List target, which this assignment relies on.
                        ArrayList<BlackUserInfo> userInfos = new Gson().fromJson(data, new TypeToken<List<BlackUserInfo>>(){}.getType());
                        // The parsed list travels in message.obj as what 1000 to the handler,
                        // which passes it to the adapter.
                        Message message = Message.obtain();
                        message.what = 1000;
                        message.obj = userInfos;
                        handler.sendMessage(message);
                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    /**
     * 解除黑名单用户
     */
    private void unblockUser(int id) {
        // Sends the id picked in the confirm dialog; on code 0 a toast confirms and message 2000
        // starts a reload, otherwise the server msg is shown.
        UserApi.unblockUser(context, ApiUrls.UNBLOCK_USER, id, new HttpRequester.HttpCallback() {

            @Override
            public void onError(int statusCode, Exception e, String error) {
                LogUtils.logError("fail--" + error);
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                LogUtils.logError("success--" + body);
                if (statusCode == 200) {
                    int code = JsonUtils.getInt(body, "code", -1);
                    String msg = JsonUtils.getString(body, "msg", "");
                    if (code == 0) {
                        ToastUtils.showToast(context, getResources().getString(R.string.unblock_success));
                        // The row is not removed locally; it disappears only once the reload
                        // started by message 2000 returns the new list.
                        handler.sendEmptyMessage(2000);
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before initListView looks up the list.
        inflateContent(R.layout.activity_blacklist);
        context = ClassBlackListActivity.this;
        // Order matters: initListView must run before initAdapter, which attaches the adapter to
        // listView, and the adapter must exist before a loadBlackList result reaches the handler.
        initTitleBar();
        initListView();
        initAdapter();
        initExtras();
        loadBlackList();
    }

    private void initExtras() {

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter starts on an empty list, so getCount returns 0 until the first fetch
        // arrives.
        blackUsers = new ArrayList<BlackUserInfo>();
        adapter = new BlackListAdapter(context, blackUsers);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (ExListView) this.findViewById(R.id.activity_blacklist_list);
        // With both pull gestures off, list content only changes through loadBlackList calls.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * 设置标题
     */
    private void initTitleBar() {
        setTitleText(getResources().getString(R.string.blacklist));
        setRightViewVisible(false);
    }

    /**
     * Handles the two results posted by the network callbacks: 1000 carries a new list, 2000 means
     * an unblock succeeded; other what values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:{
                    // The unchecked cast relies on loadBlackList putting an ArrayList of
                    // BlackUserInfo in obj for what 1000.
                    adapter.setData((ArrayList<BlackUserInfo>) msg.obj);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                break;

                case 2000:{
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Reloads from the server so the unblocked user drops out of the list.
                    loadBlackList();
                }
                break;
            }
        }
    };

    @Override
    public void onLoadMore() {

    }

    /**
     * 黑名单列表适配器
     */
    class BlackListAdapter extends BaseAdapter{

        /**
         * The context rows are inflated from; initAdapter passes the activity.
         */
        private Context context;
        /**
         * The list that getCount, getItem and getView read; setData replaces it as a whole.
         */
        private ArrayList<BlackUserInfo> blackUsers;

        public BlackListAdapter(Context context, ArrayList<BlackUserInfo> blackUsers) {
            this.context = context;
            this.blackUsers = blackUsers;
            notifyDataSetChanged();
        }

        /**
         * Swaps in the new list reference rather than copying items, then notifies the list view
         * to redraw.
         */
        public void setData(ArrayList<BlackUserInfo> blackUsers){
            this.blackUsers = blackUsers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return blackUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return blackUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BlackListViewHolder holder;
            // A recycled row keeps its holder in the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.item_black_userinfo, null);
                holder = new BlackListViewHolder();
                holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.item_black_userinfo_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_black_userinfo_name);
                holder.descText = (TextView) convertView.findViewById(R.id.item_black_userinfo_description);
                holder.unblockButton = (Button) convertView.findViewById(R.id.item_black_userinfo_btn);
                convertView.setTag(holder);
            }else{
                holder = (BlackListViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call because a recycled row still shows the previous
            // item's avatar, name and introduction.
            Uri imgUri = Uri.parse(blackUsers.get(position).getAvatar());
            holder.avatarImage.setImageURI(imgUri);
            holder.nameText.setText(blackUsers.get(position).getNickname());
            holder.descText.setText(blackUsers.get(position).getIntroduction());
            // The listener is replaced on each bind so a recycled button refers to this row's
            // position, not the old one.
            holder.unblockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.createConfirmDialog(context, getResources().getString(R.string.tips),
                            getResources().getString(R.string.unblock_tips), false,
                            getResources().getString(R.string.ok),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is read at confirm time from the adapter's current
                                    // list at the captured position.
                                    unblockUser(blackUsers.get(position).getId());
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                // Cancelling sends no request and leaves the user on the
                                // blacklist.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so rebinding skips repeated lookups.
         */
        class BlackListViewHolder {
            SimpleDraweeView avatarImage;
            TextView nameText;
            TextView descText;
            Button unblockButton;
        }
    }
}
