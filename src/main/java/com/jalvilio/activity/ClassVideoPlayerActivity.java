/*
 * Plays a video full screen with the ijkplayer PlayerView. onCreate inflates the player layout,
 * reads the video_url, thumb_url and title extras, then builds and starts a PlayerView on that
 * layout; its back callback finishes the activity. The configuration, back-press and lifecycle
 * methods forward to the player only when it exists, since player stays null when video_url is
 * missing.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.dou361.ijkplayer.listener.OnPlayerBackListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.lizhiweike.R;
import com.jalvilio.util.LogUtils;

public class ClassVideoPlayerActivity extends Activity {
    private PlayerView player;
    private View rootView;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;


        // The root view is kept because PlayerView is built on top of it.
        rootView = LayoutInflater.from(this).inflate(R.layout.simple_player_view_player, null);
        setContentView(rootView);

        if (!getIntent().hasExtra("video_url")) {
            finish();
        } else {


            // Falls back to an empty string when the extra is present but holds no value.
            String vUrl = getIntent().getExtras().getString("video_url", "");

            LogUtils.logError("video-url--" + vUrl);

            String thumbUrl = getIntent().getExtras().getString("thumb_url", "");
            String title = getIntent().getExtras().getString("title", "");


        // Touch control stays on, auto reconnect is enabled with the given delay value, the menu
        // is hidden, and startPlay begins playback of vUrl.
        player = new PlayerView(this, rootView)
                .setTitle(title)
                .setScaleType(0)
                .forbidTouch(false)
                .setAutoReConnect(true, 3000)
                .setNetWorkTypeTie(true)
                .hideMenu(true)
                .setPlaySource(vUrl)
                .setPlayerBackListener(new OnPlayerBackListener() {
                    @Override
                    public void onPlayerBack() {
                        finish();
                    }
                })
                .startPlay();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; only when it reports it did not handle it does the
        // activity go back.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }
}
