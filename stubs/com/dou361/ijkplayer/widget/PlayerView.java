/*
 * Stand-in for the dou361 ijkplayer video player view wrapper (a native video player that cannot
 * be had): plain; it keeps the root view, the title, the settings and the source it was given,
 * and whether it is playing. It never takes the back press.
 */
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.dou361.ijkplayer.listener.OnPlayerBackListener;

public class PlayerView {

    private final Activity activity;
    private final View rootView;
    private String title;
    private int scaleType;
    private boolean forbidTouch;
    private boolean autoReConnect;
    private int reConnectDelay;
    private boolean netWorkTypeTie;
    private boolean hideMenu;
    private String playSource;
    private OnPlayerBackListener playerBackListener;
    private boolean started;
    private boolean playing;

    public PlayerView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public PlayerView setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlayerView setScaleType(int scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public PlayerView forbidTouch(boolean forbidTouch) {
        this.forbidTouch = forbidTouch;
        return this;
    }

    public PlayerView setAutoReConnect(boolean autoReConnect, int delay) {
        this.autoReConnect = autoReConnect;
        this.reConnectDelay = delay;
        return this;
    }

    public PlayerView setNetWorkTypeTie(boolean netWorkTypeTie) {
        this.netWorkTypeTie = netWorkTypeTie;
        return this;
    }

    public PlayerView hideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
        return this;
    }

    public PlayerView setPlaySource(String url) {
        this.playSource = url;
        return this;
    }

    public PlayerView setPlayerBackListener(OnPlayerBackListener listener) {
        this.playerBackListener = listener;
        return this;
    }

    public PlayerView startPlay() {
        started = true;
        playing = true;
        return this;
    }

    /** The source given to setPlaySource. */
    public String getPlaySource() {
        return playSource;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
        playing = started;
    }

    public void onPause() {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
        started = false;
    }
}
