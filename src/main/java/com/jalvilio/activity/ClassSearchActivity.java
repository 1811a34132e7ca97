/*
 * A search screen that queries the server for either live rooms or lectures and lists the results
 * under a header holding the search box and two radio tabs. A tab change, a search click or a
 * query submit calls requestSearch with the current searchType. The HTTP callback parses the reply
 * into a list and passes it to handler as message 1000. handler stores the list and hands it to
 * SearchAdapter. In live-room mode SearchAdapter draws one room per row; in lecture mode it pairs
 * lectures two to a row.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.HomeLectureInfo;
import com.jalvilio.model.SearchLiveRoomInfo;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;
import com.jalvilio.widget.SearchHeaderView;
import com.jalvilio.widget.SearchHeaderView.SearchType;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Both XListViewListener callbacks are empty. initViews switches pull refresh and load more off.
 */
public class ClassSearchActivity extends BaseTitleActivity implements XListViewListener{

    ExListView listView; // 列表
    SearchHeaderView headerView; // searchview

    SearchAdapter adapter;
    /**
     * The currently selected tab. The radio listener writes it and handler reads it when results
     * arrive. initAdapter starts it as LIVEROOM.
     */
    SearchType searchType;
    /**
     * The lists from the latest search replace these whole. The same references are passed into
     * the adapter.
     */
    ArrayList<HomeLectureInfo> lectures;
    ArrayList<SearchLiveRoomInfo> liveRooms;

    /**
     * context is assigned before initViews because the SearchHeaderView constructor takes it.
     * initAdapter must run after initViews because it sets the adapter on listView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容区域
        inflateContent(R.layout.activity_search);
        // 记录Context
        context = this;
        // 初始化标题控件
        initTitle();
        // 初始化控件
        initViews();
        // 初始化Adapter
        initAdapter();
        // 初始化监听器
        initListeners();
    }

    /**
     * Pull refresh is disabled in initViews, so this callback does nothing.
     */
    @Override
    public void onRefresh() {

    }

    private void initTitle() {
        setTitleText(getResources().getString(R.string.search));
        setRightViewVisible(false);
    }

    private void initViews() {
        listView = (ExListView) findViewById(R.id.activity_search_list);
        // The header is attached as a list header, so the search box and tabs scroll with the
        // results.
        headerView = new SearchHeaderView(context);
        listView.addHeaderView(headerView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    /**
     * Both lists start empty in live-room mode, so getCount returns 0 before any search.
     */
    private void initAdapter() {
        liveRooms = new ArrayList<>();
        lectures = new ArrayList<>();
        searchType = SearchType.LIVEROOM;

        adapter = new SearchAdapter(context,searchType);
        adapter.updateLiveRooms(searchType, liveRooms);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        headerView.setRadioGroupListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs re-runs the search for the text already typed, in the new mode.
                // If the box is empty, only searchType changes and the adapter keeps its old rows
                // until the next reply.
                if (checkedId == R.id.view_search_header_radiobtn1) {
                    searchType = SearchType.LIVEROOM;
                    if (!TextUtils.isEmpty(headerView.getSearchView().getQuery())) {
                        String key = headerView.getSearchView().getQuery().toString();
                        requestSearch(searchType,key);
                    }
                } else if (checkedId == R.id.view_search_header_radiobtn2){
                    searchType = SearchType.LECTURE;
                    if (!TextUtils.isEmpty(headerView.getSearchView().getQuery())) {
                        String key = headerView.getSearchView().getQuery().toString();
                        requestSearch(searchType,key);
                    }
                }
            }
        });
        headerView.getSearchView().setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness test trims the query, so a query of only spaces is skipped. The
                // key that is sent is untrimmed.
                if (!TextUtils.isEmpty(headerView.getSearchView().getQuery().toString().trim())) {
                    String key = headerView.getSearchView().getQuery().toString();
                    requestSearch(searchType,key);
                }
            }
        });
        headerView.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // This path does no trim, so a query of spaces is still sent.
                if (!TextUtils.isEmpty(query)) {
                    requestSearch(searchType,query);
                }
                // Returning false leaves SearchView to do its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * type is final so the callback can tell which list type to parse the reply into.
     * type.getValue() is the search type sent to the server.
     */
    private void requestSearch(final SearchType type,String key) {
        UserApi.search(context, ApiUrls.SEARCH, key, type.getValue(), new HttpRequester.HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.logError("success--" + content);
                // A reply counts as success only with HTTP 200, a non-empty body and a JSON code
                // of 0. Every other outcome, and onError, shows the not_net toast.
                if (HttpURLConnection.HTTP_OK == statusCode && !TextUtils.isEmpty(content)) {
                    int code = JsonUtils.getInt(content, "code", -1);
                    if (code == 0) {
                        ArrayList<HomeLectureInfo> classBeans = null;
                        ArrayList<SearchLiveRoomInfo> searchLiveRoomInfos = null;
                        // The "data" field is taken as a string and parsed by Gson. The anonymous
                        // TypeToken subclass keeps the List element type, which would otherwise be
                        // lost to erasure.
                        String data = JsonUtils.getString(content,"data","");
                        Gson gson = new Gson();
                        if (type == SearchType.LECTURE) {
                            classBeans = gson.fromJson(data,new TypeToken<List<HomeLectureInfo>>() {}.getType());
                        } else {
                            searchLiveRoomInfos = gson.fromJson(data,new TypeToken<List<SearchLiveRoomInfo>>() {}.getType());
                        }

                        // Message 1000 uses arg1 to say which list obj holds: 0 means live rooms
                        // and 1 means lectures. Sending it through handler moves the adapter
                        // update onto handler's thread.
                        Message message = Message.obtain();
                        message.what = 1000;
                        if (type == SearchType.LECTURE) {
                            message.arg1 = 1;
                            message.obj = classBeans;
                        } else {
                            message.arg1 = 0;
                            message.obj = searchLiveRoomInfos;
                        }
                        handler.sendMessage(message);

                    } else {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                }
            }

            @Override
            public void onError(int statusCode, Exception error, String content) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The handler is created as a field while the activity is being built, so it is bound to that
     * thread's looper and handleMessage runs there. The adapter is updated with the activity's
     * current searchType, not the type carried by the reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    if (msg.arg1 == 0) {
                        liveRooms = (ArrayList<SearchLiveRoomInfo>) msg.obj;
                        adapter.updateLiveRooms(searchType, liveRooms);
                    } else {
                        lectures = (ArrayList<HomeLectureInfo>) msg.obj;
                        adapter.updateLectures(searchType, lectures);
                    }
                    // These calls reset ExListView's pull state after each result.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                } break;
                default:
                    break;
            }
        }
    };
    /**
     * context is assigned in onCreate and stays null before then. The handler and the adapter's
     * clicks read it only after onCreate.
     */
    private Context context;

    /**
     * The adapter has two modes chosen by searchType. Live-room mode reads only liveRooms, one
     * room per row. Lecture mode reads lectures, showing index 2p and 2p+1 in row p.
     */
    class SearchAdapter extends BaseAdapter {

        private Context context;
        ArrayList<HomeLectureInfo> lectures;
        ArrayList<SearchLiveRoomInfo> liveRooms;
        SearchType searchType;

        public SearchAdapter(Context context, SearchType type) {
            this.context = context;
            searchType = type;
        }

        /**
         * Only the mode and the live-room list change; lectures keeps its old reference.
         * notifyDataSetChanged makes the list re-query getCount and getView.
         */
        public void updateLiveRooms(SearchType type,ArrayList<SearchLiveRoomInfo> rooms) {
            searchType = type;
            liveRooms = rooms;
            notifyDataSetChanged();
        }

        public void updateLectures(SearchType type,ArrayList<HomeLectureInfo> classes) {
            searchType = type;
            lectures = classes;
            notifyDataSetChanged();
        }

        /**
         * The view type depends only on the mode, not on the position, so every row in one pass
         * uses the same layout. getViewTypeCount returns 2 so recycled views of the two layouts
         * are never mixed.
         */
        @Override
        public int getItemViewType(int position) {
            if (searchType == SearchType.LIVEROOM) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            int count = 0;
            // A reply without a list leaves that list null, which counts as no rows. In live-room
            // mode only liveRooms is read.
            if (lectures != null || liveRooms != null) {
                if (searchType == SearchType.LIVEROOM) {
                    count = liveRooms == null ? 0 : liveRooms.size();
                } else {
                    if (lectures != null) {
                        // The result is half the lecture count, rounded up. For example, 5
                        // lectures give 5/2+1 = 3 rows, and 4 lectures give 2.
                        count = lectures.size() % 2 == 1 ? lectures.size() / 2 + 1 : lectures.size() / 2;
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return searchType == SearchType.LIVEROOM ? liveRooms.get(position) : lectures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * On the first use of a view, getView inflates the layout for the row's type and caches
         * its children in a ViewHolder tag. After that it binds data on every call. position is
         * final because the click listeners read it later.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each ViewHolder builds all three sub-holders, but only those belonging to the
                // inflated layout get their views filled in.
                holder = new ViewHolder();
                if (getItemViewType(position) == 0) {
                    convertView = View.inflate(context,R.layout.item_search_preson,null);
                    holder.liveRoomHolder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.item_search_preson_img);
                    holder.liveRoomHolder.nameText = (TextView) convertView.findViewById(R.id.item_search_preson_name);
                    holder.liveRoomHolder.detailText = (TextView) convertView.findViewById(R.id.item_search_preson_detail);
                    convertView.setTag(holder);
                } else {
                    convertView = View.inflate(context,R.layout.item_main_home,null);
                    // Both halves of item_main_home reuse the same child ids. Lookups are
                    // therefore scoped to firstLayout and secondLayout to reach each half's own
                    // views.
                    View firstLayout = convertView.findViewById(R.id.item_main_home_first_layout);

                    View secondLayout = convertView.findViewById(R.id.item_main_home_second_layout);


                    holder.firstLectureHolder.statusLayout = firstLayout.findViewById(R.id.item_main_home_view_status_layout);
                    holder.firstLectureHolder.statusText = (TextView) firstLayout.findViewById(R.id.item_main_home_view_status_txt);
                    holder.firstLectureHolder.firstStatus = (RelativeLayout) firstLayout.findViewById(R.id.item_main_home_view_first_status);
                    holder.firstLectureHolder.secondStatus = (RelativeLayout) firstLayout.findViewById(R.id.item_main_home_view_second_status);
                    holder.firstLectureHolder.coverImage = (SimpleDraweeView) firstLayout.findViewById(R.id.item_main_home_view_backgroup);
                    holder.firstLectureHolder.finishImage = (SimpleDraweeView) firstLayout.findViewById(R.id.item_main_home_view_finish);
                    holder.firstLectureHolder.avatarImage = (SimpleDraweeView) firstLayout.findViewById(R.id.item_main_home_view_img);
                    holder.firstLectureHolder.hostName = (TextView) firstLayout.findViewById(R.id.item_main_home_view_name);
                    holder.firstLectureHolder.titleText = (TextView) firstLayout.findViewById(R.id.item_main_home_view_title);


                    holder.secondLectureHolder.statusLayout = secondLayout.findViewById(R.id.item_main_home_view_status_layout);
                    holder.secondLectureHolder.statusText = (TextView) secondLayout.findViewById(R.id.item_main_home_view_status_txt);
                    holder.secondLectureHolder.firstStatus = (RelativeLayout) secondLayout.findViewById(R.id.item_main_home_view_first_status);
                    holder.secondLectureHolder.secondStatus = (RelativeLayout) secondLayout.findViewById(R.id.item_main_home_view_second_status);
                    holder.secondLectureHolder.coverImage = (SimpleDraweeView) secondLayout.findViewById(R.id.item_main_home_view_backgroup);
                    holder.secondLectureHolder.finishImage = (SimpleDraweeView) secondLayout.findViewById(R.id.item_main_home_view_finish);
                    holder.secondLectureHolder.avatarImage = (SimpleDraweeView) secondLayout.findViewById(R.id.item_main_home_view_img);
                    holder.secondLectureHolder.hostName = (TextView) secondLayout.findViewById(R.id.item_main_home_view_name);
                    holder.secondLectureHolder.titleText = (TextView) secondLayout.findViewById(R.id.item_main_home_view_title);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (getItemViewType(position) == 0) {
                // In live-room mode position indexes liveRooms directly. The avatar URL string is
                // parsed into a Uri for SimpleDraweeView.
                Uri avatarUri =  Uri.parse(liveRooms.get(position).getAvatar_url());
                holder.liveRoomHolder.avatarImage.setImageURI(avatarUri);

                holder.liveRoomHolder.nameText.setText(liveRooms.get(position).getName());
                holder.liveRoomHolder.detailText.setText(liveRooms.get(position).getDescription());

                // A new listener is set on every bind, so a recycled view opens the room at its
                // current position. The room id travels as "liveroom_id".
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ClassLiveRoomActivity.class);
                        intent.putExtra("liveroom_id", liveRooms.get(position).getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                // The first half shows lectures[2p]. A status of "closed" shows finishImage and
                // hides the status badge. "ready" shows the Sign_up text, and any other status
                // shows Live.
                if (lectures.get(position *2).getCurrent_status().equals("closed")) {
                    holder.firstLectureHolder.finishImage.setVisibility(View.VISIBLE);
                    holder.firstLectureHolder.statusLayout.setVisibility(View.GONE);
                } else if (lectures.get(position * 2).getCurrent_status().equals("ready")) {
                    holder.firstLectureHolder.finishImage.setVisibility(View.GONE);
                    holder.firstLectureHolder.statusLayout.setVisibility(View.VISIBLE);
                    holder.firstLectureHolder.statusText.setText(getResources().getString(R.string.Sign_up));
                } else {
                    holder.firstLectureHolder.finishImage.setVisibility(View.GONE);
                    holder.firstLectureHolder.statusLayout.setVisibility(View.VISIBLE);
                    holder.firstLectureHolder.statusText.setText(getResources().getString(R.string.Live));
                }
                // The second half appears only when index 2p+1 exists. For example, with 5
                // lectures, row 2 checks 5 < 5, which is false, so the half is hidden.
                if (position * 2 + 1 < lectures.size()) {
                    // Visibility is set both ways because a recycled row may have been hidden on
                    // an earlier bind.
                    convertView.findViewById(R.id.item_main_home_second_layout).setVisibility(View.VISIBLE);

                    if (lectures.get(position * 2 + 1).getCurrent_status().equals("closed")) {
                        holder.secondLectureHolder.finishImage.setVisibility(View.VISIBLE);
                        holder.secondLectureHolder.statusLayout.setVisibility(View.GONE);
                    } else if (lectures.get(position * 2 + 1).getCurrent_status().equals("ready")) {
                        holder.secondLectureHolder.finishImage.setVisibility(View.GONE);
                        holder.secondLectureHolder.statusLayout.setVisibility(View.VISIBLE);
                        holder.secondLectureHolder.statusText.setText(getResources().getString(R.string.Sign_up));
                    } else {
                        holder.secondLectureHolder.finishImage.setVisibility(View.GONE);
                        holder.secondLectureHolder.statusLayout.setVisibility(View.VISIBLE);
                        holder.secondLectureHolder.statusText.setText(getResources().getString(R.string.Live));
                    }
                    // Badge rules: money and password show the charge and password icons. Neither
                    // clears both slots to transparent. Money only puts the rounded charge icon in
                    // the first slot. Password only puts the password icon in the first slot. The
                    // second slot is cleared in the last two cases.
                    if (lectures.get(position * 2 + 1).isNeed_money() && lectures.get(position * 2 + 1).isNeed_password()) {
                        holder.secondLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture));
                        holder.secondLectureHolder.secondStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));

                    } else if (lectures.get(position * 2 + 1).isNeed_money() == false && lectures.get(position * 2 + 1).isNeed_password() == false) {
                        holder.secondLectureHolder.firstStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        holder.secondLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                    } else if (lectures.get(position * 2 + 1).isNeed_money() && lectures.get(position * 2 + 1).isNeed_password() == false) {
                        holder.secondLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture_radius));
                        holder.secondLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                    } else {
                        holder.secondLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
                        holder.secondLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                    holder.secondLectureHolder.titleText.setText(lectures.get(position * 2 + 1).getName());
                    holder.secondLectureHolder.hostName.setText(lectures.get(position * 2 + 1).getAccount().getNickname());
                    Uri imgUri =  Uri.parse(lectures.get(position * 2 + 1).getCover());
                    holder.secondLectureHolder.coverImage.setImageURI(imgUri);
                    Uri avatarUri =  Uri.parse(lectures.get(position * 2 + 1).getAccount().getHeadimgurl());
                    holder.secondLectureHolder.avatarImage.setImageURI(avatarUri);
                    // Tapping this half opens ClassDetailActivity with the lecture's lecid as
                    // "data_id". Each half has its own listener, so a row gives two targets.
                    convertView.findViewById(R.id.item_main_home_second_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ClassDetailActivity.class);
                            intent.putExtra("data_id", lectures.get(position * 2 + 1).getLecid());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    convertView.findViewById(R.id.item_main_home_second_layout).setVisibility(View.GONE);
                }
                // The same four badge cases are applied to the first half's lecture.
                if (lectures.get(position * 2).isNeed_money() && lectures.get(position * 2).isNeed_password()) {
                    holder.firstLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture));
                    holder.firstLectureHolder.secondStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));

                } else if (lectures.get(position * 2).isNeed_money() == false && lectures.get(position * 2).isNeed_password() == false) {
                    holder.firstLectureHolder.firstStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    holder.firstLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                } else if (lectures.get(position * 2).isNeed_money() && lectures.get(position * 2).isNeed_password() == false) {
                    holder.firstLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture_radius));
                    holder.firstLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                } else {
                    holder.firstLectureHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
                    holder.firstLectureHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                }
                holder.firstLectureHolder.titleText.setText(lectures.get(position * 2).getName());
                holder.firstLectureHolder.hostName.setText(lectures.get(position * 2).getAccount().getNickname());
                Uri imgUri =  Uri.parse(lectures.get(position * 2).getCover());
                holder.firstLectureHolder.coverImage.setImageURI(imgUri);
                Uri avatarUri =  Uri.parse(lectures.get(position * 2).getAccount().getHeadimgurl());
                holder.firstLectureHolder.avatarImage.setImageURI(avatarUri);
                // This listener goes on the first half's layout, not on convertView, so the two
                // halves of a row open different lectures.
                convertView.findViewById(R.id.item_main_home_first_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassDetailActivity.class);
                        intent.putExtra("data_id", lectures.get(position * 2).getLecid());
                        context.startActivity(intent);
                    }
                });
            }

            return convertView;
        }
        /**
         * Stored as the convertView tag. Only LiveRoomHolder is filled for type 0 views;
         * FirstLectureHolder and SecondLectureHolder are filled for type 1 views.
         */
        class ViewHolder {
            LiveRoomHolder liveRoomHolder = new LiveRoomHolder();
            FirstLectureHolder firstLectureHolder = new FirstLectureHolder();
            SecondLectureHolder secondLectureHolder = new SecondLectureHolder();
            class LiveRoomHolder {
                SimpleDraweeView avatarImage;
                TextView nameText;
                TextView detailText;
            }
            class FirstLectureHolder {

                View statusLayout;
                TextView statusText;
                RelativeLayout firstStatus;
                RelativeLayout secondStatus;
                SimpleDraweeView coverImage;
                SimpleDraweeView finishImage;
                SimpleDraweeView avatarImage;
                TextView hostName;
                TextView titleText;
            }
            class SecondLectureHolder {

                View statusLayout;
                TextView statusText;
                RelativeLayout firstStatus;
                RelativeLayout secondStatus;
                SimpleDraweeView coverImage;
                SimpleDraweeView finishImage;
                SimpleDraweeView avatarImage;
                TextView hostName;
                TextView titleText;
            }

        }
    }

}
