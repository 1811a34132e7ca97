/*
 * Shows the user's red packet records. A header holds the user's avatar, account name and total
 * amount received, above a list giving each record's fee, source and time. onCreate builds the
 * views, then loadRecords fetches every record in one request while a progress dialog shows. The
 * network callback stores accountName and totalFee in fields and hands the parsed list to handler
 * as message 1000. handleMessage then fills the header and refills records, the list the adapter
 * reads.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.RedpacketRecordInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class RedPacketRecordsActivity extends BaseTitleActivity implements XListViewListener {
    
    private ExListView listView;
    private List<RedpacketRecordInfo> records;
    private Context context;
    private RedPacketRecordAdapter adapter;
    
    private SimpleDraweeView headerAvatar;
    private TextView headerDesc;
    private TextView headerAmount;
    
    /**
     * Written by the network callback from the reply's top level, even when code is non-zero, and
     * read later by handler when it fills the header.
     */
    private String accountName;
    private String totalFee;
    
    /**
     * Left empty; initViews turns both pull gestures off.
     */
    @Override
    public void onRefresh() {
        
    }
    
    @Override
    public void onLoadMore() {
        
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateContent(R.layout.activity_redpacket_records);
        context = this;
        initTitleBar();
        this.initViews();
        this.loadRecords();
    }
    
    private void initTitleBar() {
        setTitleText(getResources().getString(R.string.my_red_packet_record));
        setRightViewVisible(false);
    }
    
    private void initViews() {
        records = new ArrayList<RedpacketRecordInfo>();
        
        listView = (ExListView)findViewById(R.id.activity_redpacket_records_list);
        // Inflated without a parent and added as a list header, so it scrolls with the records.
        View headerView = View.inflate(context, R.layout.view_redpacket_records_header, null);
        headerAvatar = (SimpleDraweeView)headerView.findViewById(R.id.view_redpacket_records_header_headimg);
        headerDesc = (TextView)headerView.findViewById(R.id.view_redpacket_records_header_desc);
        headerAmount = (TextView)headerView.findViewById(R.id.view_redpacket_records_header_amount);
        listView.addHeaderView(headerView);
        adapter = new RedPacketRecordAdapter(context, records);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        
    }
    
    private void loadRecords() {
        // The dialog is dismissed in onError and at the end of onSuccess, whatever the status or
        // code.
        DialogUtils.showProgressDialog(context, this.getResources().getString(R.string.please_wait));
        UserApi.listRedPacketRecords(context, ApiUrls.RED_PACKET_RECORDS, new HttpRequester.HttpCallback() {
            
            @Override
            public void onError(int what, Exception error, String errorCode) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
                DialogUtils.dismissProgressDialog(context);
            }
            
            @Override
            public void onSuccess(int what, String result) {
                LogUtils.logError("success--" + result);
                // Only HTTP 200 is parsed. code falls back to -1 when absent, which leads to a
                // toast of msg instead of a list update.
                if (200 == what) {
                    int code = JsonUtils.getInt(result, "code", -1);
                    accountName = JsonUtils.getString(result, "account_name", "");
                    totalFee = JsonUtils.getString(result, "total_fee", "");
                    String msg = JsonUtils.getString(result, "msg", "");
                    if (code == 0) {
                        try {
                            // Records come from the top-level records array, read as JSON text and
                            // parsed by Gson.
                            String recordsJson = JsonUtils.getString(result, "records", "");
                            List<RedpacketRecordInfo> records = new Gson().fromJson(recordsJson,
                                new TypeToken<List<RedpacketRecordInfo>>() {}.getType());
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = records;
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
                
                DialogUtils.dismissProgressDialog(context);
            }
        });
    }
    
    private Handler handler = new Handler() {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // The avatar comes from the locally stored user via UserInfoDao, not from the
                    // reply.
                    headerAvatar.setImageURI(Uri.parse(new UserInfoDao(context).queryUser().getAvatar()));
                    // The description is the account name followed by the received-in-all string;
                    // the amount is totalFee exactly as sent.
                    headerDesc.setText(accountName + getResources().getString(R.string.received_in_all));
                    headerAmount.setText(totalFee);
                    // clear then addAll keeps the same list object the adapter holds, so
                    // notifyDataSetChanged shows the new rows.
                    records.clear();
                    records.addAll((List<RedpacketRecordInfo>)msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        
    };
    
    class RedPacketRecordAdapter extends BaseAdapter {
        Context context;
        
        List<RedpacketRecordInfo> records;
        
        /**
         * Cached child views of one row, stored in the row's tag so recycled rows skip lookups.
         */
        class RedPacketRecordViewHolder {
            
            TextView fee;
            
            TextView from;
            
            TextView time;
        }
        
        /**
         * The list passed as records is kept by reference, so later changes to it show after
         * notifyDataSetChanged.
         */
        public RedPacketRecordAdapter(Context context, List<RedpacketRecordInfo> records) {
            this.context = context;
            this.records = records;
        }
        
        @Override
        public int getCount() {
            return records.size();
        }
        
        @Override
        public Object getItem(int position) {
            return records.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RedPacketRecordViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_redpacket_record, null);
                viewHolder = new RedPacketRecordViewHolder();
                viewHolder.fee = (TextView)convertView.findViewById(R.id.item_redpacket_record_fee);
                viewHolder.from = (TextView)convertView.findViewById(R.id.item_redpacket_record_from);
                viewHolder.time = (TextView)convertView.findViewById(R.id.item_redpacket_record_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RedPacketRecordViewHolder)convertView.getTag();
            }
            // The fee is followed by the yuan unit string, and the source is prefixed with the
            // from string.
            viewHolder.fee.setText(records.get(position).getFee() + getResources().getString(R.string.yuan));
            viewHolder.time.setText(records.get(position).getCreate_time());
            viewHolder.from.setText(getResources().getString(R.string.from) + records.get(position).getFrom());
            
            return convertView;
        }
    }
}
