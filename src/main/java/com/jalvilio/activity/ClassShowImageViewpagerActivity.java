/*
 * Shows a list of image URLs full screen in a swipeable pager, starting at a chosen index, with
 * the title showing the position as "n/total". onCreate reads the urls and index extras, sets the
 * title, then builds the pager with ImagePagerAdapter and PageChangeListener. The listener
 * rewrites the title on each page change, and the adapter maps pager positions to list indexes
 * through toRealPosition, which wraps only when looping is on.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.util.LogUtils;
import com.jalvilio.widget.PagerView.AutoScrollViewPager;
import com.jalvilio.widget.PagerView.RecyclingPagerAdapter;

import java.util.ArrayList;

/**
 * 显示所有讲座图片大图
 */
public class ClassShowImageViewpagerActivity extends BaseTitleActivity {

    private Context context;

    AutoScrollViewPager viewPager;
    //图片列表数组缓存
    private ArrayList<String> imageUrls;
    //当前选中图片下标索引
    private int currentIndex = 0;
    //图片适配器
    ImagePagerAdapter imageAdapter;


    /**
     * Shows the start page 1-based: index 2 of 5 URLs reads "3/5". It reads imageUrls, so it must
     * run after the extras are read.
     */
    private void initViews() {
        setTitleText((currentIndex + 1) + "/" + imageUrls.size());
        setRightViewVisible(false);
    }

    private void initViewPager() {
        viewPager = (AutoScrollViewPager) findViewById(R.id.activity_class_picture_list_viewpager_viewpager);

        imageAdapter = new ImagePagerAdapter(context);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(imageAdapter);

        // setImageUrls notifies the pager of the new count, and setCurrentItem follows so the
        // start index is applied against that count.
        imageAdapter.setImageUrls(imageUrls);

        viewPager.setCurrentItem(currentIndex);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_picture_list_viewpager);

        context = this;

        if (!getIntent().hasExtra("urls")) {
            finish();
        } else {
            imageUrls = getIntent().getExtras().getStringArrayList("urls");
            // index falls back to 0 when the extra is absent.
            currentIndex = getIntent().getExtras().getInt("index", 0);
            LogUtils.logError("index--" + currentIndex);


            initViews();

            initViewPager();
        }

    }


    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setTitleText((position + 1) + "/" + imageUrls.size());
        }

    }


    class ImagePagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private ArrayList<String> imageUrls;
        private boolean looping = false;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * With looping on, a position wraps modulo the list size (position 7 with 3 URLs maps to
         * 1) and an empty list gives -1; with looping off the position passes through. looping is
         * false here, so positions pass through.
         */
        private int toRealPosition(int position) {
            int realPosition;
            if (looping) {
                realPosition = position;
                if (imageUrls.size() == 0) {
                    realPosition = -1;
                } else {
                    realPosition = position % imageUrls.size();
                }
            } else {
                realPosition = position;
            }
            return realPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                // Each page is a bare drawee that is itself the convertView; its holder is kept in
                // the tag for reuse.
                convertView = holder.imageView = new SimpleDraweeView(context);
                // The view's width is 1.75 times its height, and FIT_CENTER shows the whole image
                // inside that box.
                holder.imageView.setAspectRatio(1.75f);
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.imageView.getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                holder.imageView.setHierarchy(hierarchy);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Uri uri = Uri.parse(imageUrls.get(toRealPosition(position)));


            // An empty click listener makes the image clickable, so it takes taps without acting
            // on them.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消点击

                }
            });

            holder.imageView.setImageURI(uri);


            return convertView;
        }

        public void setImageUrls(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives no pages and a single image gives exactly one; only with looping
            // on would the count be Integer.MAX_VALUE, wrapped by toRealPosition.
            if (imageUrls == null) {
                return 0;
            }
            if (imageUrls.size() == 1) {
                return 1;
            }
            return looping ? Integer.MAX_VALUE : imageUrls.size();
        }

        private class ViewHolder {
            SimpleDraweeView imageView;
        }
    }


}
