/*
 * Lists the lectures the user has listened to, one page at a time, in an ExListView with
 * pull-to-refresh and load-more. onCreate, onRefresh and onLoadMore all call loadRecords with a
 * page number. Its callback turns each reply into a message for the handler. Only the handler
 * edits the shared lectures list, notifies the adapter and moves the page counter. Every reply,
 * good or bad, ends with the handler stopping both indicators. Tapping a row opens
 * ClassDetailActivity with that lecture's lecid.
 */
package com.jalvilio.activity;

import android.content.Context;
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.HomeLectureInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收听记录：用户听过的课程，按页加载，点击进入课程详情。
 */
public class MyListenRecordsActivity extends BaseTitleActivity implements XListViewListener {

    private Context context;
    private ExListView listView;
    /**
     * The adapter holds this same list object, so the handler changes it in place and never
     * replaces it.
     */
    private List<HomeLectureInfo> lectures;
    private LectureAdapter adapter;
    /**
     * 下一次加载更多要请求的页码
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_my_listen_records);
        context = this;
        setTitleText(getResources().getString(R.string.my_center_listen_records));
        setRightViewVisible(false);

        lectures = new ArrayList<HomeLectureInfo>();
        listView = (ExListView) findViewById(R.id.activity_my_listen_records_list);
        adapter = new LectureAdapter(context, lectures);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The first load asks for page 1, the same as a pull refresh.
        loadRecords(1);
    }

    @Override
    public void onRefresh() {
        loadRecords(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the current page value, which the handler moves forward only after a non-empty
        // later page.
        loadRecords(page);
    }

    /**
     * targetPage is final because the callback reads it to tell a first page from a later one.
     */
    private void loadRecords(final int targetPage) {
        LectureApi.listListenRecords(context, ApiUrls.LISTEN_RECORDS, targetPage, new HttpRequester.HttpCallback() {

            @Override
            public void onError(int what, Exception error, String errorCode) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onSuccess(int what, String result) {
                LogUtils.logError("success--" + result);
                if (200 == what && !TextUtils.isEmpty(result)) {
                    int code = JsonUtils.getInt(result, "code", -1);
                    String msg = JsonUtils.getString(result, "msg", "");
                    if (code == 0) {
                        try {
                            String data = JsonUtils.getString(result, "data", "");
                            // The TypeToken carries the generic List type, so Gson builds
                            // HomeLectureInfo items instead of plain maps.
                            List<HomeLectureInfo> list = new Gson().fromJson(data,
                                    new TypeToken<List<HomeLectureInfo>>() {}.getType());
                            Message message = Message.obtain();
                            // 第1页替换列表，其余页追加
                            message.what = targetPage == 1 ? 1000 : 1001;
                            message.obj = list;
                            handler.sendMessage(message);
                            // The return skips the 1002 message below, because the 1000 or 1001
                            // handling already stops the indicators.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
                // Reached on a non-zero code, a non-200 or empty reply, or a parse failure. The
                // list and the page counter stay as they were.
                handler.sendEmptyMessage(1002);
            }
        });
    }

    // 1000: 第一页，1001: 下一页，1002: 只停止刷新
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    lectures.clear();
                    lectures.addAll((List<HomeLectureInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // After page 1 the next load-more must ask for page 2. Example: a refresh sets
                    // page to 2; a load-more of page 2 with rows moves it to 3; an empty page 3
                    // leaves it at 3, so the next load-more asks for page 3 again.
                    page = 2;
                    break;
                case 1001:
                    // An empty later page adds nothing and keeps page unchanged.
                    if (((List<HomeLectureInfo>) msg.obj).size() > 0) {
                        lectures.addAll((List<HomeLectureInfo>) msg.obj);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                    break;
            }
            // Runs for every message, including 1002, so both indicators stop whatever the
            // outcome.
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    };

    /**
     * Reads the activity's lectures list through its own field, so it sees every change the
     * handler makes.
     */
    class LectureAdapter extends BaseAdapter {
        Context context;
        List<HomeLectureInfo> lectures;

        public LectureAdapter(Context context, List<HomeLectureInfo> lectures) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_my_listen_record, null);
                holder = new ViewHolder();
                holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.item_my_listen_record_cover);
                holder.name = (TextView) convertView.findViewById(R.id.item_my_listen_record_name);
                holder.info = (TextView) convertView.findViewById(R.id.item_my_listen_record_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HomeLectureInfo lecture = lectures.get(position);
            holder.cover.setImageURI(Uri.parse(lecture.getCover()));
            holder.name.setText(lecture.getName());
            // The info line is the lecturer's nickname, two spaces, then the start time exactly as
            // given.
            holder.info.setText(lecture.getAccount().getNickname() + "  " + lecture.getStart_time());
            // A new listener is set on every bind. A reused row therefore opens the lecture at its
            // current position, read from the list at tap time.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    intent.putExtra("data_id", lectures.get(position).getLecid());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView cover;
            TextView name;
            TextView info;
        }
    }
}
