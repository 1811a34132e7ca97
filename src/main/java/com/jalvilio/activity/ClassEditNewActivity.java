/*
 * Lets a lecturer create a new lecture or edit an existing one, then sends the form to the
 * lecture-edit endpoint. onCreate picks the mode from whether the launching intent carries a
 * "data" extra. It then builds the toolbar, looks up the views, wires the listeners and fills the
 * form, in that order, because the listeners and initViews use the fields that findViews sets. The
 * date, time and duration pickers write into shared fields, which submitClass formats into a
 * yyyyMMddHHmm start time. A cover from the camera or gallery passes through ImageClipActivity and
 * its path is kept in posterPath for upload; on success the screen returns result 200 and closes.
 */
package com.jalvilio.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.DateUtils;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * 新建课程Activity
 */
public class ClassEditNewActivity extends BaseTitleActivity {

    private Context context;

    /**
     * The lecture being edited; set only when the intent has a "data" extra, so it is null in
     * create mode. Each use sits behind editMode or behind the create-mode poster check in
     * submitClass.
     */
    private ClassDetailInfo classDetail;
    EditText nameEdit;
    EditText summaryEdit;
    TextView dateText;
    TextView timeText;
    TextView durationText;
    RadioGroup modeRadioGroup;
    RadioButton pptRadio;
    RadioButton picRadio;
    SimpleDraweeView coverImage;
    View coverLayout;

    Switch encryptSwitch;
    View passwordLayout;
    EditText passwordEdit;

    Switch moneySwitch;
    RelativeLayout needMoneySwitchLayout;
    View moneyEditLayout;
    EditText moneyEdit;

    /**
     * The duration or image-chooser dialog currently open; each of its button handlers dismisses
     * it and sets this back to null.
     */
    Dialog dialog;
    /**
     * Output file handed to the camera through EXTRA_OUTPUT. A new timestamp-named file on
     * external storage is made each time the chooser opens, and it is saved in the instance state
     * so a camera result can still find it after recreation.
     */
    File cameraFile;

    boolean editMode = false;

    /**
     * Chosen start date and time. month is 1-based (1..12), unlike DatePickerDialog's 0-based
     * month, so showDatePicker converts in both directions. initViews overwrites these defaults
     * before anything is shown.
     */
    int year = 2016, month = 1, day = 1;
    int hour, minute;
    /**
     * Lecture length in minutes; 60 is also the fallback when the duration dialog gets text that
     * is not an integer.
     */
    int duration = 60;

    /**
     * Local path of a newly chosen, clipped cover; empty until one is picked. In edit mode with no
     * new pick, submitClass fills it with a copy of the cached cover.
     */
    String posterPath = "";

    /**
     * Pads a String or Integer to two characters for display and for the start-time string: 7
     * gives "07", 12 stays "12". Any other type, or an empty string, gives "00"; values of three
     * or more characters are returned as they are.
     */
    private String formatTwoDigits(Object number) {

        String s = "";

        if (number instanceof String) {
            s = (String) number;
        }

        if (number instanceof Integer) {
            s = "" + number;
        }

        if (TextUtils.isEmpty(s)) {
            s = "00";
        } else if (s.length() == 1) {
            s = "0" + number;
        }

        return s;
    }

    /**
     * Fills the form. In create mode it shows the current date and time; in edit mode it copies
     * every field from classDetail. The paid-lecture switch row is shown only to a VIP user whose
     * role is exactly "lecturer".
     */
    private void initViews() {

        // init default data
        if (!editMode) {
            // current date
            long ct = System.currentTimeMillis();
            year = DateUtils.getYear(new Date(ct));
            month = DateUtils.getMonth(new Date(ct));
            day = DateUtils.getDay(new Date(ct));
            hour = DateUtils.getHour(new Date(ct));
            minute = DateUtils.getMinute(new Date(ct));

            // Shown as day/month/year: day 5 and month 3 give "05/03/" followed by the four-digit
            // year.
            dateText.setText(formatTwoDigits(day) + "/" + formatTwoDigits(month) + "/" + year);
            timeText.setText(formatTwoDigits(hour) + ":" + formatTwoDigits(minute));
            durationText.setText(duration + getResources().getString(R.string.minute));
        } else {

            // init name & summary
            nameEdit.setText(classDetail.getName());
            summaryEdit.setText(classDetail.getDescription());

            // init mode
            if (classDetail.getImage_mode().equals("ppt")) {
                pptRadio.setChecked(true);
                picRadio.setChecked(false);
            } else {
                pptRadio.setChecked(false);
                picRadio.setChecked(true);
            }

            // init duration
            duration = classDetail.getDuration();

            // init money switch
            if (classDetail.isNeed_money()) {
                moneySwitch.setChecked(true);
                // The price is stored in hundredths and shown in whole units: 500 is shown as 5.
                moneyEdit.setText("" + classDetail.getMoney() / 100);
                moneyEditLayout.setVisibility(View.VISIBLE);
            } else {
                moneySwitch.setChecked(false);
                moneyEditLayout.setVisibility(View.GONE);
            }

            // init encrypt switch
            if (classDetail.isNeed_password()) {
                encryptSwitch.setChecked(true);
                passwordEdit.setText("" + classDetail.getPassword());
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                encryptSwitch.setChecked(false);
                passwordLayout.setVisibility(View.GONE);
            }

            // init date & time
            long ct = com.jalvilio.common.util.DateUtils.parseDateTime(classDetail.getStart_time()) * 1000L;

            year = DateUtils.getYear(new Date(ct));
            month = DateUtils.getMonth(new Date(ct));
            day = DateUtils.getDay(new Date(ct));

            hour = DateUtils.getHour(new Date(ct));
            minute = DateUtils.getMinute(new Date(ct));

            dateText.setText(formatTwoDigits(day) + "/" + formatTwoDigits(month) + "/" + year);
            timeText.setText(formatTwoDigits(hour) + ":" + formatTwoDigits(minute));
            durationText.setText(duration + getResources().getString(R.string.minute));

            // init cover
            Uri uri = Uri.parse(classDetail.getCover());
            coverImage.setImageURI(uri);   // 显示封面
        }

        // Evaluated in both modes, after the switches are set, so in edit mode a paid lecture
        // keeps its price but the row stays hidden for users who are not VIP lecturers.
        if (new UserInfoDao(context).queryUser().is_vip() && "lecturer".equals(new UserInfoDao(context).queryUser().getRole())) {
            needMoneySwitchLayout.setVisibility(View.VISIBLE);
        } else {
            needMoneySwitchLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the cover, date, time and duration taps to their pickers, keeps the two switches
     * exclusive, and sends the toolbar's right button to submitClass.
     */
    private void setListeners() {

        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击上传封面图片
                showImageChooser();
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationDialog(duration + "");
            }
        });


        // The password and price options exclude each other: turning one on turns the other off
        // and hides the other's input, so at most one is on when the form is sent.
        encryptSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (encryptSwitch.isChecked()) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    moneySwitch.setChecked(false);
                    moneyEditLayout.setVisibility(View.GONE);
                } else {
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        });

        moneySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moneySwitch.isChecked()) {
                    moneyEditLayout.setVisibility(View.VISIBLE);
                    encryptSwitch.setChecked(false);
                    passwordLayout.setVisibility(View.GONE);
                } else {
                    moneyEditLayout.setVisibility(View.GONE);
                }
            }
        });

        setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitClass();

            }
        });

    }

    /**
     * Checks the form, builds the request fields and calls LectureApi.updateLecture for both
     * creating and editing. The checks run in order: name, summary, duration, password, price,
     * then cover in create mode only; each failure shows a toast and returns before anything is
     * sent.
     */
    private void submitClass() {

        // user's input parameters

        String classNameStr = nameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(classNameStr)) {
            ToastUtils.showToast(context, getResources().getString(R.string
                    .lecture_name_cannot_be_empty));
            return;
        }

        String summaryStr = summaryEdit.getText().toString().trim();

        if (TextUtils.isEmpty(summaryStr)) {
            ToastUtils.showToast(context, getResources().getString(R.string
                    .lecture_desc_cannot_be_empty));
            return;
        }

        // Only negative lengths are refused; 0 passes this check.
        if (duration < 0) {
            ToastUtils.showToast(context, getResources().getString(R.string
                    .incorrect_lecture_duration));
            return;
        }

        if (encryptSwitch.isChecked()) {
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                ToastUtils.showToast(context, getResources().getString(R.string
                        .lecture_password_cannot_be_empty));
                return;
            }
        }

        if (moneySwitch.isChecked()) {
            if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
                ToastUtils.showToast(context, getResources().getString(R.string
                        .lecture_price_cannot_be_empty));
                return;
            } else if (!moneyEdit.getText().toString().trim().matches("0*[1-9][0-9]*")) {
                ToastUtils.showToast(context, getResources().getString(R.string
                        .please_enter_a_positive_integer_amount));
                return;
            }
        }

        // A cover is required only when creating; when editing, an empty posterPath means keeping
        // the lecture's current cover.
        if (TextUtils.isEmpty(posterPath) && !editMode) {
            ToastUtils.showToast(context, getResources().getString(R.string.please_upload_poster));
            return;
        }

        // arguments

        int lid = 0;

        // lid stays 0 when creating; when editing it carries the lecture's id, and the same
        // endpoint is used for both.
        if (editMode) {
            lid = classDetail.getLecid();
        }

        // parameters

        StringBuilder startTimeStrBuilder = new StringBuilder();

        // Builds yyyyMMddHHmm from the chosen fields: month 3, day 5, hour 9 and minute 0 give the
        // year followed by "03050900".
        startTimeStrBuilder.append("" + year);
        startTimeStrBuilder.append("" + formatTwoDigits(month));
        startTimeStrBuilder.append("" + formatTwoDigits(day));
        startTimeStrBuilder.append("" + formatTwoDigits(hour));
        startTimeStrBuilder.append("" + formatTwoDigits(minute));

        long st = com.jalvilio.common.util.DateUtils.parseDateTimeWithPattern(startTimeStrBuilder.toString(), "yyyyMMddHHmm");
        LogUtils.logError("class starttime" + startTimeStrBuilder.toString());

        String startTime = "" + st;

        String duration_local = duration + "";

        // The picture radio maps to mode 0 and "picture"; otherwise the lecture is sent as "ppt".
        int mode = picRadio.isChecked() ? 0 : 1;

        // encrypt related
        String image_mode = mode == 0 ? "picture" : "ppt";
        boolean need_password = false;
        String password = "";

        if (encryptSwitch.isChecked()) {
            need_password = true;
            password = passwordEdit.getText().toString().trim();
        }

        // money related

        String need_money = "";
        boolean isNeedMoney = false;

        // The price is typed in whole units and sent in hundredths: "5" -> "500". Text that does
        // not parse, such as a number too large, is refused and nothing is sent.
        if (moneySwitch.isChecked()) {
            try {
                need_money = String.valueOf(Integer.valueOf(moneyEdit.getText().toString().trim
                        ()) * 100);
                isNeedMoney = true;
            } catch (Exception e) {
                ToastUtils.showToast(context, getResources().getString(R.string
                        .please_enter_a_positive_integer_amount));
                return;
            }
        }

        // poster related

        String postername = "";

        // A newly picked cover is sent by its own path and file name. The branch after it is
        // reached only in edit mode, because create mode with no cover has already returned above.
        if (!TextUtils.isEmpty(posterPath)) {
            File file = new File(posterPath);
            postername = file.getName();

        } else if (!TextUtils.isEmpty(classDetail.getCover())) {

            // 从Fresco磁盘缓存中取出已有封面
            FileBinaryResource cachedCover = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                    .getResource(new SimpleCacheKey(classDetail.getCover()));

            // The cached cover is copied to a fixed name in the private files dir, overwriting any
            // earlier copy, so the upload has a stable path and file name. A cover that is not in
            // the cache is not sent, and the lecture keeps the cover it has.
            if (cachedCover != null) {
                File cachedFile = cachedCover.getFile();
                File coverFile = new File(context.getFilesDir() + "/upload_cover.jpg");

                FileUtils.copyFile(cachedFile.getPath(), coverFile.getPath());

                posterPath = coverFile.getPath();
                postername = "upload_cover.jpg";
            }

        } else {
            ToastUtils.showToast(context, getResources().getString(R.string.please_upload_poster));
            return;
        }

        // The progress dialog stays up until one of the two callbacks below dismisses it.
        DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));

        // The two flags are sent as the text "true" or "false".
        LectureApi.updateLecture(context, ApiUrls.LECTURE_EDIT_URL, lid, classNameStr, summaryStr, startTime,
                duration_local, image_mode, "" + need_password, password, "" + isNeedMoney,
                need_money, posterPath, postername, new HttpRequester.HttpCallback() {
                    @Override
                    public void onError(int statusCode, Exception e, String response) {
                        LogUtils.logError("fail--" + response);
                        ToastUtils.showToast(context, context.getResources().getString(R.string
                                .not_net));
                        DialogUtils.dismissProgressDialog(context);
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LogUtils.logError("success--" + response);
                        // A request counts as done only with HTTP 200 and a JSON "code" of 0; then
                        // result 200 goes to the caller and the screen closes. A non-zero code
                        // shows the server's "msg", and any other status shows the network-error
                        // text.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            int code = JsonUtils.getInt(response, "code", -1);
                            String msg = JsonUtils.getString(response, "msg", "");
                            if (code == 0) {
                                setResult(200);
                                finish();
                            } else {
                                ToastUtils.showToast(context, msg);
                            }
                        } else {
                            ToastUtils.showToast(context, context.getResources().getString(R
                                    .string.not_net));
                        }
                        DialogUtils.dismissProgressDialog(context);
                    }
                });
    }

    /**
     * Opens a dialog filled with the current length. Submit parses the text into duration and
     * falls back to 60 for anything that is not an integer, such as "" or "1h". Negative numbers
     * parse and are refused later by submitClass.
     */
    private void showDurationDialog(String preData) {

        dialog = new Dialog(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_time_length, null);
        dialog.setContentView(dialogView);
        dialog.setTitle(getResources().getString(R.string.lecture_duration_set_tips));

        View summitView = dialogView.findViewById(R.id.dialog_choose_time_length_summit);
        View cancelView = dialogView.findViewById(R.id.dialog_choose_time_length_cancel);

        final EditText durationEdit = (EditText) dialogView.findViewById(R.id
                .dialog_choose_time_length_edit);

        durationEdit.setText(preData);

        summitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                try {
                    duration = Integer.parseInt(durationEdit.getText().toString().trim());
                } catch (Exception e) {
                    duration = 60;
                }
                durationText.setText(duration + getResources().getString(R.string.minute));
                dialog = null;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
            }
        });


        // Centred and stretched to full width, with height fitted to the content.
        dialog.getWindow().setGravity(Gravity.CENTER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }

    /**
     * Sets the title by mode; in both modes the right slot shows the "done" text instead of an
     * icon.
     */
    private void initToolbar() {
        setRightIconVisible(false);
        setRightTextOrIcon(true);

        if (editMode) {
            setTitleText(getResources().getString(R.string.edit_lecture));
            setRightText(getResources().getString(R.string.done));
        } else {
            setTitleText(getResources().getString(R.string.create_lecture));
            setRightText(getResources().getString(R.string.done));
        }

    }

    /**
     * Must run before setListeners and initViews, which use every field set here.
     */
    private void findViews() {
        nameEdit = (EditText) findViewById(R.id.activity_edit_new_class_class_name);
        summaryEdit = (EditText) findViewById(R.id.activity_edit_new_class_class_summary);
        dateText = (TextView) findViewById(R.id.activity_edit_new_class_date_text);
        timeText = (TextView) findViewById(R.id.activity_edit_new_class_time_text);
        durationText = (TextView) findViewById(R.id.activity_edit_new_class_time_length_text);
        modeRadioGroup = (RadioGroup) findViewById(R.id.activity_edit_new_class_mode_radio_group);
        pptRadio = (RadioButton) findViewById(R.id.activity_edit_new_class_mode_radio_ppt);
        picRadio = (RadioButton) findViewById(R.id.activity_edit_new_class_mode_radio_pic);
        encryptSwitch = (Switch) findViewById(R.id.activity_edit_new_class_jiami_switch);
        coverImage = (SimpleDraweeView) findViewById(R.id.activity_edit_new_class_post_bg);
        coverLayout = findViewById(R.id.activity_edit_new_class_post_layout);
        passwordLayout = findViewById(R.id.activity_edit_new_class_jiami_edit_layout);
        passwordEdit = (EditText) findViewById(R.id.activity_edit_new_class_jiami_edit);
        moneySwitch = (Switch) findViewById(R.id.activity_edit_new_class_need_money_switch);
        moneyEditLayout = findViewById(R.id.activity_edit_new_class_need_money_edit_layout);
        moneyEdit = (EditText) findViewById(R.id.activity_edit_new_class_need_money_edit);
        needMoneySwitchLayout = (RelativeLayout) findViewById(R.id
                .activity_edit_new_class_need_money_switch_layout);

    }

    /**
     * Opens a bottom dialog with camera, gallery and cancel. Camera uses request 0 and writes to
     * cameraFile; gallery uses request 1 with ACTION_PICK on external images. If no app can take
     * the intent, a toast is shown instead. Both results go on to ImageClipActivity as request 4.
     */
    private void showImageChooser() {

        // A fresh name each time the chooser opens, so an earlier photo is not reused.
        cameraFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis
                () + ".jpg");

        dialog = new Dialog(this, R.style.ChooseImageDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_image, null);
        dialog.setContentView(view);
        View choosePhotoView = view.findViewById(R.id.choose_camera);
        View chooseGalleryView = view.findViewById(R.id.choose_gallery);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });

        choosePhotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    ToastUtils.showToast(context, getResources().getString(R.string
                            .unknown_mistake));
                }
                dialog = null;
            }
        });

        chooseGalleryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(intent, 1);

                } catch (Exception e) {
                    ToastUtils.showToast(context, getResources().getString(R.string
                            .unknown_mistake));
                }
                dialog = null;
            }
        });


        dialog.getWindow().setGravity(Gravity.BOTTOM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }

    /**
     * DatePickerDialog counts months from 0, so month - 1 goes in and selectedMonth + 1 comes out:
     * picking the third month returns 2, stores 3 and shows "03".
     */
    private void showDatePicker() {

        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                dateText.setText(formatTwoDigits(selectedDay) + "/" + formatTwoDigits(selectedMonth + 1) + "/" + selectedYear);

                year = selectedYear;
                month = selectedMonth + 1;
                day = selectedDay;
            }
        }, year, month - 1, day).show();
    }

    /**
     * hourOfDay is always 0..23, whatever the dialog displays; the false flag asks for a 12-hour
     * display, while hour keeps the 24-hour value used in the start time.
     */
    private void showTimePicker() {

        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int selectedMinute) {

                timeText.setText(formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(selectedMinute));

                hour = hourOfDay;
                minute = selectedMinute;
            }
        }, hour, minute, false).show();
    }

    /**
     * Runs the cover chain: camera (0) or gallery (1) goes to ImageClipActivity, and its result
     * (4) sets posterPath and the preview. Results that are not RESULT_OK are ignored, leaving the
     * current cover as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The camera wrote straight into cameraFile, so only its path is passed to the
                    // clipper.
                    Intent cameraIntent = new Intent(context, ImageClipActivity.class);
                    cameraIntent.putExtra("photoPathExtraKey", cameraFile.getAbsolutePath());
                    startActivityForResult(cameraIntent, 4);

                    break;
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();

                        if (uri != null) {
                            Bitmap bitmap = BitmapUtils.decodeBitmap(context, uri);

                            // The picked image is re-encoded into a fixed file in the private
                            // files dir, overwritten on every pick, so the clipper gets a plain
                            // file path.
                            File tempFile = new File(context.getFilesDir() + "/tmp.png");

                            if (!FileUtils.saveBitmap(bitmap, tempFile)) {
                                ToastUtils.showToast(context, getResources().getString(R.string
                                        .fail_to_get_the_album));
                                FileUtils.deleteFile(tempFile);
                                return;
                            }

                            Intent intent = new Intent(context, ImageClipActivity.class);
                            intent.putExtra("photoPathExtraKey", tempFile.getPath());
                            startActivityForResult(intent, 4);

                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string
                                    .fail_to_get_the_album));
                        }
                    }
                    break;
                case 4:
                    // The clipper hands back the final image path under the same
                    // "photoPathExtraKey" key that was used to send it.
                    if (data != null && (data.hasExtra("photoPathExtraKey"))) {

                        String picPath = data.getStringExtra("photoPathExtraKey");
                        LogUtils.logError("picPath", picPath);
                        posterPath = picPath;
                        Uri uri = Uri.parse("file://" + picPath);
                        coverImage.setImageURI(uri);

                    }
                    break;

            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_edit_new_class);

        context = this;
        // The camera's file, when the screen was recreated while the camera was in front.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }

        // 是否是编辑模式
        if (getIntent().hasExtra("data")) {
            // The extra's presence alone decides edit mode; its content is read as a
            // ClassDetailInfo.
            classDetail = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");
            editMode = true;
        } else {
            editMode = false;
        }

        initToolbar();
        findViews();
        setListeners();
        initViews();
    }

    /**
     * Saves cameraFile so that a camera result arriving after the screen is recreated still knows
     * which file was written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }
}
