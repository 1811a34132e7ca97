/*
 * Shows a slide pager at the top of a lecture room, with left and right arrows that only managers
 * see. Swiping is blocked, so the page changes only through setPicList, through addPpt, or through
 * an arrow press. An arrow press first reports the target slide to the server and moves only after
 * an HTTP 200 reply whose JSON code is 0. setPicList must run before any arrow press or addPpt,
 * because both index into the list it stores.
 */
package com.jalvilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lizhiweike.R;
import com.jalvilio.adapter.PptPagerAdapter;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.PPtInfo;
import com.jalvilio.widget.PagerView.AutoScrollViewPager;

import java.util.List;

public class TalkingHeaderView extends RelativeLayout {

    private Context context;
    private AutoScrollViewPager pager;
    private PptPagerAdapter pagerAdapter;
    private View leftArrow,rightArrow;
    /**
     * Assigned only in setPicList, and addPpt appends to that same caller-supplied list.
     */
    private List<PPtInfo> pptList;

    /**
     * Holds -1 until setLectureId is called; it is sent with every slide-change request.
     */
    int lectureId = -1;

    @TargetApi(21)
    public TalkingHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    public TalkingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public TalkingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TalkingHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.view_talking_header, this);
        leftArrow = findViewById(R.id.view_talking_header_left);
        rightArrow = findViewById(R.id.view_talking_header_right);
        pager = (AutoScrollViewPager)findViewById(R.id.view_talking_header_viewpager);
        pagerAdapter = new PptPagerAdapter(context);
        pager.setOnPageChangeListener(new PageChangeListener());
        // Looping is switched off before the adapter is attached, and the arrow bounds checks use
        // pptList positions as page indices.
        pagerAdapter.setLoop(false);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        // Returning true consumes every touch on the pager, so users cannot swipe and pages move
        // only through code.
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page. Otherwise it sends the previous slide's id for
                // this lecture, and the page stays put until the reply confirms the change. For
                // example, on page 3 the request names the slide at index 2, and success moves the
                // pager to page 2.
                if(pager.getCurrentItem()>0){
                    final int position = pager.getCurrentItem()-1;
                    LectureApi.getPptInfo(context, ApiUrls.PPT_URL,lectureId,pptList.get(position).getId(),new HttpRequester.HttpCallback() {
                        @Override
                        public void onError(int errorCode, Exception exception, String msg) {
                            ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                        }

                        @Override
                        public void onSuccess(int code, String httpResponse) {
                            if(code == 200){
                                if(JsonUtils.getInt(httpResponse,"code",-1)==0){
                                    // post queues the page change on the pager's UI thread,
                                    // whichever thread delivers this callback; position is final
                                    // so the Runnable can capture it.
                                    pager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pager.setCurrentItem(position);
                                        }
                                    });
                                }else{
                                    // A non-zero JSON code, a non-200 status and a transport error
                                    // all show the same not_net toast.
                                    ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                                }
                            }else{
                                ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                            }
                        }
                    });
                }
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow, bounded by the last index of pptList, and moves forward
                // one page only after the same server confirmation.
                if(pager.getCurrentItem() < pptList.size()-1){
                    final int position = pager.getCurrentItem()+1;
                    LectureApi.getPptInfo(context, ApiUrls.PPT_URL,lectureId,pptList.get(position).getId(),new HttpRequester.HttpCallback() {
                        @Override
                        public void onError(int errorCode, Exception exception, String msg) {
                            ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                        }

                        @Override
                        public void onSuccess(int code, String httpResponse) {
                            if(code == 200){
                                if(JsonUtils.getInt(httpResponse,"code",-1)==0){
                                    pager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pager.setCurrentItem(position);
                                        }
                                    });
                                }else{
                                    ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                                }
                            }else{
                                ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks for a slide whose URL equals path. If one is found, the pager jumps to it and pptId is
     * ignored. Otherwise a new PPtInfo is appended to pptList, the list is handed to the adapter
     * again and the pager shows the new last page. For example, with three slides and an unknown
     * path the new slide lands at index 3.
     */
    public void addPpt(String path,int pptId){
        int addIndex = -1;
        for(int i = 0;i<pptList.size();i++){
            String url = pptList.get(i).getUrl();
            if(url.equals(path)){
                addIndex = i;
                break;
            }
        }
        if(addIndex!=-1){
            pager.setCurrentItem(addIndex);
        }else{
            pptList.add(new PPtInfo(pptId,path));
            pagerAdapter.setData(pptList);
            pager.setCurrentItem(pagerAdapter.getData().size()-1);
        }
    }

    /**
     * The arrows are shown only for managers. Because swiping is blocked, other users have no
     * control that changes the slide.
     */
    public void setIsManagerShow(boolean isManager){
        if(isManager){
            leftArrow.setVisibility(VISIBLE);
            rightArrow.setVisibility(VISIBLE);
        }else{
            leftArrow.setVisibility(GONE);
            rightArrow.setVisibility(GONE);
        }
    }

    public void setLectureId(int lectureId){
        this.lectureId = lectureId;
    }

    /**
     * Stores the caller's list, which addPpt later appends to, hands it to the adapter and returns
     * to the first page.
     */
    public void setPicList(List<PPtInfo> list){
        pptList = list;
        pagerAdapter.setData(list);
        pager.setCurrentItem(0);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener{
        public void onPageSelected(int position) {

        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
