/*
 * Shows a lecture's share ranking: a header with the current user's own entry above a list of
 * ranked users. onCreate reads the int data_id extra as the lecture id, builds the list and its
 * header, wires the header click and calls loadRankList. The network callback parses my_info and
 * ranklist with Gson and posts the list to the handler, which swaps it into RankAdapter and fills
 * the header from myInfo. highlightDigits colors the first run of digits in each desc before
 * Html.fromHtml renders it. Tapping an entry or the header opens ShareMembersListDialogActivity
 * for that account.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.ShareRankInfo;
import com.jalvilio.widget.ExListView.ExListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲座分享排行
 */
public class ClassShareRankActivity extends BaseTitleActivity {


    /**
     * Stays -1 until onCreate reads data_id; sent as a string to the API and to the member list.
     */
    private int lectureId = -1;
    private ExListView listView;
    /**
     * Starts as an empty list so the adapter can be built before data arrives; replaced by the
     * parsed list on success.
     */
    private List<ShareRankInfo> rankList;
    private RankAdapter adapter;

    private RelativeLayout myInfoLayout;
    private SimpleDraweeView myHeadImg;
    private TextView nicknameText;
    private TextView descText;
    /**
     * Assigned in the callback before the message is sent, so the handler sees the parsed value
     * when it calls showMyInfo.
     */
    private ShareRankInfo myInfo;

    /**
     * A message with what 1000 carries the parsed rank list in obj; the handler applies both that
     * list and myInfo on the activity's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:

                    //显示所有


                    adapter.setData((List<ShareRankInfo>) msg.obj);
                    // setData only swaps the list reference, so this notify is what redraws the
                    // rows.
                    adapter.notifyDataSetChanged();


                    //显示自己
                    showMyInfo(myInfo);


                    break;

            }
        }
    };


    private void initViews() {
        setTitleText(getResources().getString(R.string.popularity_list));
    }

    /**
     * Fills the header views, which initListView binds, so this must run after it.
     */
    private void showMyInfo(ShareRankInfo myInfo) {
        //显示头像
        Uri uri = Uri.parse(myInfo.getHeadimgurl());
        myHeadImg.setImageURI(uri);

        //显示名字
        nicknameText.setText(myInfo.getNickname());

        //显示desc
        descText.setText(Html.fromHtml(highlightDigits(myInfo.getDesc())));
    }

    //获取分享列表
    private void loadRankList() {


        LectureApi.getShareRank(context, ApiUrls.SHARE_RANK_URL, "" + lectureId, new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                LogUtils.logError("success--" + body);


                if (200 == statusCode && !TextUtils.isEmpty(body)) {
                    int code = JsonUtils.getInt(body, "code", -1);
                    String msg = JsonUtils.getString(body, "msg", "");

                    if (code == 0) {
                        // A parse failure here is caught and only logged, so no message is sent
                        // and the list and header keep their earlier contents.
                        try {
                            String data = JsonUtils.getString(body, "data", "");

                            //我的info
                            String myInfoStr = JsonUtils.getString(data, "my_info", "");
                            //排行列表
                            String userStr = JsonUtils.getString(data, "ranklist", "");


                            Gson gson = new Gson();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // ShareRankInfo objects rather than maps.
                            rankList = gson.fromJson(userStr, new TypeToken<List<ShareRankInfo>>() {
                            }.getType());
                            myInfo = gson.fromJson(myInfoStr, ShareRankInfo.class);

                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = rankList;
                            handler.sendMessage(message);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                } else {
                    ToastUtils.showToast(context,getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception e, String body) {
                ToastUtils.showToast(context,getResources().getString(R.string.not_net));
            }
        });

    }



    /**
     * Returns desc as HTML with its first run of ASCII digits wrapped in a colored font tag,
     * leaving later runs alone. Example: " 12 shares, 3 new" trims to "12 shares, 3 new"; l
     * becomes 0, r grows to 1, and the result wraps "12" and keeps " shares, 3 new" as is. Text
     * with no digit is returned untrimmed and unchanged.
     */
    private String highlightDigits(String desc) {

        // Indices are computed on the trimmed text, so the result is built from content, not desc.
        // A missing desc counts as empty.
        String content = desc == null ? "" : desc.trim();

        String ori = desc == null ? "" : desc;

        int l = -1;
        int r = -1;

        if (!TextUtils.isEmpty(desc)) {
            // Finds the first digit; l and r both point at it, and -1 in both means none was
            // found.
            for (int i = 0; i < content.length(); i++) {
                if (content.charAt(i) >= '0' && content.charAt(i) <= '9') {
                    l = i;
                    r = i;
                    break;
                }
            }

            if (l == -1 && r == -1) {
                return ori;
            } else {
                // Extends r over each following digit and stops at the first non-digit, so r ends
                // on the last digit of the run.
                for (int i = l + 1; i < content.length(); i++) {
                    if (content.charAt(i) < '0' || content.charAt(i) > '9') {
                        break;
                    } else {
                        r++;
                    }
                }
            }
            // substring(r + 1) is valid even when the run ends the text, since r + 1 then equals
            // the length and gives an empty tail.
            ori =
                    content.substring(0, l) +
                            "<font color='#ff5341'>" + content.substring(l, r + 1) + "</font>" +
                            content.substring(r + 1);


            return ori;

        } else {
            return ori;
        }
    }

    /**
     * Must run before setupMyInfoClick and loadRankList: it creates the adapter the handler fills
     * and the header views they use.
     */
    private void initListView() {

        rankList = new ArrayList<>();
        listView = (ExListView) findViewById(R.id.activity_class_share_rank);

        View headView = View.inflate(context, R.layout.view_class_share_rank_header, null);

        myInfoLayout = (RelativeLayout) headView.findViewById(R.id.view_class_share_rank_header_myinfo_layout);

        myHeadImg = (SimpleDraweeView) headView.findViewById(R.id.view_class_share_rank_my_head_img);
        nicknameText = (TextView) headView.findViewById(R.id.view_class_share_rank_nickname);
        descText = (TextView) headView.findViewById(R.id.view_class_share_rank_desc);

        // The header holds the user's own entry, so it scrolls with the list ahead of the ranked
        // rows.
        listView.addHeaderView(headView);


        adapter = new RankAdapter(context, rankList);


        listView.setAdapter(adapter);

        // Pull-to-refresh and load-more are both off; the list is loaded once per visit.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

    }


    /**
     * Adapter over the ranked entries; it always reads the list reference it holds, which setData
     * replaces.
     */
    class RankAdapter extends BaseAdapter {

        Context context;
        List<ShareRankInfo> rankList;

        public RankAdapter(Context context, List<ShareRankInfo> rankList) {
            this.context = context;
            this.rankList = rankList;
        }


        public void setData(List<ShareRankInfo> list) {
            this.rankList = list;
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag, so findViewById runs only when a row
         * is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_class_share_rank, null);

                viewHolder = new ViewHolder();

                viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.item_class_share_info_nickname);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.item_class_share_info_desc);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_class_share_info_title);
                viewHolder.headImg = (SimpleDraweeView) convertView.findViewById(R.id.item_class_share_rank_headimg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            //显示信息
            viewHolder.descText.setText(Html.fromHtml(highlightDigits(rankList.get(position).getDesc())));

            viewHolder.nicknameText.setText(rankList.get(position).getNickname());
            viewHolder.titleText.setText(rankList.get(position).getTitle());

            //如果title为空不显示
            if (TextUtils.isEmpty(rankList.get(position).getTitle())) {
                // INVISIBLE rather than GONE keeps the title's space in the layout, so rows with
                // and without a title are laid out alike.
                viewHolder.titleText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.titleText.setVisibility(View.VISIBLE);
            }

            Uri uri = Uri.parse(rankList.get(position).getHeadimgurl());
            viewHolder.headImg.setImageURI(uri);


            //跳转到详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShareMembersListDialogActivity.class);
                    intent.putExtra("lectureId", "" + lectureId);
                    intent.putExtra("accountId", "" + rankList.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView nicknameText;
            TextView titleText;
            TextView descText;
            SimpleDraweeView headImg;
        }
    }


    /**
     * Opens the same member list for the logged-in user, whose id is read from the local store at
     * tap time.
     */
    private void setupMyInfoClick() {
        myInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //查看我的排名
                Intent intent = new Intent(context, ShareMembersListDialogActivity.class);
                intent.putExtra("lectureId", "" + lectureId);
                intent.putExtra("accountId", "" + new UserInfoDao(context).queryUser().getId());

                startActivity(intent);
            }
        });
    }

    private void setupTitleBar() {
        setRightViewVisible(false);
    }


    /**
     * Not an override; for the invitation card view id it opens ClassShareCustomActivity with a
     * ClassDetailInfo that carries only the lecture id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_class_share_rank_invitation_card:

                Intent intent = new Intent(context, ClassShareCustomActivity.class);
                ClassDetailInfo info = new ClassDetailInfo();
                info.setLecid(lectureId);
                intent.putExtra("data", info);
                startActivity(intent);

                break;
        }
    }

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_share_rank);

        // The lecture id is required; without data_id the activity closes before any view is set
        // up.
        if (!getIntent().hasExtra("data_id")) {
            finish();
        } else {
            lectureId = getIntent().getExtras().getInt("data_id", -1);

            context = this;

            setupTitleBar();

            initListView();

            setupMyInfoClick();

            initViews();


            loadRankList();

        }
    }
}
