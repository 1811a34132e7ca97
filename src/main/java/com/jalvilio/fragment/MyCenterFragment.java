/*
 * Shows the signed-in user's profile from UserInfoDao (avatar, nickname, optional introduction and
 * VIP logo) and wires each menu row to open another screen. onCreateView inflates the layout and
 * keeps the context; onViewCreated then finds the header views, fills them through refreshUserInfo
 * and attaches the click listeners. refreshUserInfo is public, so it can be called again to redraw
 * the header after the stored user changes.
 */
package com.jalvilio.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.activity.ClassBlackListActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.EditProfileActivity;
import com.jalvilio.activity.MyListenRecordsActivity;
import com.jalvilio.activity.MySubscribedLiveRoomActivity;
import com.jalvilio.activity.RedPacketRecordsActivity;
import com.jalvilio.activity.SettingsActivity;
import com.jalvilio.activity.WebActivity;
import com.jalvilio.activity.WithdrawActivity;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.LogUtils;

public class MyCenterFragment extends Fragment {

    /**
     * Root of the inflated layout; the init methods find all their views through it.
     */
    View rootView;
    private Context context;

    SimpleDraweeView avatarImage;
    SimpleDraweeView vipLogo;
    TextView nameText;
    TextView introText;

    /**
     * Each menu row opens one screen; the room listener reads UserInfoDao only when clicked, so it
     * sees the user stored at that moment.
     */
    private void initClickListeners() {
        rootView.findViewById(R.id.fragment_my_center_my_room_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the user's own live room, passing the stored user's liveroom_id as
                        // the liveroom_id extra.
                        UserInfoDao userInfoDao = new UserInfoDao(context);
                        Intent intent = new Intent(context,
                                ClassLiveRoomActivity.class);
                        LogUtils.logError("tester----"
                                + userInfoDao.queryUser());
                        intent.putExtra("liveroom_id",
                                userInfoDao.queryUser().getLiveroom_id());
                        startActivity(intent);
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_my_blacklist_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context,
                                ClassBlackListActivity.class));
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_my_subscribed_liveroom_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, MySubscribedLiveRoomActivity.class));
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_study_guide_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The article rows open WebActivity with a fixed article address in the
                        // url extra.
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra(
                                "url",
                                "http://articles.example/study-guide");
                        startActivity(intent);
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_contact_us_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra(
                                "url",
                                "http://articles.example/contact-us");
                        startActivity(intent);
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_listen_records_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context,
                                MyListenRecordsActivity.class));
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_edit_profile_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Started through the host activity, so the result for request code 10000
                        // reaches the activity's onActivityResult rather than this fragment's.
                        getActivity().startActivityForResult(
                                new Intent(context, EditProfileActivity.class), 10000);
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_apply_for_promotion_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra(
                                "url",
                                "http://articles.example/apply-for-promotion");
                        startActivity(intent);
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_my_redpacket_records_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, RedPacketRecordsActivity.class));
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_withdraw_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, WithdrawActivity.class));
                    }
                });

        rootView.findViewById(R.id.fragment_my_center_settings_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Also started through the host activity, with request code 10002, so the
                        // activity receives the result.
                        getActivity().startActivityForResult(
                                new Intent(context, SettingsActivity.class), 10002);
                    }
                });

    }

    /**
     * Must run before refreshUserInfo, which writes into these views.
     */
    private void initViews() {
        avatarImage = (SimpleDraweeView)rootView.findViewById(R.id.fragment_my_center_img);
        nameText = (TextView) rootView.findViewById(R.id.fragment_my_center_name);
        introText = (TextView) rootView.findViewById(R.id.fragment_my_center_introduction);
        vipLogo = (SimpleDraweeView) rootView.findViewById(R.id.fragment_my_center_vip_logo);
    }

    /**
     * Reads the stored user and redraws the header; each field comes from its own queryUser call.
     */
    public void refreshUserInfo() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        Uri imgUri = Uri.parse(userInfoDao.queryUser().getAvatar());
        avatarImage.setImageURI(imgUri);
        
        nameText.setText(userInfoDao.queryUser().getNickname());
        // An empty or null introduction hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(userInfoDao.queryUser().getIntroduction())) {
            introText.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
            introText.setText(userInfoDao.queryUser().getIntroduction());
        }
        
        // The VIP logo is visible only when the stored user is flagged as VIP, and hidden
        // otherwise.
        if ( userInfoDao.queryUser().is_vip()) {
            vipLogo.setVisibility(View.VISIBLE);
        } else {
            vipLogo.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        rootView = inflater
                .inflate(R.layout.fragment_my_center, container, false);
        // Kept for the listeners and UserInfoDao, which need a Context after creation.
        context = getContext();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are found before they are filled, and the listeners are attached last.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        refreshUserInfo();
        initClickListeners();
    }
}
