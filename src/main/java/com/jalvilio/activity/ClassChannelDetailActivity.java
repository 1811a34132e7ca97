/*
 * Shows one course channel: a header with cover, name and description, followed by the channel's
 * lectures. onCreate requires a channel_id extra, builds the list with the header and an adapter
 * over a shared lecture list, then fetchChannelDetail requests the channel. A successful reply is
 * parsed into ChannelDetailInfo and posted as message 1000; the handler refills the shared list
 * and fills the header. A long description is folded to two lines, and the expand button toggles
 * between the folded and full height. Tapping a lecture opens ClassDetailActivity with that
 * lecture's id.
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
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ChannelDetailInfo;
import com.jalvilio.model.LectureListItemInfo;
import com.jalvilio.widget.ExListView.ExListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程频道详情页
 */
public class ClassChannelDetailActivity extends BaseTitleActivity {

    private Context context;
    /**
     * Read from the channel_id extra in onCreate and sent as a string to the channel API.
     */
    private int channelId;
    private ExListView listView;
    private SimpleDraweeView coverImage;
    private TextView lectureNameText;
    private TextView descText;
    private TextView expandButton;
    private LectureAdapter adapter;
    /**
     * Shared with the adapter by reference: showChannelDetail clears and refills this same list,
     * so notifyDataSetChanged is enough to update the rows.
     */
    private List<LectureListItemInfo> lectures;

    private void initViews() {
        lectures = new ArrayList<LectureListItemInfo>();
        listView = (ExListView) this.findViewById(R.id.activity_class_channel_detail_list);

        // The header holds the cover, name, description and expand button and scrolls with the
        // lectures.
        View headerView = View.inflate(context, R.layout.view_class_channel_detail_header, null);
        coverImage = (SimpleDraweeView) headerView.findViewById(R.id.view_class_channel_header_img);
        lectureNameText = (TextView) headerView.findViewById(R.id.view_class_channel_lecture_name);
        descText = (TextView) headerView.findViewById(R.id.view_class_channel_desc);
        expandButton = (TextView) headerView.findViewById(R.id.view_class_channel_desc_more);

        listView.addHeaderView(headerView);
        // Adapter positions do not count the header, and each row sets its own click listener, so
        // the header never shifts which lecture a row opens.
        adapter = new LectureAdapter(context, lectures);
        listView.setAdapter(adapter);
        // Both pull gestures are off; the channel is loaded once from onCreate.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    /**
     * 在得到desc实际的行数之后再决定隐藏与否
     */
    private void setupDescExpand(final TextView textView) {
        // Measuring has to wait for layout, since the view's width is not known before it.
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the check runs once per call instead of on every later layout
                // pass.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                textView.getHeight();
                double width = textView.getWidth();
                String text = textView.getText().toString();
                // Compares the text's single-line pixel width with twice the view width as an
                // estimate of needing more than two lines; in a 300 px wide view, text measuring
                // 650 px or exactly 600 px is folded with the expand button shown, while 590 px is
                // not.
                if(textView.getPaint().measureText(text) >= (2 * width)){
                    expandButton.setText(getResources().getString(R.string.text_expand));
                    expandButton.setVisibility(View.VISIBLE);
                    // The folded state must match the button text, because onClick reads that text
                    // to decide which way to toggle.
                    descText.setLines(2);
                }else{
                    expandButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refills the shared lecture list in place, then updates the header and title from the reply.
     */
    private void showChannelDetail(ChannelDetailInfo detailInfo) {
        lectures.clear();
        lectures.addAll(detailInfo.getLectures());
        adapter.notifyDataSetChanged();

        Uri imgUri = Uri.parse(detailInfo.getCover_url());
        coverImage.setImageURI(imgUri);
        lectureNameText.setText(detailInfo.getName());
        descText.setText(detailInfo.getDescription());
        setTitleText(detailInfo.getName());
        // Called after setText so the next layout measures the new description.
        setupDescExpand(descText);
    }

    private void setupTitleBar() {
        setRightViewVisible(false);
    }

    /**
     * 格式化人气显示
     */
    private String formatPopularity(int popular) {
        // Values below 10000 print as they are; larger ones are shown in units of ten thousand,
        // rounded half up to two decimals, followed by the ten_thousand string and a plus sign.
        // For example 9999 gives 9999, 12345 gives 1.23, and 15000 gives 1.50 because setScale
        // pads to two places.
        double temp;
        String result;

        if(popular < 10000){
            result = "" + popular;
        }else{
            // Dividing by 10000.0 keeps the fraction that integer division would drop.
            temp = popular / 10000.0;
            BigDecimal bigDecimal = BigDecimal.valueOf(temp);
            result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + getResources().getString(R.string.ten_thousand) + "+";
        }
        return result;
    }

    /**
     * 获取频道详情
     */
    private void fetchChannelDetail() {
        LectureApi.listChannelLectures(context, ApiUrls.CHANNEL_DETAIL, channelId + "", new HttpRequester.HttpCallback() {

            @Override
            public void onError(int statusCode, Exception e, String error) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                LogUtils.logError("success--" + body);
                // An empty body counts the same as a bad status and shows the no-network toast.
                if (200 == statusCode && !TextUtils.isEmpty(body)) {
                    int code = JsonUtils.getInt(body, "code", -1);
                    String msg = JsonUtils.getString(body, "msg", "");
                    if(code == 0){
                        // A parse failure is only printed; no toast appears and the list keeps its
                        // previous content.
                        try {
                            String data = JsonUtils.getString(body, "data", "");
                            ChannelDetailInfo detailInfo = new Gson().fromJson(data, ChannelDetailInfo.class);
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = detailInfo;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }
        });
    }

    /**
     * Applies the parsed channel on message 1000; other what values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    // The cast relies on fetchChannelDetail putting a ChannelDetailInfo in obj for
                    // what 1000.
                    ChannelDetailInfo detailInfo = (ChannelDetailInfo) msg.obj;
                    showChannelDetail(detailInfo);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * 拉取频道数据
     */
    private void refreshData() {
        fetchChannelDetail();
    }

    /**
     * The expand button's text holds the state: while it reads text_expand the description is
     * folded, otherwise it is open.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_class_channel_desc_more: {
                String text = expandButton.getText().toString();
                // 2 is the folded line count and stays in effect when collapsing.
                int lines = 2;
                if(getResources().getString(R.string.text_expand).equals(text)){
                    expandButton.setText(getResources().getString(R.string.text_up));
                    // Lifting the line limit lets the text use all its lines; lines then takes
                    // that count so the height below covers them all.
                    descText.setLines(Integer.MAX_VALUE);
                    lines = descText.getLineCount();
                }else{
                    expandButton.setText(getResources().getString(R.string.text_expand));
                    descText.setLines(2);
                }
                LogUtils.logError("count:" + descText.getLineCount());
                LogUtils.logError("count:" + descText.getLineHeight());
                // getLineTop(lines) is the top of line index lines, which equals the total height
                // of the first lines lines; for 2 it is the top of the third line. setHeight then
                // fixes the view to exactly that height.
                int height = descText.getLayout().getLineTop(lines);
                descText.setHeight(height);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 课程列表适配器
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LectureViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so lookups run only for newly
            // inflated rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_class_liveroom_lecture, null);

                holder = new LectureViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.item_class_liveroom_lecture_name);
                holder.popularityText = (TextView) convertView.findViewById(R.id.item_class_liveroom_lecture_popular);
                holder.startTimeText = (TextView) convertView.findViewById(R.id.item_class_liveroom_lecture_starttime);
                holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.item_class_liveroom_lecture_cover);
                convertView.setTag(holder);
            } else {
                holder = (LectureViewHolder) convertView.getTag();
            }

            // 绑定条目数据
            holder.startTimeText.setText(lectures.get(position).getStart_time());
            // Shows the formatted count followed by the popularity label; 15000 becomes 1.50, the
            // ten-thousand unit and a plus sign, then the label.
            holder.popularityText.setText(formatPopularity(lectures.get(position).getPopular()) + getResources().getString(R.string.popularity));
            holder.nameText.setText(lectures.get(position).getName());
            Uri imgUri = Uri.parse(lectures.get(position).getCover_url());
            holder.coverImage.setImageURI(imgUri);

            // The listener is replaced on every bind so a recycled row opens the lecture now at
            // this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    // ClassDetailActivity receives the lecture id under data_id.
                    intent.putExtra("data_id", lectures.get(position).getLecture_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class LectureViewHolder {
            SimpleDraweeView coverImage;
            TextView nameText;
            TextView popularityText;
            TextView startTimeText;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_channel);

        // Without channel_id there is nothing to load; returning right after finish skips all view
        // setup and the request.
        if (!getIntent().hasExtra("channel_id")) {
            finish();
            return;
        }
        // getInt falls back to -1 when the extra holds no int value.
        channelId = getIntent().getExtras().getInt("channel_id", -1);
        // context is set before initViews, which inflates the header and builds the adapter with
        // it.
        context = this;
        setupTitleBar();
        initViews();
        // initViews must run first, since the reply fills the adapter and header views it creates.
        refreshData();
    }
}
