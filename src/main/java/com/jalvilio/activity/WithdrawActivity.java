/*
 * Withdrawal screen with four swipeable tabs, each a fragment in a ViewPager: profit records,
 * per-lecture profits, withdrawal records and the withdrawal application. Tapping a tab's text
 * selects its page. Selecting a page moves an underline image by a quarter of the screen width per
 * position. onCreate sets the title, builds the pager, then sizes the underline; tabLine must
 * already be looked up and screenWidth set before a page change moves it.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.fragment.LectureProfitsFragment;
import com.jalvilio.fragment.ProfitsRecordFragment;
import com.jalvilio.fragment.WithdrawApplyFragment;
import com.jalvilio.fragment.WithdrawRecordFragment;
import com.jalvilio.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现主页面
 */
public class WithdrawActivity extends BaseTitleActivity {

    private Context context;
    /**
     * Set in initTabLine and used by every underline move; it is zero until then.
     */
    private int screenWidth;
    private ViewPager viewPager;
    private TextView profitsTab;//收益列表
    private TextView lectureProfitsTab;//单堂收益
    private TextView recordsTab;//提现记录
    private TextView applyTab;//提现申请
    private ImageView tabLine;//下划线
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private Fragment profitsFragment;
    private Fragment lectureProfitsFragment;
    private Fragment recordsFragment;
    private Fragment applyFragment;

    private void initViews() {
        setTitleText(getResources().getString(R.string.withdraw));
        setRightViewVisible(false);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();

        viewPager = (ViewPager) findViewById(R.id.activity_withdraw_viewpager);
        profitsTab = (TextView) findViewById(R.id.activity_withdraw_tab_profits_list);
        lectureProfitsTab = (TextView) findViewById(R.id.activity_withdraw_tab_lecture_profits);
        recordsTab = (TextView) findViewById(R.id.activity_withdraw_tab_withdraw_records);
        applyTab = (TextView) findViewById(R.id.activity_withdraw_tab_withdraw_apply);
        tabLine = (ImageView) findViewById(R.id.activity_withdraw_tab_below_line);

        // The tab indexes match the order in which the fragments are added below, so index 0 shows
        // ProfitsRecordFragment, 1 LectureProfitsFragment, 2 WithdrawRecordFragment and 3
        // WithdrawApplyFragment.
        profitsTab.setOnClickListener(new TabClickListener(0));
        lectureProfitsTab.setOnClickListener(new TabClickListener(1));
        recordsTab.setOnClickListener(new TabClickListener(2));
        applyTab.setOnClickListener(new TabClickListener(3));

        profitsFragment = new ProfitsRecordFragment();
        lectureProfitsFragment = new LectureProfitsFragment();
        recordsFragment = new WithdrawRecordFragment();
        applyFragment = new WithdrawApplyFragment();

        fragments.add(profitsFragment);
        fragments.add(lectureProfitsFragment);
        fragments.add(recordsFragment);
        fragments.add(applyFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // With four pages, at most three can be off screen, so a limit of 4 keeps all four
        // fragments created while swiping.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Must run after initViewPager, which looks up tabLine. The underline is a quarter of the screen
     * width, for example 1080 px gives 270 px.
     */
    private void initTabLine() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        LayoutParams lp = (LayoutParams) tabLine.getLayoutParams();
        lp.width = screenWidth / 4;
        tabLine.setLayoutParams(lp);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_withdraw);

        context = this;

        initViews();
        initViewPager();
        initTabLine();
    }

    /**
     * ViewPager适配器
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The activity's fragment list; the page order is the list order.
         */
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int currentPosition) {
            LogUtils.logError("current position----" + currentPosition);
            LayoutParams lp = (LayoutParams) tabLine.getLayoutParams();
            // The margin is the position times a quarter of the screen width. On a 1080 px screen,
            // positions 0 to 3 give 0, 270, 540 and 810 px. Any other position leaves the margin
            // unchanged.
            if (currentPosition == 0) {
                lp.leftMargin = 0;
            } else if (currentPosition == 1) {
                lp.leftMargin = screenWidth / 4;
            } else if (currentPosition == 2) {
                lp.leftMargin = screenWidth / 4 * 2;
            } else if (currentPosition == 3) {
                lp.leftMargin = screenWidth / 4 * 3;
            }

            tabLine.setLayoutParams(lp);
        }
    }

    /**
     * 头标点击监听
     */
    class TabClickListener implements OnClickListener {

        /**
         * Page index that this tab selects, fixed when the listener is constructed.
         */
        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }
}
