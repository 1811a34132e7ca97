/*
 * Shows a lecture's start time and, when that time is still ahead, a day, hour, minute and second
 * countdown to it. setTimeData picks the mode and starts a background thread that ticks once a
 * second. Each tick posts the remaining seconds to a Handler, which splits them into units and
 * updates four text fields. A new countdown interrupts any live earlier thread, and stopCountdown
 * interrupts the current one. An interrupted thread returns at its next sleep.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.app.BaseApplication;
import com.jalvilio.common.util.DateUtils;

import java.util.Date;

public class TalkingTimeHeaderView extends LinearLayout {

    View rootView;
    View timeLayout;
    TextView dayText;
    TextView hourText;
    TextView minuteText;
    TextView secondText;
    TextView titleText;
    /**
     * Holds the latest countdown thread so it can be interrupted.
     */
    Thread countdownThread;

    private Context context;

    public TalkingTimeHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TalkingTimeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.view_talking_count_time_header,this);
        rootView = this;

        titleText = (TextView) findViewById(R.id.view_talking_count_time_header_title);

        timeLayout = findViewById(R.id.view_talking_count_time_header_time_layout);
        dayText = (TextView) findViewById(R.id.view_talking_count_time_header_time_layout_day);
        hourText = (TextView) findViewById(R.id.view_talking_count_time_header_time_layout_hour);
        minuteText = (TextView) findViewById(R.id.view_talking_count_time_header_time_layout_minute);
        secondText = (TextView) findViewById(R.id.view_talking_count_time_header_time_layout_second);

    }

    /**
     * count is the number of seconds left. The first update is sent after one second with count-1,
     * and the last update sends 0 and ends the loop. A count of 0 or less sends nothing.
     */
    private void startCountdown(final int count){
        if(countdownThread!=null&&countdownThread.isAlive()){
            countdownThread.interrupt();
        }
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long current = count;
                while(current>0){
                    try {
                        Thread.sleep(1000);
                        current--;
                        Message message = Message.obtain();
                        message.what = 1000;
                        // current is autoboxed to a Long here, and the handler casts it back.
                        message.obj = current;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // a newer countdown replaced this one, or the room closed
                        return;
                    }
                }
            }
        });
        countdownThread.start();
    }

    /**
     * Ends a running countdown; the room calls it when it closes.
     */
    public void stopCountdown(){
        if(countdownThread!=null){
            countdownThread.interrupt();
        }
    }

    /**
     * currentTime is epoch seconds from the device clock. The difference from
     * DateUtils.parseDateTime is passed as the countdown length in seconds, narrowed to int. Once
     * the start time has passed, the time layout is hidden and no new countdown starts.
     */
    public void setTimeData(String lectureTime){
        long currentTime = new Date().getTime()/1000;
        long startTime = DateUtils.parseDateTime(lectureTime);
        if(currentTime < startTime){//not started yet
            timeLayout.setVisibility(VISIBLE);
            titleText.setText(getResources().getString(R.string.lecture_start_at) + lectureTime + getResources().getString(R.string.lecture_start));
            startCountdown((int) (startTime - currentTime));
        }else{//have started
            timeLayout.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.lecture_has_started_at) + lectureTime + getResources().getString(R.string.lecture_start));
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this view. The text updates therefore run there and not on the countdown thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    long time = (Long) msg.obj;
                    // Splits the seconds into units; for example, 90061 gives 1 day (86400), 1
                    // hour (3600), 1 minute (60) and 1 second.
                    int day = (int) (time / (60 * 60 * 24));
                    int hour = (int) (time - (day * 60 * 60 * 24)) / (60 * 60);
                    int min = (int) (time - (day * 60 * 60 * 24) - (hour * 60 * 60)) / 60;
                    int second = (int) (time - (day * 60 * 60 * 24) - (hour * 60 * 60) - (min * 60)) % 60;
                    // The unit labels come from the application context's resources rather than
                    // this view's own.
                    dayText.setText(day+ BaseApplication.getAppContext().getResources().getString(R.string.day));
                    hourText.setText(hour+BaseApplication.getAppContext().getResources().getString(R.string.hour));
                    minuteText.setText(min+BaseApplication.getAppContext().getResources().getString(R.string.minute_simple));
                    secondText.setText(second+BaseApplication.getAppContext().getResources().getString(R.string.second));
                    break;
                default:
                    break;
            }
        }
    };
}
