/*
 * Shows a discussion strip: a button, a text line and a non-touch list fed by an adapter that
 * keeps at most the five newest items. setDiscussData either replaces the shown items or appends a
 * batch; when appending, the adapter drops a first item that repeats the newest one shown.
 * toggleOpen shows or hides the list and its bottom bar together. The caller supplies the click
 * behaviour for the discuss and open buttons.
 */
package com.jalvilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.model.TalkingDiscussInfo;

import java.util.ArrayList;
import java.util.List;

public class TalkingDiscussView extends LinearLayout {
    private Context context;
    View discussBtn, openBtn;
    TextView showText, openText;
    NoTouchListview discussList;
    /**
     * Starts as an empty list shared with the adapter. A non-append update replaces it with the
     * caller's list, while the adapter may hold only a trimmed sublist of that list.
     */
    ArrayList<TalkingDiscussInfo> discussData;
    /**
     * Flipped on every toggleOpen call; that method decides which value shows the list.
     */
    boolean expanded = false;
    View bottomLayout;

    DiscussAdapter adapter;

    @TargetApi(21)
    public TalkingDiscussView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    public TalkingDiscussView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public TalkingDiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TalkingDiscussView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * The data list is created before the adapter, so the list view starts with zero rows.
     */
    private void initViews() {
        discussData = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.view_talking_discuss, this);

        discussList = (NoTouchListview) findViewById(R.id.view_talking_discuss_list);

        discussBtn = findViewById(R.id.view_talking_discuss_btn);
        showText = (TextView) findViewById(R.id.view_talking_discuss_text);
        openText = (TextView) findViewById(R.id.view_talking_discuss_open_text);
        openBtn = findViewById(R.id.view_talking_discuss_open);
        bottomLayout = findViewById(R.id.view_talking_discuss_bottom_layout);

        adapter = new DiscussAdapter(context, discussData);
        discussList.setAdapter(adapter);
    }

    public void setDiscussClickListner(OnClickListener listener){
        discussBtn.setOnClickListener(listener);
    }

    public void setOpenListener(OnClickListener listener){
        openBtn.setOnClickListener(listener);
    }

    /**
     * If expanded is true on entry, the list and bottom bar are shown with the close label and
     * expanded becomes false. Otherwise both are hidden with the open label and expanded becomes
     * true. Since expanded starts false, the first call hides them.
     */
    public void toggleOpen(){
        if(expanded){
            openText.setText(getResources().getString(R.string.close));
            bottomLayout.setVisibility(VISIBLE);
            discussList.setVisibility(VISIBLE);
            expanded = false;
        }else{
            openText.setText(getResources().getString(R.string.open));
            bottomLayout.setVisibility(GONE);
            discussList.setVisibility(GONE);
            expanded = true;
        }
    }

    /**
     * 设置讨论数据列表
     */
    public void setDiscussData(ArrayList<TalkingDiscussInfo> list, boolean append){
        // The replace path takes the caller's list as it is, even when empty, and the adapter
        // keeps only its last five items.
        if(!append){
            discussData = list;
            adapter.replaceDiscuss(list);
        }else{
            // An empty batch is skipped, which keeps appendDiscuss from calling get(0) on it.
            if(list.size()>0){
                adapter.appendDiscuss(list);
            }
        }
    }
    public void setShowText(String text){
        showText.setText(text);
    }

    class DiscussAdapter extends BaseAdapter {
        private Context context;
        /**
         * A volatile reference that replaceDiscuss and the five-item trim swap out whole. It may
         * be a subList view of a list the caller owns.
         */
        private volatile List<TalkingDiscussInfo> discussList;

        public DiscussAdapter(Context context, ArrayList<TalkingDiscussInfo> discussList) {
            this.context = context;
            this.discussList = discussList;
        }

        /**
         * list must be non-empty. Its first item is dropped when its discuss id equals that of the
         * newest shown item. This removal changes the caller's list. No check is made when fewer
         * items are shown than arrive.
         */
        public void appendDiscuss(ArrayList<TalkingDiscussInfo> list) {
            TalkingDiscussInfo checkInfo = list.get(0);
            TalkingDiscussInfo matchInfo = null;

            // matchInfo stays null when nothing is shown or when more items arrive than are shown;
            // in both cases the first incoming item is kept.
            if (discussList.size() < list.size() || discussList.size() == 0) {

            } else {
                matchInfo = discussList.get(discussList.size()-1);
            }

            // Example: shown ids 38 to 42 with incoming 42 and 43. The 42 is removed and 43 is
            // added, giving six items, and the trim below keeps 39 to 43.
            if (checkInfo != null && matchInfo != null && checkInfo.getDiscuss_id() == matchInfo.getDiscuss_id()) {
                list.remove(0);
            }
            discussList.addAll(list);
            // Keeps only the five newest entries by taking a subList view of the tail; for
            // example, eight entries leave indices 3 to 7.
            if(discussList.size() > 5){
                discussList = discussList.subList(discussList.size()-5,discussList.size());
            }
            notifyDataSetChanged();
        }

        public void replaceDiscuss(ArrayList<TalkingDiscussInfo> list){
            discussList = list;
            // Applies the same five-item cap as appendDiscuss, directly to the caller's list.
            if(discussList.size() > 5){
               discussList = discussList.subList(discussList.size()-5,discussList.size());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return discussList.size();
        }

        @Override
        public Object getItem(int position) {
            return discussList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so an id names a different item once the trim drops
            // older entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view. The holder is stored as the
            // tag so later calls skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_talking_discuss_show, null);
                holder.contentText = (TextView) convertView.findViewById(R.id.item_talking_discuss_show_text);
                holder.avatarImg = (SimpleDraweeView) convertView.findViewById(R.id.item_talking_discuss_show_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contentText.setText(discussList.get(position).getContent());
            // The sender's avatar string is parsed straight into a URI for Fresco to load.
            Uri uri = Uri.parse(discussList.get(position).getSender_headimg());
            holder.avatarImg.setImageURI(uri);
            return convertView;
        }

        class ViewHolder {
            TextView contentText;
            SimpleDraweeView avatarImg;
        }
    }

}
