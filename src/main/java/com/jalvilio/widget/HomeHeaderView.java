/*
 * Builds a home screen header from an inflated layout: an auto-scrolling banner pager and three
 * tab areas whose labels are recolored to mark the selected tab. initView creates the banner
 * adapter and wires it to the pager. The adapter's click listener opens ClassDetailActivity for
 * the tapped banner. Auto scroll starts at construction, before any data arrives.
 * setBannerDataList fills the pager later. Tab clicks go to one listener supplied by the caller.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.adapter.BannerPagerAdapter;
import com.jalvilio.model.BannerInfo;
import com.jalvilio.widget.PagerView.AutoScrollViewPager;

import java.util.ArrayList;

public class HomeHeaderView extends LinearLayout {
    private AutoScrollViewPager bannerPager;
    LinearLayout sortLayout;
    LinearLayout hotLayout;
    LinearLayout newLayout;
    TextView sortText;
    TextView hotText;
    TextView newText;
    private BannerPagerAdapter bannerAdapter;
    private Context context;
    private ArrayList<BannerInfo> bannerDataList;

    public HomeHeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_home_header, this);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.view_home_header_viewpager);
        sortLayout = (LinearLayout) findViewById(R.id.view_home_header_sort_layout);
        hotLayout = (LinearLayout) findViewById(R.id.view_home_header_hot_layout);
        newLayout = (LinearLayout) findViewById(R.id.view_home_header_new_layout);
        sortText = (TextView) findViewById(R.id.view_home_header_sort_text);
        hotText = (TextView) findViewById(R.id.view_home_header_hot_text);
        newText = (TextView) findViewById(R.id.view_home_header_new_text);
        bannerAdapter = new BannerPagerAdapter(context);
        // Each banner click casts the item data to BannerInfo and starts ClassDetailActivity with
        // that banner's object id under the "data_id" extra.
        bannerAdapter.setOnBannerClickListener(new BannerPagerAdapter.BannerClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                BannerInfo info = (BannerInfo) data;
                Intent intent = new Intent(context, ClassDetailActivity.class);
                intent.putExtra("data_id", info.getObject_id());
                context.startActivity(intent);
            }
        });
        // The listener is attached before the adapter, but all its callbacks are empty, so page
        // changes trigger nothing here.
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        bannerPager.setAdapter(bannerAdapter);
        // Starts on the first page and begins auto scrolling at construction, while the adapter
        // may still have no banners.
        bannerPager.setCurrentItem(0);
        bannerPager.startAutoScroll();
    }


    /**
     * Hands the list to the adapter and calls notifyDataSetChanged so the pager rebuilds its
     * pages. The same reference is also kept in bannerDataList.
     */
    public void setBannerDataList(ArrayList<BannerInfo> bannerDataList) {
        this.bannerDataList = bannerDataList;
        bannerAdapter.setBannerList(bannerDataList);
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * The same listener is set on all three tab areas, so it must tell them apart by the View it
     * receives.
     */
    public void setTabClickListener(OnClickListener listener) {
        sortLayout.setOnClickListener(listener);
        hotLayout.setOnClickListener(listener);
        newLayout.setOnClickListener(listener);
    }

    /**
     * Colors the chosen tab and greys the other two. A value of 1 highlights sort in darkslateblue
     * and 2 highlights hot in red. Any other value, such as 0 or 3, highlights new in light_green.
     */
    public void setTabTextColor(int tab) {
        if (tab == 1) {//综合
            sortText.setTextColor(ContextCompat.getColor(context, R.color.darkslateblue));
            hotText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
            newText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
        } else if (tab == 2) {//热门
            sortText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
            hotText.setTextColor(ContextCompat.getColor(context, R.color.red));
            newText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
        } else {//最新
            sortText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
            hotText.setTextColor(ContextCompat.getColor(context, R.color.grep_txt));
            newText.setTextColor(ContextCompat.getColor(context, R.color.light_green));
        }
    }


    /**
     * Page change callbacks for the banner pager; all three methods are empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }
}
