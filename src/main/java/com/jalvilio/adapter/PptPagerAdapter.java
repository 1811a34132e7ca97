/*
 * Supplies one SimpleDraweeView page per PPT slide to a recycling pager and scales each image to
 * fit whole. With loop set and more than one slide, getCount reports Integer.MAX_VALUE, and
 * getView maps any position back onto the slides with a modulo. setData keeps the caller's list
 * and notifies the pager.
 */
package com.jalvilio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvilio.model.PPtInfo;
import com.jalvilio.widget.PagerView.RecyclingPagerAdapter;

import java.util.List;

/**
 * PPT slide pages: one image of each slide's url, shown whole. With loop on, the pages repeat the
 * slides without end.
 */
public class PptPagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<PPtInfo> data;
    private boolean loop = false;

    public PptPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes effect only when the pager next reads the count; unlike setData, this method does not
     * notify.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Keeps the given list itself and redraws the pages.
     */
    public void setData(List<PPtInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<PPtInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        // A single slide stays one page even with loop on.
        return loop && data.size() > 1 ? Integer.MAX_VALUE : data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        SimpleDraweeView imageView;
        if (convertView == null) {
            imageView = new SimpleDraweeView(context);
            // The scale type is set only when a view is created; recycled views keep it.
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            imageView = (SimpleDraweeView) convertView;
        }
        // Example: with 3 slides, position 7 shows slide 7 % 3 = 1, the second one. Without loop
        // every position is below the size, so the modulo leaves it unchanged.
        imageView.setImageURI(data.get(position % data.size()).getUrl());
        return imageView;
    }
}
