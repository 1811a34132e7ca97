/*
 * Shows the account's transaction records as a paged list with pull to refresh and load more. The
 * first load and every refresh request page 1, and load more requests currentPage. Each reply that
 * reaches the Handler is either 1000, which replaces the rows and resets currentPage to 2, or
 * 2000, which appends and advances currentPage only when rows came. Both messages stop the list's
 * refresh and load-more indicators. The adapter shares the fragment's row list and formats the
 * amount, description and trimmed time into each row.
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
import com.jalvilio.model.ProfitsRecordInfo;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益记录
 */
public class ProfitsRecordFragment extends Fragment implements XListViewListener {
    private View rootView;
    private Context context;
    private ExListView listView;
    /**
     * Shared with the adapter; the handler changes it in place and then notifies the adapter.
     */
    private List<ProfitsRecordInfo> items;
    private ProfitsRecordAdapter adapter;
    /**
     * This is the page the next load more requests. It stays 1 until a first-page reply sets it
     * to 2, and it only grows when a later page brings rows.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_withdraw_profits_list, container, false);
        context = getContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must come first because the page-1 reply writes to items, adapter and listView.
        super.onViewCreated(view, savedInstanceState);
        //初始化视图
        initView();
        //获取收益记录
        loadRecords(1);
    }

    /**
     * Runs on the looper of the thread that creates the fragment, so rows posted from the request
     * callback change the list there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    // Replace path: after a refresh returning 10 rows, items holds exactly those
                    // 10 and the next load more requests page 2.
                    items.clear();
                    if (msg.obj != null && ((List<ProfitsRecordInfo>) msg.obj).size() > 0) {
                        items.addAll((List<ProfitsRecordInfo>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    // Both indicators are stopped because the handler does not know whether a
                    // refresh or a load more started the request.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Set, not incremented, so refreshing after several pages restarts paging from
                    // page 2.
                    currentPage = 2;
                    break;
                case 2000:
                    // Append path: with currentPage 2, a reply of 10 rows makes it 3; an empty
                    // 2000 from a failure or the end of the data leaves it at 2, so the next load
                    // more asks for page 2 again.
                    if (msg.obj != null && ((List<ProfitsRecordInfo>) msg.obj).size() > 0) {
                        items.addAll((List<ProfitsRecordInfo>) msg.obj);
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
     * 获取收益记录
     *
     * @param page
     */
    private void loadRecords(final int page) {
        // A page 1 reply is posted as 1000 (replace); any other page is posted as 2000 (append).
        // Only HTTP 200 with code 0 brings rows to the handler. Other codes show msg instead. A
        // failed load posts an empty 2000, which only ends the indicators.
        UserApi.listTransactionRecords(context, ApiUrls.TRANSACTION_RECORDS_URL, page, new HttpRequester.HttpCallback() {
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
                            // Rows are read from content.data.transaction_records.
                            String recordsJson = JsonUtils.getString(data, "transaction_records", "");
                            Gson gson = new Gson();
                            // TypeToken keeps the generic element type so Gson builds
                            // ProfitsRecordInfo objects.
                            List<ProfitsRecordInfo> infoList = gson.fromJson(recordsJson, new TypeToken<List<ProfitsRecordInfo>>() {
                            }.getType());
                            Message message = Message.obtain();
                            // The argument, not currentPage, picks the message: a load more made
                            // while currentPage is still 1 requests page 1 and so replaces the
                            // list.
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
        items = new ArrayList<ProfitsRecordInfo>();
        listView = (ExListView) rootView.findViewById(R.id.fragment_withdraw_profits_list);
        //设置头布局，底色 20为增加的高度
        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.default_bg));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20.0F));
        view.setLayoutParams(params);
        // The 20dp spacer header scrolls with the rows and lies outside the adapter's positions.
        listView.addHeaderView(view);

        // The adapter receives the same items instance the handler edits, so items is created
        // before it.
        adapter = new ProfitsRecordAdapter(context, items);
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
        // A refresh always goes back to page 1, and its 1000 reply replaces the rows.
        loadRecords(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that brought rows.
        loadRecords(currentPage);

    }

    class ProfitsRecordAdapter extends BaseAdapter {
        Context context;
        List<ProfitsRecordInfo> items;

        public ProfitsRecordAdapter(Context context, List<ProfitsRecordInfo> items) {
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
            ProfitsRecordViewHolder holder = null;
            // A recycled row already holds its ViewHolder in its tag, so only fresh rows are
            // inflated and searched.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_redpacket_record, null);
                holder = new ProfitsRecordViewHolder();
                holder.feeText = (TextView) convertView.findViewById(R.id.item_redpacket_record_fee);
                holder.fromText = (TextView) convertView.findViewById(R.id.item_redpacket_record_from);
                holder.timeText = (TextView) convertView.findViewById(R.id.item_redpacket_record_time);
                convertView.setTag(holder);
            } else {
                holder = (ProfitsRecordViewHolder) convertView.getTag();
            }

            // getChange is divided by 100 and shown with two decimals, then the yuan text is
            // appended; for example 250 gives "2.50" and -1200 gives "-12.00".
            String charge = String.format("%.2f", items.get(position).getChange() / 100d);
            holder.feeText.setText(charge + getResources().getString(R.string.yuan));

            //截取时间
            String time = items.get(position).getCreate_time();
            // Only a 23-character value is trimmed: the character at index 10 becomes a space and
            // everything from index 16 on is dropped, leaving the date plus hours and minutes; any
            // other length is shown unchanged.
            if (time.length() == 23) {
                time = time.substring(0, 10) + " " + time.substring(11, 16);
            }
            holder.timeText.setText(time);
            // The from field carries the record's description.
            holder.fromText.setText(items.get(position).getDescription());

            return convertView;
        }

        class ProfitsRecordViewHolder {
            TextView feeText;
            TextView fromText;
            TextView timeText;
        }
    }
}
