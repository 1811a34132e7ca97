/*
 * Main screen with two bottom tabs, home and profile, each a fragment in one container; switching
 * hides the current fragment and shows the target, adding it the first time. onCreate sets up the
 * title bar and tabs, selects the home tab, and asks BaseApplication for an update check whose
 * answer comes back through handler as message 9999999. Exiting takes two back presses within two
 * seconds and ends the process. Result 10000 refreshes the profile, and 10002 restarts at the
 * login screen.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.app.BaseApplication;
import com.jalvilio.fragment.HomeFragment;
import com.jalvilio.fragment.MyCenterFragment;
import com.jalvilio.model.AppUpdateInfo;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.common.util.AppUpdater;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页Activity
 */
public class ClassGroupMainActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; true during the two-second window after the first
     * back press.
     */
    private static Boolean exitPending = false;

    private Context context;

    private RelativeLayout homeLayout, meLayout;
    private ImageView homeIcon, meIcon;
    private TextView homeText, meText;

    /**
     * currentFragment is the one on screen; switchFragment hides it before showing another.
     */
    private Fragment homeFragment, meFragment, currentFragment;

    /**
     * 初始化底部的控件
     */
    private void initViews() {
        homeLayout = (RelativeLayout) findViewById(R.id.activity_main_bottom_home_layout);
        meLayout = (RelativeLayout) findViewById(R.id.activity_main_bottom_me_layout);

        homeLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

        homeIcon = (ImageView) findViewById(R.id.activity_main_bottom_home);
        meIcon = (ImageView) findViewById(R.id.activity_main_bottom_me);

        homeText = (TextView) findViewById(R.id.activity_main_bottom_home_txt);
        meText = (TextView) findViewById(R.id.activity_main_bottom_me_txt);
    }

    /**
     * Fragment之间的切换
     */
    private void switchFragment(FragmentTransaction transaction, Fragment targetFragment) {
        // Does nothing when the target is already on screen. Each fragment is added once and only
        // shown afterwards, so it keeps its state across switches; currentFragment must already be
        // set, which initHomeTab does from onCreate.
        if (currentFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.content_layout, targetFragment).commit();
            } else {
                transaction.hide(currentFragment).show(targetFragment).commit();
            }
            currentFragment = targetFragment;
        }

    }

    /**
     * 初始化选中首页标签
     */
    private void initHomeTab() {

        // The fragment is added and its tab marked only when it is not already in the container.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        if (!homeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, homeFragment)
                    .commit();
            currentFragment = homeFragment;
            resetBottomTabs();
            homeIcon.setImageResource(R.drawable.icon_mainpage_class_pressed);
            homeText.setTextColor(getResources().getColor(R.color.white));
            setTitleText(getResources().getString(R.string.app_name));
        }

        // 搜索按钮
        setRightIcon(R.drawable.icon_search);
        setRightViewVisible(true);

        setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ClassSearchActivity.class));
            }
        });
    }

    /**
     * Greys both tabs; callers then highlight the chosen one.
     */
    private void resetBottomTabs() {

        homeIcon.setImageResource(R.drawable.icon_mainpage_class_normal);
        homeText.setTextColor(getResources().getColor(R.color.grep_txt));

        meIcon.setImageResource(R.drawable.icon_mainpage_person_normal);
        meText.setTextColor(getResources().getColor(R.color.grep_txt));

    }

    /**
     * 显示首页
     */
    private void showHomeTab() {

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switchFragment(transaction, homeFragment);
        resetBottomTabs();
        homeIcon.setImageResource(R.drawable.icon_mainpage_class_pressed);
        homeText.setTextColor(getResources().getColor(R.color.white));
        setTitleText(getResources().getString(R.string.app_name));
        setRightViewVisible(true);

    }

    /**
     * 显示个人中心
     */
    private void showMeTab() {

        if (meFragment == null) {
            meFragment = new MyCenterFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switchFragment(transaction, meFragment);
        resetBottomTabs();
        meIcon.setImageResource(R.drawable.icon_mainpage_person_pressed);
        meText.setTextColor(getResources().getColor(R.color.white));
        setTitleText(getResources().getString(R.string.profile));
        setRightViewVisible(false);

    }

    /**
     * The first press sets the flag and shows a hint. A second press while the flag is still set
     * finishes the screen and ends the whole process with System.exit(0).
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(context, getResources().getString(R.string.press_again_to_exit));
            // TimerTask runs on a background thread and clears the flag after two seconds, ending
            // the exit window; the timer's thread then ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }


    /**
     * After finishing, drops the references to both fragments and to the current one.
     */
    @Override
    public void finish() {
        super.finish();

        getSupportFragmentManager().beginTransaction().remove(homeFragment);
        getSupportFragmentManager().beginTransaction().remove(meFragment);

        homeFragment = null;
        meFragment = null;
        currentFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 refreshes the profile shown in meFragment after a successful result. A screen
        // made anew has no meFragment until the Me tab is opened, which then reads the profile.
        if (resultCode == RESULT_OK && requestCode == 10000 && meFragment != null) {
            // 刷新我的中心用户信息
            ((MyCenterFragment) meFragment).refreshUserInfo();
        }

        // 10002 opens the login screen and closes this one.
        if (resultCode == RESULT_OK && requestCode == 10002) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

    /**
     * Created on the main thread, so update checks can post their result here. msg.obj carries the
     * AppUpdateInfo and arg1 is passed on to AppUpdater.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9999999: {
                    AppUpdateInfo updateInfo = (AppUpdateInfo) msg.obj;
                    AppUpdater appUpdater = new AppUpdater(context, updateInfo, msg.arg1);
                    appUpdater.checkUpdate();
                    break;
                }
            }
        }
    };

    /**
     * super is not called, so no view or fragment state goes into the bundle; a recreated screen
     * starts from onCreate with new fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_main_bottom_home_layout: {
                showHomeTab();
                break;
            }
            case R.id.activity_main_bottom_me_layout: {
                showMeTab();
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_class_group_main);

        context = ClassGroupMainActivity.this;

        // init toolbar

        setTitleBarVisible(true);
        setBackVisible(false);
        setRightViewVisible(false);

        // init views
        initViews();

        // init select tab initHomeTab
        initHomeTab();

        // check app update
        BaseApplication.checkAppUpdate(9999999, handler);
    }

    /**
     * Back goes to handleBackPress; every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }
}
