/*
 * Shows one class's page: a header with its name, follower and listener counts, introduction and
 * avatar, and above it a pull-to-refresh list of its lectures. onCreate reads the class id and
 * manager flag from the intent, builds the title bar, header and adapter, then calls loadData.
 * loadData fetches the class JSON and parses its data field with Gson. The result is posted to the
 * handler, which fills the header, swaps the adapter's list and stops the refresh indicators.
 * Managers also get an add button and long-press deletion, and both reload the data once they
 * succeed.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassMainInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ClassMainActivity extends BaseTitleActivity implements XListViewListener {

    /**
     * Set true only when the intent carried data_id; otherwise the activity finishes before any
     * view is set up.
     */
    private boolean initialized;
    /**
     * Holds this activity. It is used as the Context for inflation, intents, toasts and dialogs,
     * and it must be set before initHeaderView runs.
     */
    private Context mContext;
    /**
     * 课堂id
     */
    int classId = -1;

    /**
     * Read once in onCreate from data_is_manager, defaulting to false. It controls the add button,
     * the edit flag passed to the detail screen and whether rows accept long-press deletion.
     */
    boolean isManager = false;


    TextView nameView;
    TextView followerView;
    TextView listenerView;
    TextView introductionView;
    SimpleDraweeView avatarView;
    ExListView listView;

    LectureAdapter adapter;

    /**
     * Only the adapter's starting empty list; after the first successful load the adapter holds
     * the list parsed from the response instead, so this field no longer tracks what is shown.
     */
    ArrayList<ClassMainInfo.LecturesBean> lectures;

    /**
     * Created on the main thread with no looper argument, so it runs there; network callbacks post
     * message 1000 carrying a ClassMainInfo to update views from it, or 1001 when the load failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    // 成功
                    bindHeader((ClassMainInfo) msg.obj);

                    // 列表
                    adapter.setLectures(((ClassMainInfo) msg.obj).getLectures());
                    adapter.notifyDataSetChanged();

                    // Both stop calls run on success and on failure, so the list never stays stuck
                    // in its loading state.
                    listView.stopRefresh();
                    listView.stopLoadMore();

                    break;
                case 1001:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inflateContent(R.layout.activity_classmain);

        // Without data_id the activity finishes right after inflating its layout; no views are
        // bound and no request is sent.
        if (!getIntent().hasExtra("data_id")) {
            finish();
        } else {
            initialized = true;

            mContext = this;
            // getInt returns 0 if data_id is present but is not an int, so the request would then
            // be made for class 0.
            classId = getIntent().getExtras().getInt("data_id");

            isManager = getIntent().getExtras().getBoolean("data_is_manager", false);

            // 标题头
            setupTitleBar();

            // 页头
            initHeaderView();

            // 列表
            initAdapter();


            loadData();
        }
    }


    private void setupTitleBar() {
        if(isManager)
            setRightViewVisible(true);
        else
            setRightViewVisible(false);
        setTitleText(getResources().getString(R.string.live_room));
        setRightIcon(R.drawable.icon_plus);
        setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加
                Intent intent = new Intent(mContext, ClassEditNewActivity.class);
                // Request code 100 is not checked on return; onActivityResult reloads for any
                // screen that finishes with result code 200.
                startActivityForResult(intent, 100);
            }
        });
    }



    /**
     * 页头
     */
    private void initHeaderView() {
        // 列表
        listView = (ExListView) findViewById(R.id.activity_classmain_list);
        // Load-more is switched off, so the whole lecture list comes in one response and only
        // pull-to-refresh triggers loadData.
        listView.setPullLoadEnable(false);

        View headerView = View.inflate(mContext, R.layout.view_classmain_header, null);

        nameView = (TextView) headerView.findViewById(R.id.view_classmain_header_name);
        followerView = (TextView) headerView.findViewById(R.id.view_classmain_header_follower);
        listenerView = (TextView) headerView.findViewById(R.id.view_classmain_header_listener);
        introductionView = (TextView) headerView.findViewById(R.id.view_classmain_header_introduction);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.view_classmain_header_img);

        // The header is added as a list row, so it scrolls with the lectures.
        listView.addHeaderView(headerView);

        listView.setXListViewListener(this);
    }

    /**
     * 列表相关
     */
    private void initAdapter() {
        lectures = new ArrayList<ClassMainInfo.LecturesBean>();
        adapter = new LectureAdapter(mContext, lectures);
        listView.setAdapter(adapter);
    }


    class LectureAdapter extends BaseAdapter {

        private Context context;
        private List<ClassMainInfo.LecturesBean> lectures;

        public LectureAdapter(Context context, List<ClassMainInfo.LecturesBean> lectures) {
            this.context = context;
            this.lectures = lectures;
        }

        public List<ClassMainInfo.LecturesBean> getLectures() {
            return lectures;
        }

        /**
         * Replaces the list reference rather than copying items; the caller must call
         * notifyDataSetChanged afterward, as the handler does.
         */
        public void setLectures(List<ClassMainInfo.LecturesBean> lectures) {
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
            // Recycled rows reuse the ViewHolder stored in the tag, so the findViewById calls run
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_classmain, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.item_classmain_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_classmain_time);
                holder.numView = (TextView) convertView.findViewById(R.id.item_classmain_num);

                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_classmain_img);

                holder.statusView = (TextView) convertView.findViewById(R.id.item_classmain_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(((ClassMainInfo.LecturesBean) getItem(position)).getName());
            holder.timeView.setText(((ClassMainInfo.LecturesBean) getItem(position)).getStart_time());
            // As in the other lecture lists: "ready" is open for sign-up, "closed" shows no status
            // and any other status is live.
            String status = ((ClassMainInfo.LecturesBean) getItem(position)).getCurrent_status();
            // For example, "ready" shows the sign-up text, "closed" shows an empty string, and any
            // other value, including null, shows the live text.
            holder.statusView.setText("ready".equals(status) ? getResources().getString(R.string.Sign_up)
                    : "closed".equals(status) ? "" : getResources().getString(R.string.Live));
            // The count is concatenated with the suffix string, so a count of 12 shows as 12
            // followed by the reservation text.
            holder.numView.setText(((ClassMainInfo.LecturesBean) getItem(position)).getOrdered_count() + getResources().getString(R.string.person_reservation));
            Uri uri = Uri.parse(((ClassMainInfo.LecturesBean) getItem(position)).getCover());
            holder.imageView.setImageURI(uri);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到课堂详情
                    Intent intent = new Intent(context, ClassDetailActivity.class);
                    // The list is looked up when the click happens, not when the row is bound, so
                    // a reload between the two can change which lecture opens.
                    intent.putExtra("data_id", getLectures().get(position).getLecid());
                    // Detail pages opened by a manager get edit rights. A result of 200 from them
                    // triggers a reload.
                    if (isManager) {
                        intent.putExtra("data_is_edit", true);
                    } else {
                        intent.putExtra("data_is_edit", false);
                    }
                    startActivityForResult(intent, 100);
                }
            });

            // 删除课堂
            if(isManager) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        confirmDelete((ClassMainInfo.LecturesBean) getItem(position));
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire.
                        return true;
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView numView;
            SimpleDraweeView imageView;
            TextView statusView;
        }

    }

    private void confirmDelete(final ClassMainInfo.LecturesBean lecture) {
        DialogUtils.createConfirmDialog(
                mContext,
                this.getResources().getString(R.string.tips),
                this.getResources().getString(R.string.delete_lecture_tips),
                false,
                this.getResources().getString(R.string.delete),
                this.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The lecture id is sent as a string. The negative button's listener does
                        // nothing.
                        deleteLecture(lecture.getLecid() + "");
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

    }

    /**
     * 删除课堂
      */
    private void deleteLecture(String lectureId) {
        LectureApi.sendLectureAction(mContext, ApiUrls.LECTURE_ACTION, lectureId, "delete", new HttpRequester.HttpCallback() {
            @Override
            public void onError(int code, Exception e, String s) {
                LogUtils.logError("fail--" + s);
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.not_net));
            }

            @Override
            public void onSuccess(int code, String s) {
                LogUtils.logError("success--" + s);

                // Needs HTTP 200 and a non-empty body. The API code field defaults to -1 when
                // absent, so a missing code counts as failure and the server's msg is shown.
                if (200 == code && !TextUtils.isEmpty(s)) {
                    int codeResponse = JsonUtils.getInt(s, "code", -1);
                    String msg = JsonUtils.getString(s, "msg", "");
                    if (codeResponse == 0) {
                        // After a successful delete the whole class is fetched again, rather than
                        // the row being removed locally.
                        loadData();
                    } else {
                        ToastUtils.showToast(mContext, msg);
                    }
                } else {
                    ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.not_net));
                }
            }
        });



    }


    /**
     * 绑定数据
     */
    private void bindHeader(ClassMainInfo info) {
        nameView.setText(info.getNickname());
        // The counts are joined to localized suffixes, so 30 followers shows as 30 followed by the
        // subscriber text.
        followerView.setText(info.getFollowers_count() + getResources().getString(R.string.subscriber));
        listenerView.setText(info.getListen_count() + getResources().getString(R.string.listener));

        introductionView.setText(info.getIntroduction());

        Uri uri = Uri.parse(info.getAvatar());
        avatarView.setImageURI(uri);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 triggers a reload; RESULT_OK (-1) and cancellations leave the list
        // unchanged.
        if (resultCode == 200) {
            onRefresh();
        }
    }


    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 载入数据
     */
    private void loadData() {
        // Every outcome posts a message: 1000 with the parsed ClassMainInfo when the API code is
        // 0, and 1001 otherwise. As a result the refresh indicators always stop.
        LectureApi.getLecture(mContext, ApiUrls.CLASS_INFO, classId, new HttpRequester.HttpCallback() {
            @Override
            public void onError(int code, Exception e, String s) {
                LogUtils.logError("fail--" + s);
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.not_net));
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onSuccess(int code, String s) {
                LogUtils.logError("success--" + s);

                if (200 == code && !TextUtils.isEmpty(s)) {
                    int codeResponse = JsonUtils.getInt(s, "code", -1);
                    if (codeResponse == 0) {
                        // The data field is pulled out as a JSON string first and then mapped onto
                        // ClassMainInfo by Gson. The header and lectures both come from this one
                        // object.
                        String data = JsonUtils.getString(s, "data", "");
                        Gson parser = new Gson();
                        ClassMainInfo info = parser.fromJson(data, ClassMainInfo.class);

                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    } else {
                        // A non-zero API code shows the same no-network toast as a transport
                        // error. Unlike deleteLecture, the server's msg is not displayed here.
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.not_net));
                        handler.sendEmptyMessage(1001);
                    }
                } else {
                    ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.not_net));
                    handler.sendEmptyMessage(1001);
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
