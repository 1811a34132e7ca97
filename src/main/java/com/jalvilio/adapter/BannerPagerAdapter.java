/*
 * Supplies one SimpleDraweeView page per banner to a recycling pager, showing each banner's
 * image_url, and passes taps to an optional listener. The banner list is kept by reference and
 * shown as it is. With no list set the pager has no pages.
 */
package com.jalvilio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvilio.model.BannerInfo;
import com.jalvilio.widget.PagerView.RecyclingPagerAdapter;

import java.util.ArrayList;

/**
 * Banner pages: one image of each banner's image_url. A tap reports the banner to the listener.
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private ArrayList<BannerInfo> bannerList;
    /**
     * Optional; taps are ignored while it is null.
     */
    private BannerClickListener listener;

    public interface BannerClickListener {
        void onItemClick(int position, Object data);
    }

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, unlike
     * PptPagerAdapter.setData.
     */
    public void setBannerList(ArrayList<BannerInfo> bannerList) {
        this.bannerList = bannerList;
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return bannerList == null ? 0 : bannerList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        SimpleDraweeView imageView;
        // A recycled page is reused as it is; only its image and its click listener are replaced.
        if (convertView == null) {
            imageView = new SimpleDraweeView(context);
        } else {
            imageView = (SimpleDraweeView) convertView;
        }
        final BannerInfo info = bannerList.get(position);
        imageView.setImageURI(info.getImage_url());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the position and the BannerInfo itself as data.
                    listener.onItemClick(position, info);
                }
            }
        });
        return imageView;
    }
}
