/*
 * Shows the signed-in user's earnings per lecture as a read-only list. When the view exists, it
 * builds the list with a spacer header and an adapter bound to one shared row list. It then
 * requests the earnings for the user id read from UserInfoDao. The request callback parses the
 * reply with Gson and posts the rows to a Handler as message 1000, which replaces the shared list
 * and notifies the adapter. Pull refresh and load more are turned off, so this first request is
 * the only load, and tapping a row opens the detail activity with that row's item.
 */
package com.jalvilio.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.jalvilio.activity.LectureProfitsDetailDialogActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DensityUtil;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.LectureProfitsItem;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲座收益列表
 */
public class LectureProfitsFragment extends Fragment implements XListViewListener {
    /**
     * Set in onCreateView and read by initView, which relies on onCreateView having run before
     * onViewCreated.
     */
    private View rootView;
    private Context context;
    private ExListView listView;
    /**
     * The one list the adapter holds by reference; the handler clears and refills it in place, so
     * no new list or adapter is ever needed.
     */
    private List<LectureProfitsItem> items;
    private LectureProfitsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_withdraw_lecture_profits, container, false);
        context = getContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before the request because the reply's handler writes to items and
        // adapter, which only initView creates.
        super.onViewCreated(view, savedInstanceState);
        //初始化视图
        initView();
        //获取讲座收益列表
        loadLectureProfits(new UserInfoDao(context).queryUser().getId());
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment; the network callback posts here so the list is changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    // Message 1000 always replaces: the old rows are dropped even when the reply
                    // is empty or null, leaving an empty list.
                    items.clear();
                    // A null list, which Gson returns for empty input, is skipped so addAll is
                    // never given null.
                    if (msg.obj != null && ((List<LectureProfitsItem>) msg.obj).size() > 0) {
                        items.addAll((List<LectureProfitsItem>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取讲座收益列表
     *
     * @param userId
     */
    private void loadLectureProfits(int userId) {
        // Only HTTP 200 with code 0 reaches the handler. A different code shows the reply's msg,
        // while a transport error or another HTTP status shows the not_net text; nothing is
        // retried and the list keeps its rows.
        UserApi.listLectureProfits(context, ApiUrls.LECTURE_PROFITS_URL, userId, new HttpRequester.HttpCallback() {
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
                            // The rows sit at content.data.lectures_list; each level is taken out
                            // as a JSON string and read again.
                            String data = JsonUtils.getString(content, "data", "");
                            String lecturesJson = JsonUtils.getString(data, "lectures_list", "");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the element type
                            // List<LectureProfitsItem>, which erasure would otherwise lose, so
                            // Gson builds items of that class.
                            List<LectureProfitsItem> infoList = gson.fromJson(lecturesJson, new TypeToken<List<LectureProfitsItem>>() {
                            }.getType());
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = infoList;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // A parse failure only prints the trace; no message is posted, so the
                            // list stays as it was.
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
     * 初始化视图
     */
    private void initView() {
        items = new ArrayList<LectureProfitsItem>();
        listView = (ExListView) rootView.findViewById(R.id.fragment_withdraw_lecture_profits_list);
        //设置头布局，底色 20为增加的高度
        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.default_bg));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20.0F));
        view.setLayoutParams(params);
        // The 20dp spacer is a plain View added as a list header, so it scrolls with the rows and
        // is not counted in the adapter's positions.
        listView.addHeaderView(view);

        // The adapter gets the same items instance that the handler refills, which is why items is
        // created first.
        adapter = new LectureProfitsAdapter(context, items);
        listView.setAdapter(adapter);
        //设置是否可以加载
        listView.setPullLoadEnable(false);
        //设置是否刷新
        listView.setPullRefreshEnable(false);
        //监听滑动事件
        listView.setXListViewListener(this);
    }

    /**
     * Does nothing; initView turns pull refresh off for this list.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Does nothing; initView turns load more off too.
     */
    @Override
    public void onLoadMore() {


    }

    /**
     * Inner class, so getView can use the fragment's getResources and startActivity; it reads rows
     * by position from the shared list.
     */
    class LectureProfitsAdapter extends BaseAdapter {
        Context context;
        List<LectureProfitsItem> items;

        public LectureProfitsAdapter(Context context, List<LectureProfitsItem> items) {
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
            // The position doubles as the id; rows carry no stable ids.
            return position;
        }

        /**
         * Reuses the red-packet record row layout: the fee field shows the total earnings, the
         * from field the lecture name, and the time field is made invisible.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LectureProfitsViewHolder holder = null;
            // Only a fresh row is inflated and looked up; a recycled row already holds its
            // ViewHolder in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_redpacket_record, null);
                holder = new LectureProfitsViewHolder();
                holder.feeText = (TextView) convertView.findViewById(R.id.item_redpacket_record_fee);
                holder.fromText = (TextView) convertView.findViewById(R.id.item_redpacket_record_from);
                holder.timeText = (TextView) convertView.findViewById(R.id.item_redpacket_record_time);
                convertView.setTag(holder);
            } else {
                holder = (LectureProfitsViewHolder) convertView.getTag();
            }
            // getSum is divided by 100 and shown with two decimals before filling the
            // total_profits format; for example a sum of 12345 gives "123.45" and 5 gives "0.05".
            String totalProfits = String.format("%.2f", items.get(position).getSum() / 100d);
            holder.feeText.setText(String.format(getResources().getString(R.string.total_profits), totalProfits));
            holder.fromText.setText(items.get(position).getLec_name());
            //设置隐藏
            holder.timeText.setVisibility(View.INVISIBLE);
            //设置整条的点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转页面
                    Intent intent = new Intent(context, LectureProfitsDetailDialogActivity.class);
                    // The click listener is set again on each bind and captures this bind's
                    // position, so a recycled row opens its current item; the whole item object
                    // goes into the intent under the key data.
                    intent.putExtra("data", items.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class LectureProfitsViewHolder {
            TextView feeText;
            TextView fromText;
            TextView timeText;
        }
    }
}
