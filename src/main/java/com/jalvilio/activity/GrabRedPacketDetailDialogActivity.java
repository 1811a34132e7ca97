/*
 * Dialog-styled screen for one red packet: a header with the sender, the description and the grab
 * status, above a paged list of who grabbed how much. The header comes entirely from intent
 * extras, and the screen closes at once if redPacketId is missing. The list is loaded from the
 * server: offset -1 replaces its contents (first load and pull-to-refresh), any other offset
 * appends, and each reply's next_offset drives the next load-more. The activity and its adapter
 * share one ArrayList, which the handler changes before notifying the adapter.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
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
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.RedPacketListInfo;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包详情的弹窗
 *
 */
public class GrabRedPacketDetailDialogActivity extends Activity implements XListViewListener{

	private Context context;
	
	private String desc = "";               //红包描述
	private String senderNickName = "";     //红包发送者昵称
	private String senderHeadImg = "";      //红包发送者头像
	private int totalCount = 0;             //红包总数量
	private int availableCount = 0;         //还可领的红包数量
	private int totalFee = 0;               //红包总金额  单位：分
	
	private int redPacketId = 0;            //红包Id
	private TextView senderView;            //谁发的红包
	private TextView descView;              //红包描述
	private TextView statusView;            //已领取X/Y个，共计Z元
	private SimpleDraweeView headView;      //红包发送人的头像
	private ExListView listView;            //领取记录列表
	/**
	 * Offset of the next page, taken from the reply's next_offset. -1 means there is none, and
	 * load-more then only stops the indicators.
	 */
	private int nextOffset = -1;
	
	/**
	 * Holds the same list object as packets, so appending to packets in the handler is seen by the
	 * adapter.
	 */
	private RedPacketAdapter adapter;
	private ArrayList<RedPacketListInfo> packets;
	/**
	 * What 1000 replaces the list and what 2000 appends to it; a 2000 with a null or empty list
	 * only stops the indicators, and both stop refresh and load-more.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				 adapter.replacePackets((ArrayList<RedPacketListInfo>)(msg.obj));
				 adapter.notifyDataSetChanged();
				 listView.stopRefresh();
				 listView.stopLoadMore();
				break;
			case 2000:
				if(msg.obj != null) {
					if(((ArrayList<RedPacketListInfo>)(msg.obj)).size() > 0) {
						packets.addAll((ArrayList<RedPacketListInfo>)(msg.obj));
						adapter.notifyDataSetChanged();
					}
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				break;
				
			}
		}
		
	};
	
	/**
	 * 加载红包列表
	 * @param offset 加载的起始偏移，当为-1时代表是刷新操作，其余代表是加载更多的操作
	 */
	private void loadRedPackets(final int offset){
		// The offset is passed through unchanged, including -1 for a refresh.
		LectureApi.listRedpackRecords(context, ApiUrls.URL_RED_PACKET_RECORDS, redPacketId, offset, new HttpRequester.HttpCallback() {
			
			@Override
			public void onSuccess(int code, String result) {
				LogUtils.logError("success--" + result);
				if (200 == code && !TextUtils.isEmpty(result)) {
					int ret_code = JsonUtils.getInt(result, "code", -1);
					String ret_msg = JsonUtils.getString(result, "msg", "");
					if (ret_code == 0){
						// records is read as a string and parsed by Gson into a list of
						// RedPacketListInfo.
						String strRecords = JsonUtils.getString(result, "records", "");
						// Updated on refreshes as well, so a refresh restarts paging from the
						// server's new next_offset, or -1 if the reply has none.
						nextOffset = JsonUtils.getInt(result, "next_offset", -1);
							
						Gson gson = new Gson();
						ArrayList<RedPacketListInfo> redpacketRecords = gson.fromJson(strRecords, new TypeToken<List<RedPacketListInfo>>(){}.getType());
						Message msg = Message.obtain();
						// The message kind follows the requested offset, not the offset returned
						// by the server.
						if(offset == -1) {
							msg.what = 1000;
						} else {
							msg.what = 2000;
						}
						msg.obj = redpacketRecords;
						handler.sendMessage(msg);
						
					} else {
						ToastUtils.showToast(context, ret_msg);
						// A server error code shows msg and stops the indicators without touching
						// the list.
						handler.sendEmptyMessage(2000);
					}
				} else {
					ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
					handler.sendEmptyMessage(2000);
				}
			}
			
			@Override
			public void onError(int code, Exception e, String error) {
				LogUtils.logError("fail -- " + error);
				ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
				// An empty 2000 only stops the pull indicators.
				handler.sendEmptyMessage(2000);
			}
		});
		
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		listView = (ExListView)findViewById(R.id.dialog_grab_red_packet_detail_list);
		View header = View.inflate(context, R.layout.view_red_packet_list_header, null);
		senderView = (TextView)header.findViewById(R.id.view_red_packet_list_header_sender);
		descView = (TextView)header.findViewById(R.id.view_red_packet_list_header_desc);
		statusView = (TextView)header.findViewById(R.id.view_red_packet_list_header_status);
		headView = (SimpleDraweeView)header.findViewById(R.id.view_red_packet_list_header_headimg);
		listView.addHeaderView(header);
	    packets = new ArrayList<RedPacketListInfo>();
		adapter = new RedPacketAdapter(context, packets);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}
	
	/**
	 * 绑定头部的信息
	 */
	private void bindHeader(){
		// Each extra is cast directly; the Integer extras are unboxed into the int fields.
		desc = (String)getIntent().getExtras().get("desc");
		senderNickName = (String)getIntent().getExtras().get("senderNickName");
		senderHeadImg = (String)getIntent().getExtras().get("senderHeadImg");
		totalCount = (Integer)getIntent().getExtras().get("totalCount");
		availableCount = (Integer)getIntent().getExtras().get("availableCount");
		totalFee = (Integer)getIntent().getExtras().get("totalFee");
		redPacketId = (Integer)getIntent().getExtras().get("redPacketId");
		
		senderView.setText(getResources().getString(R.string.red_packet_from) + senderNickName);
		descView.setText(desc);
		// Shows grabbed/total and the total in yuan: totalCount 10, availableCount 3 and totalFee
		// 1550 give 7, 10 and "15.50".
		statusView.setText(String.format(getResources().getString(R.string.red_packet_grab_status), (totalCount - availableCount), totalCount , String.format("%.2f", (totalFee / 100.0))));
		headView.setImageURI(Uri.parse(senderHeadImg));
	}
	/**
	 * Reads rows from the list it was given, which is the activity's packets instance.
	 */
	class RedPacketAdapter extends BaseAdapter{
		Context context;
		List<RedPacketListInfo> packets;

		public RedPacketAdapter(Context context, List<RedPacketListInfo> packets) {
			super();
			this.context = context;
			this.packets = packets;
		}
		/**
		 * Clears and refills in place, keeping the shared list instance. A missing page leaves it
		 * empty.
		 */
		public void replacePackets(List<RedPacketListInfo> packets){
			// Clearing the existing list instead of assigning a new one keeps the activity's
			// packets and this adapter pointing at the same data.
			this.packets.clear();
			if (packets != null) {
				this.packets.addAll(packets);
			}
		}
		@Override
		public int getCount() {
			return packets.size();
		}

		@Override
		public Object getItem(int position) {
			return packets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled by keeping a ViewHolder in the view's tag, so findViewById runs
			// only when a new row is inflated.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_red_packet_list, null);
				holder = new ViewHolder();
				holder.nicknameView = (TextView)convertView.findViewById(R.id.item_red_packet_list_nickname);
				holder.timeView = (TextView)convertView.findViewById(R.id.item_red_packet_list_time);
				holder.feeView = (TextView)convertView.findViewById(R.id.item_red_packet_list_fee);
				holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.item_red_packet_list_headimg);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.timeView.setText(packets.get(position).getGrab_time());
			holder.nicknameView.setText(packets.get(position).getNickname());
			// The fee in cents is shown with two decimals plus the yuan suffix, e.g. 88 becomes
			// "0.88".
			holder.feeView.setText(String.format("%.2f", (packets.get(position).getFee() / 100.0))+ getResources().getString(R.string.yuan));
			Uri uri = Uri.parse(packets.get(position).getHeadimgurl());
			holder.avatar.setImageURI(uri);
			return convertView;
		}
		class ViewHolder{
			SimpleDraweeView avatar;
			TextView nicknameView;
			TextView timeView;
			TextView feeView;
		}
		
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_grab_red_packet_detail);
		context = this;
		// Without redPacketId the screen closes before any view setup or loading.
		if(!getIntent().hasExtra("redPacketId")) {
			finish();
		} else {
			initViews();
			// initViews must come first because bindHeader writes into the header views;
			// bindHeader also sets redPacketId, which loadRedPackets sends.
			bindHeader();
			loadRedPackets(-1);
		}
	}
	/**
	 * Only the close view is handled here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_grab_red_packet_detail_close:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		// A refresh always starts again from -1, whatever nextOffset holds.
		loadRedPackets(-1);
	}
	@Override
	public void onLoadMore() {
		if (nextOffset != -1) {
			loadRedPackets(nextOffset);
		} else {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
}
