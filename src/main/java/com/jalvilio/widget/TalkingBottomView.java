/*
 * Builds a chat-room footer from one inflated layout and switches between three panels: text
 * input, audio recording and management. Tapping the audio, text or manage button opens its own
 * panel and hides the other two, or closes all three when its panel is already open, so at most
 * one panel shows at a time. The hosting screen drives the recording panel through setRecordState.
 * It attaches its own behaviour to the child views handed out by the getters and through
 * setSendViewListener. Apart from that panel switching, this class wires no actions itself.
 */
package com.jalvilio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.activity.ClassTakingActivity;

public class TalkingBottomView extends RelativeLayout {

    /**
     * Child views are looked up once in initViews. Every constructor calls initViews, so these are
     * set before any public method can run.
     */
    View audioBtn,textBtn,classBtn,settingBtn,audioRecordBtn,manageBtn,hongbaoBtn,editLayout,audioLayout,manageLayout;
    TextView audioTipsText;
    View listenBtn,recordAgainBtn;
    View recordSendNowText;
    TextView classText;
    private Context context;
    private EditText editText;
    private TextView sendBtn;
    LinearLayout replyTopLayout;
    TextView replyCancelText;
    TextView discussContent;
    TextView discussSender;
    SimpleDraweeView recordBtnBg;
    /**
     * Needs API 21 for the four-argument superclass constructor. Like the other constructors, it
     * keeps the context for inflation and builds the children at once.
     */
    @TargetApi(21)
    public TalkingBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    public TalkingBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public TalkingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TalkingBottomView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Inflates view_talking_bottom into this view, so the ids below resolve inside it. It then
     * sets the start state: the idle record icon and tip, the send-now text hidden, and all three
     * panels and the reply bar collapsed with GONE so they take no space.
     */
    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.view_talking_bottom,this);

        editText = (EditText) findViewById(R.id.view_talking_bottom_edit);
        sendBtn = (TextView) findViewById(R.id.view_talking_bottom_send);
        classText = (TextView) findViewById(R.id.view_talking_bottom_class_text);
        audioBtn = findViewById(R.id.view_talking_bottom_audio_btn);
        textBtn = findViewById(R.id.view_talking_bottom_text_btn);
        classBtn = findViewById(R.id.view_talking_bottom_class_btn);
        settingBtn = findViewById(R.id.view_talking_bottom_setting_btn);
        audioRecordBtn = findViewById(R.id.view_talking_bottom_audio_record_btn);
        manageBtn = findViewById(R.id.view_talking_bottom_manage_btn);
        hongbaoBtn = findViewById(R.id.view_talking_bottom_hongbao_btn);

        editLayout = findViewById(R.id.view_talking_bottom_edit_layout);
        audioLayout = findViewById(R.id.view_talking_bottom_audio_layout);
        manageLayout = findViewById(R.id.view_talking_bottom_manage_layout);

        audioTipsText = (TextView) findViewById(R.id.view_talking_bottom_audio_layout_tips_text);
        listenBtn = findViewById(R.id.view_talking_bottom_audio_listen_btn);
        recordAgainBtn = findViewById(R.id.view_talking_bottom_audio_record_again_btn);
        recordSendNowText = findViewById(R.id.view_talking_bottom_audio_record_send_now_text);
        recordBtnBg = (SimpleDraweeView) findViewById(R.id.view_talking_bottom_audio_record_btn_bg);

        replyTopLayout = (LinearLayout) findViewById(R.id.view_talking_bottom_reply_top_layout);
        replyCancelText = (TextView) findViewById(R.id.view_talking_bottom_reply_cancel_btn);
        discussContent = (TextView)findViewById(R.id.view_talking_bottom_discuss_content);
        discussSender = (TextView)findViewById(R.id.view_talking_bottom_discuss_sender);

        recordBtnBg.setImageURI(Uri.parse("res:///" + R.drawable.icon_record_idle));

        audioTipsText.setText(getResources().getString(R.string.tap_icon_to_start_recording));
        recordSendNowText.setVisibility(GONE);

        editLayout.setVisibility(GONE);
        audioLayout.setVisibility(GONE);
        manageLayout.setVisibility(GONE);
        replyTopLayout.setVisibility(GONE);

        // Hides the audio panel if it is shown, otherwise shows it. The text and manage panels are
        // hidden in both branches.
        audioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioLayout.getVisibility() == View.VISIBLE){
                    editLayout.setVisibility(GONE);
                    audioLayout.setVisibility(GONE);
                    manageLayout.setVisibility(GONE);
                }else{
                    editLayout.setVisibility(GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    manageLayout.setVisibility(GONE);
                }
            }
        });

        // Same toggle for the text panel: it opens only the edit layout, or closes everything when
        // the edit layout is already visible.
        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editLayout.getVisibility() == View.VISIBLE){
                    editLayout.setVisibility(GONE);
                    audioLayout.setVisibility(GONE);
                    manageLayout.setVisibility(GONE);
                }else{
                    editLayout.setVisibility(View.VISIBLE);
                    audioLayout.setVisibility(GONE);
                    manageLayout.setVisibility(GONE);
                }
            }
        });

        // Same toggle for the manage panel, keeping the three panels mutually exclusive.
        manageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manageLayout.getVisibility() == View.VISIBLE){
                    editLayout.setVisibility(GONE);
                    audioLayout.setVisibility(GONE);
                    manageLayout.setVisibility(GONE);
                }else{
                    editLayout.setVisibility(GONE);
                    audioLayout.setVisibility(GONE);
                    manageLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * PAUSE shows the tip with the recorded length plus the send-now, listen and record-again
     * controls, and hides the icon. RECORDING shows the tip with the running length and the
     * recording icon, and hides those controls. Any other state, null included, restores the idle
     * icon and tip. recordTime fills the format placeholder of the chosen string, for example 12
     * in PAUSE; the default branch ignores it.
     */
    public void setRecordState(ClassTakingActivity.RecordState state, int recordTime){
        if(state == ClassTakingActivity.RecordState.PAUSE){
            audioTipsText.setText(String.format(getResources().getString(R.string.audio_can_be_sent_tips),recordTime));
            recordSendNowText.setVisibility(VISIBLE);
            listenBtn.setVisibility(VISIBLE);
            recordAgainBtn.setVisibility(VISIBLE);
            recordBtnBg.setVisibility(GONE);
        }else if(state == ClassTakingActivity.RecordState.RECORDING){
            audioTipsText.setText(String.format(getResources().getString(R.string.record_audio_to_auto_send_tips),recordTime));
            recordSendNowText.setVisibility(GONE);
            listenBtn.setVisibility(GONE);
            recordAgainBtn.setVisibility(GONE);
            recordBtnBg.setVisibility(VISIBLE);
            // Only RECORDING and the default branch reset the icon image. PAUSE hides the view and
            // leaves its last image in place.
            recordBtnBg.setImageURI(Uri.parse("res:///" + R.drawable.icon_record_recording));
        }else{
            audioTipsText.setText(getResources().getString(R.string.tap_icon_to_start_recording));
            recordBtnBg.setImageURI(Uri.parse("res:///" + R.drawable.icon_record_idle));
            recordSendNowText.setVisibility(GONE);
            listenBtn.setVisibility(GONE);
            recordAgainBtn.setVisibility(GONE);
            recordBtnBg.setVisibility(VISIBLE);
        }
    }

    /**
     * The getters hand out child views so the host can attach listeners and fill in text. Each
     * returns the same instance that initViews found.
     */
    public View getClassBtn(){
        return classBtn;
    }

    public TextView getDiscussContentTextView(){
        return discussContent;
    }

    public TextView getDiscussSenderTextView(){
        return discussSender;
    }

    public EditText getEditText(){
        return editText;
    }

    public View getHongbaoView(){
        return hongbaoBtn;
    }

    public View getListenerView(){
        return listenBtn;
    }

    public View getRecordAgainView(){
        return recordAgainBtn;
    }

    public View getRecordButton(){
        return audioRecordBtn;
    }

    public TextView getReplyCancelTextView(){
        return replyCancelText;
    }

    /**
     * The reply bar starts GONE and nothing in this class shows it; the caller toggles it through
     * this reference.
     */
    public LinearLayout getReplyToplayout(){
        return replyTopLayout;
    }

    public View getSettingView(){
        return settingBtn;
    }

    public void setClassText(String text){
        classText.setText(text);
    }

    /**
     * Replaces any earlier listener on the send button. The caller reads the text to send through
     * getEditText.
     */
    public void setSendViewListener(OnClickListener listener){
        sendBtn.setOnClickListener(listener);
    }
}
