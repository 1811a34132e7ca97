/*
 * Shows the live rooms the user follows in a paged list with pull-to-refresh, and lets each row's
 * button follow or unfollow its room. Network callbacks never touch the list directly.
 * requestLiveRooms and toggleFollow turn each reply into a Message for handler, and
 * handleLiveRooms or updateFansState then change liveRooms on the thread that created handler.
 * liveRooms is the same list object the adapter reads. The field page holds the next page that
 * load-more will ask for: a first-page load resets it to 2, and each non-empty later page moves it
 * on by one. onCreate builds the list before the first request, because replies use adapter and
 * listView.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.jalvilio.model.LiveroomInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.net.UserApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class MySubscribedLiveRoomActivity extends BaseTitleActivity implements XListViewListener {
    
    /**
     * Backing data, handed to LiveRoomAdapter as the same object, so handleLiveRooms edits it in
     * place and then notifies the adapter instead of replacing it.
     */
    private List<LiveroomInfo> liveRooms;
    private ExListView listView;
    private LiveRoomAdapter adapter;
    /**
     * Next page for onLoadMore. Example: it starts at 1, and loading the first page sets it to 2.
     * Load-more then fetches page 2, which moves it to 3 if non-empty; an empty page 2 leaves it
     * at 2.
     */
    private int page = 1;
    /**
     * Rows asked for per request, used by refresh and load-more alike.
     */
    private int pageSize = 20;
    private Context context;
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1; the reply clears the list and resets page.
        requestLiveRooms(1, pageSize);
    }
    
    @Override
    public void onLoadMore() {
        // Requests the page after the last one loaded; page only advances once that page arrives
        // non-empty, so a failed or empty load asks for the same page next time.
        requestLiveRooms(page, pageSize);
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateContent(R.layout.activity_my_subscribed_liveroom);
        // Stored before initList, which passes it to the adapter.
        context = this;
        this.initView();
        this.initList();
        this.loadFirstPage();
    }
    
    private void initView() {
        this.setRightViewVisible(false);
        this.setTitleText(this.getResources().getString(R.string.my_followed_live_room));
    }
    
    private void initList() {
        liveRooms = new ArrayList<LiveroomInfo>();
        listView = (ExListView)this.findViewById(R.id.activity_my_subscribed_list);
        adapter = new LiveRoomAdapter(context, liveRooms);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Both gestures end in handleLiveRooms, which stops both indicators.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
    }
    
    private void loadFirstPage() {
        this.requestLiveRooms(1, pageSize);
    }
    
    /**
     * Binds each LiveroomInfo to a row; it reads the list it was given on every call, so rows
     * follow edits made to liveRooms.
     */
    class LiveRoomAdapter extends BaseAdapter {
        Context context;
        
        List<LiveroomInfo> liveRooms;
        
        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        class LiveRoomViewHolder {
            
            SimpleDraweeView avatar;
            
            TextView name;
            
            TextView desc;
            
            TextView subscribedState;
        }
        
        public LiveRoomAdapter(Context context, List<LiveroomInfo> rooms) {
            this.context = context;
            this.liveRooms = rooms;
        }
        
        @Override
        public int getCount() {
            return liveRooms.size();
        }
        
        @Override
        public Object getItem(int position) {
            return liveRooms.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LiveRoomViewHolder viewHolder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder attached; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_my_subscribed_liveroom, null);
                viewHolder = new LiveRoomViewHolder();
                viewHolder.desc = (TextView)convertView.findViewById(R.id.item_my_subscribed_liveroom_desc);
                viewHolder.name = (TextView)convertView.findViewById(R.id.item_my_subscribed_liveroom_name);
                viewHolder.avatar = (SimpleDraweeView)convertView
                    .findViewById(R.id.item_my_subscribed_liveroom_headimg);
                viewHolder.subscribedState = (TextView)convertView
                    .findViewById(R.id.item_my_subscribed_liveroom_subscribed_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LiveRoomViewHolder)convertView.getTag();
            }
            viewHolder.desc.setText(liveRooms.get(position).getDescription());
            viewHolder.name.setText(liveRooms.get(position).getName());
            Uri uri = Uri.parse(liveRooms.get(position).getAvatar_url());
            viewHolder.avatar.setImageURI(uri);
            // The button reflects the model's is_fans at bind time: followed rooms get the
            // unfollow style (status 1), others the follow style (status 0).
            if (liveRooms.get(position).is_fans()) {
                updateFollowButton(1, viewHolder.subscribedState);
            } else {
                updateFollowButton(0, viewHolder.subscribedState);
            }
            
            // Listeners are set again on every bind, replacing those of a recycled row, so
            // position refers to the room now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassLiveRoomActivity.class);
                    // The room id reaches ClassLiveRoomActivity under the extra key liveroom_id.
                    intent.putExtra("liveroom_id", liveRooms.get(position).getId());
                    MySubscribedLiveRoomActivity.this.startActivity(intent);
                }
            });
            
            // Final copy so the click listener can reach the holder bound here.
            final LiveRoomViewHolder holder = viewHolder;
            
            viewHolder.subscribedState.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    int liveRoomID = liveRooms.get(position).getId();
                    // The button flips at once, before the server answers; is_fans itself changes
                    // only when the reply arrives with code 0, as message 1003. If the request
                    // fails, the button keeps its new look until the row is bound again and shows
                    // is_fans once more.
                    if (liveRooms.get(position).is_fans()) {
                        toggleFollow(ApiUrls.UNFOLLOW_LIVEROOM, liveRoomID, position);
                        updateFollowButton(0, holder.subscribedState);
                    } else {
                        toggleFollow(ApiUrls.FOLLOW_LIVEROOM, liveRoomID, position);
                        updateFollowButton(1, holder.subscribedState);
                    }
                }
            });
            
            return convertView;
        }
    }
    
    /**
     * Styles the follow button: 0 gives the follow label in light green on the focused background,
     * any other value the unfollow label in grey on the normal background.
     */
    private void updateFollowButton(int status, TextView button) {
        if (status == 0) {
            button.setText(getResources().getString(R.string.follow_live_room));
            button.setTextColor(ContextCompat.getColor(context, R.color.light_green));
            button.setBackgroundResource(R.drawable.bg_rectangle_focused);
        } else {
            button.setText(getResources().getString(R.string.unfollow_live_room));
            button.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
            button.setBackgroundResource(R.drawable.bg_rectangle_normal);
        }
    }
    
    /**
     * Sends a follow or unfollow request for one room, chosen by method, with the room id as a
     * string. On code 0 it posts message 1003 carrying the row position in arg1. Other codes toast
     * the server's msg, and errors or non-200 replies toast a no-network message.
     */
    private void toggleFollow(String method, int liveroomID, final int position) {
        LectureApi.joinLiveroom(context, method, liveroomID + "", new HttpRequester.HttpCallback() {
            
            @Override
            public void onError(int what, Exception error, String errorCode) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
            }
            
            @Override
            public void onSuccess(int what, String result) {
                LogUtils.logError("success--" + result);
                // Only an HTTP 200 with a non-empty body is parsed; code falls back to -1 when
                // missing, so a body without code counts as a failure.
                if (200 == what && !TextUtils.isEmpty(result)) {
                    int code = JsonUtils.getInt(result, "code", -1);
                    String msg = JsonUtils.getString(result, "msg", "");
                    if (code == 0) {
                        try {
                            Message message = Message.obtain();
                            message.what = 1003;
                            message.arg1 = position;
                            // arg2 encodes the operation: FOLLOW_LIVEROOM gives 0, anything else
                            // 1. updateFansState maps 0 to is_fans true.
                            if (ApiUrls.FOLLOW_LIVEROOM.equals(method)) {
                                message.arg2 = 0;
                            } else {
                                message.arg2 = 1;
                            }
                            handler.sendMessage(message);
                        } catch (Exception e) {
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
     * Fetches one page of followed rooms. A page 1 reply becomes message 1000 and later pages
     * 1001. Errors, non-200 replies and non-zero codes send 1002 so the list's loading indicators
     * still stop.
     */
    private void requestLiveRooms(int targetPage, int pageSize) {
        UserApi.listSubscribedLiverooms(context, ApiUrls.MY_SUBSCRIBED_LIVEROOMS, targetPage, pageSize,
            new HttpRequester.HttpCallback() {
            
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
                            
                            // The rooms array sits under data.liverooms; it is read out as JSON
                            // text and then parsed by Gson into LiveroomInfo objects.
                            String data = JsonUtils.getString(result, "data", "");
                            String liveRoomJson = JsonUtils.getString(data, "liverooms", "");
                            List<LiveroomInfo> rooms = new Gson().fromJson(liveRoomJson,
                                new TypeToken<List<LiveroomInfo>>() {}.getType());
                            Message message = Message.obtain();
                            // The argument targetPage, not the field page, decides between replace
                            // and append, so a refresh reply always replaces.
                            if (targetPage == 1) {
                                message.what = 1000;
                            } else {
                                message.what = 1001;
                            }
                            
                            // An empty later page overrides 1001. The list and the page counter
                            // then stay as they were, and only the loading indicators stop. An
                            // empty page 1 still replaces the list.
                            if (rooms.size() == 0 && targetPage != 1) {
                                message.what = 1002;
                            }
                            
                            message.obj = rooms;
                            handler.sendMessage(message);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, msg);
                        handler.sendEmptyMessage(1002);
                    }
                } else {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                    handler.sendEmptyMessage(1002);
                }
            }
        });
    }
    
    // 1000: first page loaded, 1001: next page loaded, 1002: empty result or failed request, 1003:
    // follow state changed
    Handler handler = new Handler() {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    handleLiveRooms((List<LiveroomInfo>)msg.obj, 1000);
                    break;
                case 1001:
                    handleLiveRooms((List<LiveroomInfo>)msg.obj, 1001);
                    break;
                case 1002:
                    handleLiveRooms(null, 1002);
                    break;
                case 1003:
                    updateFansState(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
        
    };
    
    /**
     * Applies one reply. 1000 replaces the list and sets page to 2, and 1001 appends and advances
     * page. Any other state, such as 1002, leaves the data and page untouched. Both indicators are
     * stopped in every case, since either a refresh or a load-more may be pending.
     */
    private void handleLiveRooms(List<LiveroomInfo> rooms, int state) {
        if (state == 1000) {
            liveRooms.clear();
            liveRooms.addAll(rooms);
            adapter.notifyDataSetChanged();
            page = 2;
        } else if (state == 1001) {
            liveRooms.addAll(rooms);
            adapter.notifyDataSetChanged();
            page++;
        }
        
        listView.stopLoadMore();
        listView.stopRefresh();
        
    }
    
    private void updateFansState(int position, int opType) {
        // opType 0, a successful follow, marks the room as followed, and any other value as not
        // followed. No redraw is asked for, since the button was already flipped on click.
        liveRooms.get(position).setIs_fans(opType == 0);
    }
    
}
