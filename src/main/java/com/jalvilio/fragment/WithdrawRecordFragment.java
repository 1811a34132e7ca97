/*
 * Shows the user's withdrawal records as a paged list with pull to refresh and load more. The
 * first load and every refresh request page 1, load more requests currentPage, and the request
 * callback posts Gson-parsed rows to a Handler. Message 1000 replaces the rows and resets
 * currentPage to 2. Message 2000 appends and advances currentPage only when rows came, and both
 * messages stop the list's refresh and load-more indicators. Each row shows the amount with a
 * translated status, a trimmed creation time and the record's info text.
 */
package com.jalvilio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.util.DensityUtil;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.WithdrawRecordInfo;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录（提现详情）
 */
public class WithdrawRecordFragment extends Fragment implements XListViewListener {
    private View rootView;
    private Context context;
    private ExListView listView;
    /**
     * Shared with the adapter and edited in place by the handler.
     */
    private List<WithdrawRecordInfo> items;
    private WithdrawRecordAdapter adapter;
    /**
     * This is the page the next load more requests. It stays 1 until a first-page reply sets it
     * to 2, and it only grows when a later page brings rows.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_withdraw_withdraw_records, container, false);
        context = getContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before the first request, whose reply writes to items, adapter and
        // listView.
        super.onViewCreated(view, savedInstanceState);
        //初始化视图
        initView();
        //获取提现记录
        loadWithdrawRecords(1);
    }

    /**
     * Runs on the looper of the thread that creates the fragment, so rows from the request
     * callback change the list there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    // Replace path: the rows from a page-1 reply, or none when the reply is empty
                    // or null, become the whole list.
                    items.clear();
                    if (msg.obj != null && ((List<WithdrawRecordInfo>) msg.obj).size() > 0) {
                        items.addAll((List<WithdrawRecordInfo>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    // Both indicators are stopped since the handler cannot tell whether a refresh
                    // or a load more started the request.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Reset to 2 so a refresh after several pages restarts paging.
                    currentPage = 2;
                    break;
                case 2000:
                    // Append path: with currentPage 3, a reply of 10 rows makes it 4; an empty
                    // 2000 from a failure leaves it at 3, so the next load more repeats page 3.
                    if (msg.obj != null && ((List<WithdrawRecordInfo>) msg.obj).size() > 0) {
                        items.addAll((List<WithdrawRecordInfo>) msg.obj);
                        currentPage = currentPage + 1;
                    }
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                default:
                    break;
            }
        }
    };


    /**
     * 获取提现记录
     *
     * @param page
     */
    private void loadWithdrawRecords(final int page) {
        // A page 1 reply is posted as 1000 (replace); any other page is posted as 2000 (append).
        // Only HTTP 200 with code 0 brings rows to the handler. A failed load posts an
        // empty 2000, which only ends the indicators.
        UserApi.listWithdrawRecords(context, ApiUrls.WITHDRAW_RECORDS_URL, page, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int statusCode, Exception e, String content) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                handler.sendEmptyMessage(2000);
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
                            // Rows are read from content.data.withdraws.
                            String withdrawsJson = JsonUtils.getString(data, "withdraws", "");
                            Gson gson = new Gson();
                            List<WithdrawRecordInfo> infoList = gson.fromJson(withdrawsJson, new TypeToken<List<WithdrawRecordInfo>>() {
                            }.getType());
                            Message message = Message.obtain();
                            // The page argument picks replace or append, so a load more made while
                            // currentPage is still 1 replaces the list.
                            if (page == 1) {
                                message.what = 1000;
                            } else {
                                message.what = 2000;
                            }
                            message.obj = infoList;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // A parse failure posts no message, so items and currentPage stay
                            // unchanged.
                            e.printStackTrace();

                        }
                    } else {
                        // A non-zero code shows the reply's msg and then posts the empty 2000.
                        ToastUtils.showToast(context, msg);
                        handler.sendEmptyMessage(2000);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    handler.sendEmptyMessage(2000);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        items = new ArrayList<WithdrawRecordInfo>();
        listView = (ExListView) rootView.findViewById(R.id.fragment_withdraw_withdraw_records_list);
        //设置头布局，底色 20为增加的高度
        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.default_bg));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20.0F));
        view.setLayoutParams(params);
        // The 20dp spacer header scrolls with the rows and lies outside the adapter's positions.
        listView.addHeaderView(view);

        // The adapter holds the same items instance the handler edits, so items is created first.
        adapter = new WithdrawRecordAdapter(context, items);
        listView.setAdapter(adapter);
        //设置是否可以加载
        listView.setPullLoadEnable(true);
        //设置是否刷新
        listView.setPullRefreshEnable(true);
        //监听滑动事件
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh always requests page 1, whose 1000 reply replaces the rows.
        loadWithdrawRecords(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that brought rows.
        loadWithdrawRecords(currentPage);

    }

    class WithdrawRecordAdapter extends BaseAdapter {
        Context context;
        List<WithdrawRecordInfo> items;

        public WithdrawRecordAdapter(Context context, List<WithdrawRecordInfo> items) {
            this.context = context;
            this.items = items;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WithdrawRecordViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_redpacket_record, null);
                holder = new WithdrawRecordViewHolder();
                // The shared row layout is mapped differently here: its fee view shows the time
                // and its time view shows the info text.
                holder.timeText = (TextView) convertView.findViewById(R.id.item_redpacket_record_fee);
                holder.fromText = (TextView) convertView.findViewById(R.id.item_redpacket_record_from);
                holder.infoText = (TextView) convertView.findViewById(R.id.item_redpacket_record_time);
                convertView.setTag(holder);
            } else {
                holder = (WithdrawRecordViewHolder) convertView.getTag();
            }

            String status = items.get(position).getStatus();
            // The four known status values are replaced by localized strings; any other value is
            // shown as received.
            if ("success".equals(status)) {
                status = getResources().getString(R.string.success);
            } else if ("fail".equals(status)) {
                status = getResources().getString(R.string.fail);
            } else if ("reviewing".equals(status)) {
                status = getResources().getString(R.string.reviewing);
            } else if ("rejected".equals(status)) {
                status = getResources().getString(R.string.rejected);
            }

            // getFee is divided by 100 and shown with two decimals inside the withdraw_status
            // format, then the status follows in parentheses; for example a fee of 10000 under
            // review shows "100.00" followed by the reviewing text in parentheses.
            String charge = String.format("%.2f", items.get(position).getFee() / 100d);
            holder.fromText.setText(String.format(getResources().getString(R.string.withdraw_status), charge) + "(" + status + ")");
            String time = items.get(position).getCreate_time();
            // Only a 23-character value is trimmed: index 10 becomes a space and everything from
            // index 16 on is dropped, leaving the date plus hours and minutes; other lengths are
            // shown unchanged.
            if (time.length() == 23) {
                time = time.substring(0, 10) + " " + time.substring(11, 16);
            }
            holder.timeText.setText(time);
            holder.infoText.setText(items.get(position).getInfo());
            // The dark red colour is set on every bind, so all recycled rows show it.
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.dark_red));
            return convertView;
        }

        /**
         * The field names follow the mapping set in getView, not the ids of the views they point
         * to.
         */
        class WithdrawRecordViewHolder {
            TextView timeText;
            TextView fromText;
            TextView infoText;
        }
    }
}
