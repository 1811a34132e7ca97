/*
 * Shows the home screen: a header with banners and three sort tabs above a two-column list of
 * lectures fetched page by page. loadBanners and loadLectures call DiscoverApi and post the parsed
 * results to handler, which updates the header, the three per-tab lists and the adapter. Each tab
 * keeps its own list and its own next-page counter, so switching tabs shows what was already
 * fetched, and pulls on the list act on the tab held in sortType. onViewCreated must build the
 * list view, then the data and adapter, then the tab listener, before the first loads start.
 */
package com.jalvilio.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.BannerInfo;
import com.jalvilio.model.HomeLectureInfo;
import com.jalvilio.net.DiscoverApi;
import com.jalvilio.net.DiscoverApi.OrderType;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;
import com.jalvilio.widget.ExListView.XListViewListener;
import com.jalvilio.widget.HomeHeaderView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements XListViewListener {

	/**
	 * Pull list with this fragment as its XListViewListener, so a pull down calls onRefresh and a
	 * pull up calls onLoadMore.
	 */
	ExListView listView;

	private Context context;
	
	/**
	 * Header added above the list rows; it receives the banner data and owns the three sort tabs.
	 */
	HomeHeaderView headerView;

	/**
	 * One adapter serves all three tabs; updateData points it at the list of whichever tab is
	 * shown.
	 */
	LectureAdapter adapter;
	
	ArrayList<BannerInfo> bannerList;
	/**
	 * Lecture lists for the default, hot and newest tabs; handler replaces a tab's list on refresh
	 * and appends to it on load-more.
	 */
	ArrayList<HomeLectureInfo> lectureList;
	ArrayList<HomeLectureInfo> hotList;
	ArrayList<HomeLectureInfo> newList;

	/**
	 * Tab currently shown; onRefresh, onLoadMore and handler read it to pick the list and page
	 * counter to use.
	 */
	OrderType sortType;
	
	/**
	 * Counts banner requests sent; loadBanners retries only while this is below 5.
	 */
	int bannerRetryCount = 0;
	
	/**
	 * Next page each tab asks for on load-more; set to page + 1 after a successful fetch and reset
	 * to 1 on refresh.
	 */
	int defaultPage;
	int hotPage;
	int newPage = 1;

	/**
	 * Fetches one page of lectures and hands the parsed list to handler as message 2000 when
	 * isRefresh is true, else 3000, with arg1 naming the tab. The callback uses the sortType
	 * parameter, not the field, so a late reply still lands in the tab that asked for it even if
	 * the user has switched tabs since.
	 */
	private void loadLectures(final OrderType sortType, final int page, int limit, final boolean isRefresh) {
		DiscoverApi.listByOrder(context, ApiUrls.HOME_LECTURE_LIST, sortType, page, limit, new HttpCallback() {
			
			@Override
			public void onSuccess(int code, String result) {
				LogUtils.logError("success--" + result);
				// A reply counts only when the HTTP code is 200, the body is non-empty and its
				// JSON code field is 0; otherwise the no-network toast shows and 4000 stops the
				// pull indicators.
				if (code == 200 && !TextUtils.isEmpty(result)) {
					int status = JsonUtils.getInt(result,"code",-1);
					if (status == 0) {
						String json = JsonUtils.getString(result, "data", "");
						Gson gson = new Gson();

						ArrayList<HomeLectureInfo> lectureList = gson.fromJson(json,
								new TypeToken<List<HomeLectureInfo>>() {
								}.getType());
						Message msg = Message.obtain();
						if (isRefresh) {
							msg.what = 2000;
						} else {
							msg.what = 3000;
						}
						
						// Tabs are matched by value string; arg1 0, 1 or 2 selects default, hot or
						// newest in handler. The counter moves past the page just loaded: a
						// refresh of page 1 sets it to 2, so the next load-more asks for page 2
						// and then sets 3.
						if (sortType.getValue().equals(OrderType.DEFAULT.getValue())) {
							msg.arg1 = 0;
							defaultPage = page + 1;
						} else if (sortType.getValue().equals(OrderType.HOTEST.getValue())) {
							msg.arg1 = 1;
							hotPage = page + 1;
						} else {
							msg.arg1 = 2;
							newPage = page + 1;
						}
						
						// The parsed list object itself is passed; handler either adopts it as the
						// tab's list or appends its items.
						msg.obj = lectureList;
						handler.sendMessage(msg);
					} else {
						ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
						handler.sendEmptyMessage(4000);
					}
				} else {
					ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
					handler.sendEmptyMessage(4000);
				}
			}
			
			// Failures are only logged, with no toast; message 4000 stops the pull indicators.
			@Override
			public void onError(int code, Exception e, String errorMsg) {
				LogUtils.logError("fail -- " + errorMsg);
				handler.sendEmptyMessage(4000);
			}
		});
	}
	
	/**
	 * Requests the banner list and posts it to handler as message 1000. A non-200 or empty reply,
	 * or an error, makes it call itself again; since the counter rises before each request and a
	 * retry needs it below 5, at most five requests go out (counts 1 through 5).
	 */
	private void loadBanners() {
		bannerRetryCount++;
		
		DiscoverApi.getList(context, ApiUrls.HOME_BANNER_LIST, new HttpCallback() {
			
			@Override
			public void onSuccess(int code, String result) {
				if (code == 200 && !TextUtils.isEmpty(result)) {
					// Unlike the lecture replies, the JSON code field is not checked here; the
					// data array is parsed directly.
					String json = JsonUtils.getString(result, "data", "");
					Gson gson = new Gson();

					ArrayList<BannerInfo> bannerList = gson.fromJson(json,
							new TypeToken<ArrayList<BannerInfo>>() {
							}.getType());
					
					Message msg = Message.obtain();
					msg.what = 1000;
					msg.obj = bannerList;
					handler.sendMessage(msg);
				} else {
					if (bannerRetryCount < 5) {
						loadBanners();
					}
				}

			}
			
			@Override
			public void onError(int code, Exception e, String errorMsg) {
				if (bannerRetryCount < 5) {
					loadBanners();
				}
			}
		});
	}
	
	/**
	 * Looks views up in rootView, so it can run only after onCreateView has inflated the layout.
	 */
	private void initListView() {
		listView = (ExListView) rootView.findViewById(R.id.fragment_home_list);
		
		headerView = new HomeHeaderView(context);
		listView.addHeaderView(headerView);
		
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}
	
	/**
	 * Starts on the default tab with empty lists, the adapter bound to lectureList; the empty
	 * banner list stays until message 1000 replaces it.
	 */
	private void initData() {
		sortType = OrderType.DEFAULT;
		bannerList = new ArrayList<BannerInfo>();
		headerView.setBannerDataList(bannerList);
		
		lectureList = new ArrayList<HomeLectureInfo>();
		hotList = new ArrayList<HomeLectureInfo>();
		newList = new ArrayList<HomeLectureInfo>();
		adapter = new LectureAdapter(context, lectureList);
		listView.setAdapter(adapter);
	}
	
	private void initTabListener() {
		// A tab shows its cached list at once and fetches only when that list is empty; sortType
		// is set before onRefresh because onRefresh reads it to choose the order and page counter.
		headerView.setTabClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_home_header_sort_layout:
					headerView.setTabTextColor(1);
					adapter.updateData(lectureList);
					sortType = OrderType.DEFAULT;
					if (lectureList.size() == 0) {
						defaultPage = 1;
						onRefresh();
					}
					break;
				case R.id.view_home_header_hot_layout:
					headerView.setTabTextColor(2);
					adapter.updateData(hotList);
					sortType = OrderType.HOTEST;
					if (hotList.size() == 0) {
						hotPage = 1;
						onRefresh();
					}
					break;
				case R.id.view_home_header_new_layout:
					headerView.setTabTextColor(3);
					adapter.updateData(newList);
					sortType = OrderType.LASTEST ;
					if (newList.size() == 0) {
						newPage = 1;
						onRefresh();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		
		if (sortType.getValue().equals(OrderType.DEFAULT.getValue())) {
			defaultPage = 1;
			loadLectures(sortType, 1, 20, true);
		} else if (sortType.getValue().equals(OrderType.HOTEST.getValue())) {
			hotPage = 1;
			loadLectures(sortType, 1, 20, true);
		} else {
			newPage = 1;
			loadLectures(sortType, 1, 20, true);
		}
	}

	@Override
	public void onLoadMore() {
		if (sortType == OrderType.DEFAULT) {
			loadLectures(sortType, defaultPage, 20, false);
		} else if (sortType == OrderType.HOTEST) {
			loadLectures(sortType, hotPage, 20, false);
		} else {
			loadLectures(sortType, newPage, 20, false);
		}
	}
	
	// 1000: banners, 2000: refreshed lecture page, 3000: next lecture page, 4000: failed lecture page
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				headerView.setBannerDataList((ArrayList<BannerInfo>) msg.obj);
				break;
			case 2000:
				
				// On refresh the field is reassigned to the new list and, while its tab is shown,
				// the adapter pointed at it, so later appends (3000) land in the list the adapter
				// shows. arg1 values other than 1 and 2 go to the default tab.
				if (msg.arg1 == 1) {
					hotList = (ArrayList<HomeLectureInfo>) msg.obj;
					if (sortType == OrderType.HOTEST) {
						adapter.updateData(hotList);
					}
				} else if (msg.arg1 == 2) {
					newList = (ArrayList<HomeLectureInfo>) msg.obj;
					if (sortType == OrderType.LASTEST) {
						adapter.updateData(newList);
					}
				} else {
					lectureList = (ArrayList<HomeLectureInfo>) msg.obj;
					if (sortType == OrderType.DEFAULT) {
						adapter.updateData(lectureList);
					}
				}
				
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			// Appends to the tab's current list; if that list is the one the adapter holds,
			// notifyDataSetChanged redraws it with the new rows.
			case 3000:
				if (msg.arg1 == 1) {
					hotList.addAll((ArrayList<HomeLectureInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				} else if (msg.arg1 == 2) {
					newList.addAll((ArrayList<HomeLectureInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				} else {
					lectureList.addAll((ArrayList<HomeLectureInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case 4000:
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Lays lectures out two per row: row n shows item 2n on the left and item 2n + 1 on the right.
	 * items refers to one of the fragment's own lists, so appends made by handler appear after
	 * notifyDataSetChanged.
	 */
	class LectureAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<HomeLectureInfo> items;
		
		public LectureAdapter (Context context, ArrayList<HomeLectureInfo> items) {
			this.context = context;
			this.items = items;
		}
		
		/**
		 * Swaps the backing list reference, without copying, and redraws.
		 */
		public void updateData(ArrayList<HomeLectureInfo> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// two lectures per row
			if (items.size() % 2 == 1) {
				// Rounds up so an odd last item gets a row of its own: 5 items give 5 / 2 + 1 = 3
				// rows, 4 items give 2.
				return items.size() / 2 + 1;
			} else {
				return items.size() / 2;
			}
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, or inflates a new row and builds
			// its holder.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_main_home, null);
				holder = new ViewHolder();
				// Both halves use the same sub-layout, so the same IDs are looked up inside each
				// half to reach that half's own views.
				View firstView = convertView.findViewById(R.id.item_main_home_first_layout);
				View secondView = convertView.findViewById(R.id.item_main_home_second_layout);
				/**
				 * left view
				 */
				holder.leftHolder.statusLayout = firstView.findViewById(R.id.item_main_home_view_status_layout);
				holder.leftHolder.statusText = (TextView) firstView.findViewById(R.id.item_main_home_view_status_txt);
				holder.leftHolder.firstStatus = (RelativeLayout) firstView.findViewById(R.id.item_main_home_view_first_status);
				holder.leftHolder.secondStatus = (RelativeLayout) firstView.findViewById(R.id.item_main_home_view_second_status);
				holder.leftHolder.backgroundImage = (SimpleDraweeView)firstView
						.findViewById(R.id.item_main_home_view_backgroup);
				holder.leftHolder.finishIcon = (SimpleDraweeView)firstView
						.findViewById(R.id.item_main_home_view_finish);
				holder.leftHolder.coverImage = (SimpleDraweeView)firstView
						.findViewById(R.id.item_main_home_view_img);
				holder.leftHolder.nameText = (TextView)firstView.findViewById(R.id.item_main_home_view_name);
				holder.leftHolder.titleText = (TextView)firstView
						.findViewById(R.id.item_main_home_view_title);
				
				/**
				 * right view
				 */
				holder.rightHolder.statusLayout = secondView.findViewById(R.id.item_main_home_view_status_layout);
				holder.rightHolder.statusText = (TextView) secondView.findViewById(R.id.item_main_home_view_status_txt);
				holder.rightHolder.firstStatus = (RelativeLayout) secondView.findViewById(R.id.item_main_home_view_first_status);
				holder.rightHolder.secondStatus = (RelativeLayout) secondView.findViewById(R.id.item_main_home_view_second_status);
				holder.rightHolder.backgroundImage = (SimpleDraweeView)secondView
						.findViewById(R.id.item_main_home_view_backgroup);
				holder.rightHolder.finishIcon = (SimpleDraweeView)secondView
						.findViewById(R.id.item_main_home_view_finish);
				holder.rightHolder.coverImage = (SimpleDraweeView)secondView
						.findViewById(R.id.item_main_home_view_img);
				holder.rightHolder.nameText = (TextView)secondView.findViewById(R.id.item_main_home_view_name);
				holder.rightHolder.titleText = (TextView)secondView
						.findViewById(R.id.item_main_home_view_title);
				
				
				
				
				convertView.setTag( holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Status badge: closed shows the finish icon and hides the status layout; ready shows
			// the sign-up text; any other status shows the live text.
			if (items.get(position * 2).getCurrent_status().equals("closed")) {
				holder.leftHolder.finishIcon.setVisibility(View.VISIBLE);
				holder.leftHolder.statusLayout.setVisibility(View.GONE);
			} else if ( items.get(position * 2).getCurrent_status().equals("ready")) {
				//即将开始
				holder.leftHolder.finishIcon.setVisibility(View.GONE);
				holder.leftHolder.statusLayout.setVisibility(View.VISIBLE);
				holder.leftHolder.statusText.setText(getResources().getString(R.string.Sign_up));
			} else {
				//正在直播
				holder.leftHolder.finishIcon.setVisibility(View.GONE);
				holder.leftHolder.statusLayout.setVisibility(View.VISIBLE);
				holder.leftHolder.statusText.setText(getResources().getString(R.string.Live));
			}
			
			
			
			// Price and password flags choose the corner badges: both set fills both slots, only
			// one set fills just the first slot, neither leaves both transparent.
			if (items.get(position * 2).isNeed_money() && items.get(position * 2).isNeed_password()) {
				//收费课程和密码课程
				holder.leftHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture));
				holder.leftHolder.secondStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
			} else if (!items.get(position * 2).isNeed_money() && !items.get(position * 2).isNeed_password()) {
				//普通课程
				holder.leftHolder.firstStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.leftHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			} else if (items.get(position * 2).isNeed_money() && !items.get(position * 2).isNeed_password()) {
				//收费课程
				holder.leftHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture_radius));
				holder.leftHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			} else {
				//密码课程
				holder.leftHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
				holder.leftHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			
			holder.leftHolder.titleText.setText(items.get(position * 2).getName());
			holder.leftHolder.nameText.setText(items.get(position * 2).getAccount().getNickname());
			
			// The lecture cover goes into backgroundImage and the host account's head image into
			// coverImage.
			Uri uri = Uri.parse(items.get(position * 2).getCover());
			holder.leftHolder.backgroundImage.setImageURI(uri);
			
			Uri imgUri = Uri.parse(items.get(position * 2).getAccount().getHeadimgurl());
			holder.leftHolder.coverImage.setImageURI(imgUri);
			
			// The right item exists only when 2n + 1 is in range; with 5 items, row 2 would need
			// index 5, which is out of range, so the right half is skipped.
			if (position * 2 + 1 < items.size()) {
				

				if (items.get(position * 2 + 1).getCurrent_status().equals("closed")) {
					holder.rightHolder.finishIcon.setVisibility(View.VISIBLE);
					holder.rightHolder.statusLayout.setVisibility(View.GONE);
				} else if ( items.get(position * 2 + 1).getCurrent_status().equals("ready")) {
					//即将开始
					holder.rightHolder.finishIcon.setVisibility(View.GONE);
					holder.rightHolder.statusLayout.setVisibility(View.VISIBLE);
					holder.rightHolder.statusText.setText(getResources().getString(R.string.Sign_up));
				} else {
					//正在直播
					holder.rightHolder.finishIcon.setVisibility(View.GONE);
					holder.rightHolder.statusLayout.setVisibility(View.VISIBLE);
					holder.rightHolder.statusText.setText(getResources().getString(R.string.Live));
				}
			}

			// Listeners are set on every bind because rows are recycled; each captures this call's
			// position, so a click opens the lecture now shown and passes its lecid as data_id.
			convertView.findViewById(R.id.item_main_home_first_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LectureAdapter.this.context,
							ClassDetailActivity.class);
					intent.putExtra("data_id", items.get(position * 2).getLecid());
					LectureAdapter.this.context.startActivity(intent);
				}
			});
			
			
			
			
			// A recycled row may have had its right half hidden or shown before, so visibility is
			// set both ways on every bind.
			if (position * 2 + 1 < items.size()) {
				convertView.findViewById(R.id.item_main_home_second_layout).setVisibility(View.VISIBLE);
				

				
				if (items.get(position * 2 + 1).isNeed_money() && items.get(position * 2 + 1).isNeed_password()) {
					//收费课程和密码课程
					holder.rightHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture));
					holder.rightHolder.secondStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
				} else if (!items.get(position * 2 + 1).isNeed_money() && !items.get(position * 2 + 1).isNeed_password()) {
					//普通课程
					holder.rightHolder.firstStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					holder.rightHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				} else if (items.get(position * 2 + 1).isNeed_money() && !items.get(position * 2 + 1).isNeed_password()) {
					//收费课程
					holder.rightHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_charge_lecture_radius));
					holder.rightHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				} else {
					//密码课程
					holder.rightHolder.firstStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_password_lecture));
					holder.rightHolder.secondStatus.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
				
				
				holder.rightHolder.titleText.setText(items.get(position * 2 + 1).getName());
				holder.rightHolder.nameText.setText(items.get(position * 2 + 1).getAccount().getNickname());
				Uri rightUri = Uri.parse(items.get(position * 2 + 1).getCover());
				holder.rightHolder.backgroundImage.setImageURI(rightUri);
				
				Uri rightImgUri = Uri.parse(items.get(position * 2 + 1).getAccount().getHeadimgurl());
				holder.rightHolder.coverImage.setImageURI(rightImgUri);
				
				
				convertView.findViewById(R.id.item_main_home_second_layout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LectureAdapter.this.context,
								ClassDetailActivity.class);
						intent.putExtra("data_id", items.get(position * 2 + 1).getLecid());
						LectureAdapter.this.context.startActivity(intent);
					}
				});
			} else {
				convertView.findViewById(R.id.item_main_home_second_layout).setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Built once per inflated row and kept in its tag; the two inner holders start empty and
		 * getView fills their fields.
		 */
		class ViewHolder {
			LeftItemHolder leftHolder;
			RightItemHolder rightHolder;
			
			public ViewHolder () {
				leftHolder = new LeftItemHolder();
				rightHolder = new RightItemHolder();
			}
			
			/*
			 * 左边holder
			 */
			class LeftItemHolder {
				View statusLayout;// 播出课程直播时状态
				TextView statusText;
				SimpleDraweeView coverImage;
				SimpleDraweeView finishIcon;
				SimpleDraweeView backgroundImage;
				TextView nameText;
				TextView titleText;
				RelativeLayout firstStatus;
				RelativeLayout secondStatus;
			}

			/*
			 * 右侧holder
			 */
			class RightItemHolder {
				View statusLayout;// 播出课程直播时状态
				TextView statusText;
				SimpleDraweeView coverImage;
				SimpleDraweeView finishIcon;
				SimpleDraweeView backgroundImage;
				TextView nameText;
				TextView titleText;
				RelativeLayout firstStatus;
				RelativeLayout secondStatus;
			}
		}
	}

	View rootView;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Keeps the inflated root and the context for the init methods and loaders that run from
		// onViewCreated.
		rootView = inflater
				.inflate(R.layout.fragment_home, container, false);
		context = getContext();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData needs the list and header from initListView, and initTabListener needs the
		// adapter from initData; the first lecture load then uses the default tab set in initData.
		initListView();
		initData();
		initTabListener();
		
		loadBanners();
		loadLectures(sortType, 1, 20, true);
	}
}
