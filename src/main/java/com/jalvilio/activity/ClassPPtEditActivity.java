/*
 * Lets a lecturer edit the slide list of one class: each row shows a slide with buttons to view it
 * full screen, show it in the class, delete it or move it one row up or down, and a bottom bar
 * adds a new slide from the camera or the gallery. Every edit is first sent to the server through
 * LectureApi, and only a success response (HTTP 200 and JSON code 0) posts a message to the
 * handler, which changes the list and broadcasts "FLAT_REFRESH_PPT_LIST" with the whole list. A
 * new picture passes through ImageClipActivity before it is uploaded, and showing a slide
 * broadcasts "FLAT_SELECT_PPT" and closes the screen.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.PPtInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.widget.ExListView.ExListView;

import java.io.File;
import java.util.ArrayList;

public class ClassPPtEditActivity extends BaseTitleActivity {

    private View bottomLayout;
    ExListView pptListView;
    PptEditAdapter adapter;
    /**
     * The same ArrayList object is handed to the adapter in initAdapter, so every add, move or
     * delete done by the adapter also changes this field.
     */
    ArrayList<PPtInfo> pptList;
    ClassDetailInfo classDetail;
    Dialog chooseImageDialog;
    /**
     * Output file for the camera; a new one is made each time the chooser opens, and it is saved
     * in onSaveInstanceState so the camera result can still find it after recreation.
     */
    File tempImageFile;
    LocalBroadcastManager broadcastManager;
    /**
     * Server results come back here as messages, so the list and adapter are changed on the thread
     * that built this handler, the one that created the activity. 1000 moves a row (arg1 is the
     * position, arg2 is 1 for up), 2000 appends an uploaded slide, and 3000 removes slide obj.
     * After each change the whole list is broadcast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    adapter.swapPpt(msg.arg1, (PPtInfo) msg.obj, msg.arg2 == 1);
                    sendRefreshBroadcast(adapter.getPptList(), -1);
                    break;
                case 2000:
                    adapter.addPpt((PPtInfo) msg.obj);
                    pptListView.stopRefresh();
                    pptListView.setSelection(adapter.getCount());
                    sendRefreshBroadcast(adapter.getPptList(), -1);
                    break;
                case 3000:
                    adapter.removePpt(msg.arg1, (PPtInfo) msg.obj);
                    sendRefreshBroadcast(adapter.getPptList(), -1);
                    break;
            }
        }
    };
    private Context context;
    /**
     * Guards only movePpt; shows, deletes and uploads can overlap freely.
     */
    boolean submitting = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_class_ppt_edit);
        // Set before any request or adapter uses it; the adapter and all callbacks show toasts and
        // open activities through this context.
        context = this;
        // The camera's file, when the screen was recreated while the camera was in front.
        if (savedInstanceState != null) {
            tempImageFile = (File) savedInstanceState.getSerializable("tempImageFile");
        }
        // Without the list there is nothing to edit, so the activity closes before any view or
        // adapter is set up, and the fields below stay null.
        if (!getIntent().hasExtra("dataList")) {
            finish();
        } else {
            pptList = getIntent().getParcelableArrayListExtra("dataList");
            classDetail = (ClassDetailInfo) getIntent().getExtras().getSerializable("data");
            // The order matters: initAdapter needs pptListView from findViews, and initViews needs
            // bottomLayout.
            initTitleBar();
            findViews();
            initAdapter();
            initViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current camera file, which may be null if the chooser was never opened;
        // onCreate reads it back under the same key.
        outState.putSerializable("tempImageFile", tempImageFile);
    }


    private void findViews() {
        bottomLayout = findViewById(R.id.activity_class_ppt_edit_bottom_layout);
        pptListView = (ExListView) findViewById(R.id.activity_class_ppt_edit_list);
        // Pull to refresh and load more are turned off; the list changes only through the handler.
        pptListView.setPullRefreshEnable(false);
        pptListView.setPullLoadEnable(false);

    }

    private void initTitleBar() {
        setTitleText(getResources().getString(R.string.edit_ppt));
        setRightText(getResources().getString(R.string.done));
        setRightViewVisible(true);
        setRightTextOrIcon(true);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing needs no save step, as each change was already sent to the server and
                // broadcast when it succeeded.
                finish();
            }
        });

    }

    private void initViews() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

    }

    private void initAdapter() {
        // Fetched here once; sendRefreshBroadcast and finishWithSelectedPpt fetch it again if it
        // is still null.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        adapter = new PptEditAdapter(context, pptList);
        pptListView.setAdapter(adapter);
    }

    class PptEditAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PPtInfo> pptList;

        public PptEditAdapter(Context context, ArrayList<PPtInfo> pptList) {
            this.context = context;
            this.pptList = pptList;
        }

        public ArrayList<PPtInfo> getPptList() {
            // Returns the list itself, not a copy, so the broadcasts carry the adapter's current
            // contents.
            return pptList;
        }

        /**
         * Removes ppt wherever it stands now, as an earlier delete may have shifted the rows;
         * position is not read.
         */
        public void removePpt(int position, PPtInfo ppt) {
            pptList.remove(ppt);
            notifyDataSetChanged();
        }

        /**
         * Moves ppt one row up or down. The first row cannot move up and the last cannot
         * move down, so those calls do nothing. Moving up from 2 in [A,B,C,D] with C: adding at 1
         * gives [A,C,B,C,D], then removing index 3 drops the old copy and gives [A,C,B,D]. Moving
         * down from 1 with B: removing gives [A,C,D], then adding at 2 gives [A,C,B,D]. The position
         * is looked up again, as a delete may have shifted the rows since the tap; a slide deleted
         * meanwhile is not moved.
         */
        public void swapPpt(int position, PPtInfo ppt, boolean isUp) {
            position = pptList.indexOf(ppt);
            if (position < 0 || isUp && position == 0)
                return;
            if (!isUp && position == getCount() - 1)
                return;
            if (isUp) {
                pptList.add(position - 1, ppt);
                pptList.remove(position + 1);
            } else {
                pptList.remove(position);
                pptList.add(position + 1, ppt);
            }
            notifyDataSetChanged();
        }

        public void addPpt(PPtInfo ppt) {
            pptList.add(ppt);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pptList.size();
        }

        @Override
        public Object getItem(int position) {
            return pptList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row index, so it changes when rows move or are deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a new view is inflated and its child views cached in a ViewHolder
            // tag only when no old view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_class_ppt_edit, null);
                holder.pic = (SimpleDraweeView) convertView.findViewById(R.id.item_class_ppt_edit_pic);
                holder.playButton = convertView.findViewById(R.id.item_class_ppt_edit_play);
                holder.crashButton = convertView.findViewById(R.id.item_class_ppt_edit_crash);
                holder.upButton = convertView.findViewById(R.id.item_class_ppt_edit_up);
                holder.downButton = convertView.findViewById(R.id.item_class_ppt_edit_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each slide's url is loaded into the drawee view; a reused row replaces the previous
            // slide's image and all five listeners.
            Uri uri = Uri.parse(pptList.get(position).getUrl());
            holder.pic.setImageURI(uri);
            // Every listener below keeps the position from this bind and reads pptList at tap
            // time, so it acts on whatever slide stands at that index when tapped.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("image_path", pptList.get(position).getUrl());
                    startActivity(intent);
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestShowPpt(position, pptList.get(position));
                }
            });
            holder.crashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slide is taken when the delete button is tapped, before the dialog
                    // opens, so the confirmed delete targets that slide even if rows shift while
                    // the dialog is open.
                    final PPtInfo ppt = pptList.get(position);
                    DialogUtils.createConfirmDialog(context,
                            getResources().getString(R.string.tips),
                            getResources().getString(R.string.delete_ppt_tips),
                            false,
                            getResources().getString(R.string.delete),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePpt(position, ppt);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                }
            });
            holder.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movePpt(position, pptList.get(position), true);
                }
            });
            holder.downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movePpt(position, pptList.get(position), false);
                }
            });
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView pic;
            View playButton, crashButton, upButton, downButton;
        }
    }

    private void requestShowPpt(final int position, final PPtInfo ppt) {
        // The lecture id is turned into a string for this call, while uploadImage receives it as
        // it is.
        LectureApi.setCurrentPpt(context, ApiUrls.SET_CURRENT_PPT, classDetail.getLecid() + "",
                ppt.getId(),
                new HttpRequester.HttpCallback() {
                    @Override
                    public void onError(int responseCode, Exception exception, String data) {
                        LogUtils.logError("fail--" + data);
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int responseCode, String data) {
                        LogUtils.logError("success--" + data);
                        // Success needs both HTTP 200 and a JSON code of 0; a body without a code
                        // reads as -1, and all other cases show the same network error toast.
                        if (responseCode == 200) {
                            int code = JsonUtils.getInt(data, "code", -1);
                            if (code == 0) {
                                // The broadcast and finish happen before the toast; the toast uses
                                // the context that is finishing.
                                finishWithSelectedPpt(position, ppt);
                                ToastUtils.showToast(context,
                                        getResources().getString(R.string.ppt_show_success));
                            } else {
                                ToastUtils.showToast(context,
                                        context.getResources().getString(R.string.not_net));
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }

    private void finishWithSelectedPpt(int position, PPtInfo ppt) {
        if (broadcastManager == null)
            broadcastManager = LocalBroadcastManager.getInstance(context);
        // Receivers get the slide under "data" and, only when position is above 0, its row under
        // "position".
        Intent intent = new Intent("FLAT_SELECT_PPT");
        intent.putExtra("data", ppt);
        // Showing row 0 sends no position extra at all, while showing row 2 sends position 2.
        if (position > 0)
            intent.putExtra("position", position);
        broadcastManager.sendBroadcast(intent);
        finish();
    }


    /**
     * Only one move request may be in flight. submitting is set before the call and cleared in
     * both callbacks, so taps during a pending move are dropped. The position is the index from
     * when the row was bound; the swap on success finds the slide's index again.
     */
    private void movePpt(final int position, final PPtInfo ppt, final boolean isUp) {
        if (!submitting) {
            submitting = true;
            // The lecture id, slide id and direction go to the server; the local list is changed
            // only after the server confirms.
            LectureApi.turnPpt(context, ApiUrls.TURN_PPT, classDetail.getLecid() + "", ppt.getId(),
                    isUp, new HttpRequester.HttpCallback() {
                        @Override
                        public void onError(int responseCode, Exception exception, String data) {
                            LogUtils.logError("fail--" + data);
                            submitting = false;
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }

                        @Override
                        public void onSuccess(int responseCode, String data) {
                            LogUtils.logError("success--" + data);
                            if (responseCode == 200) {
                                int code = JsonUtils.getInt(data, "code", -1);
                                if (code == 0) {
                                    Message msg = Message.obtain();
                                    msg.what = 1000;
                                    msg.obj = ppt;
                                    msg.arg1 = position;
                                    msg.arg2 = isUp ? 1 : 0;
                                    // The swap goes through the handler rather than running here,
                                    // so it happens on the thread that owns the list view.
                                    handler.sendMessage(msg);
                                } else {
                                    // On a refused move the server's own "msg" text is shown,
                                    // which is an empty string if the response has none.
                                    String msgError = JsonUtils.getString(data, "msg", "");
                                    ToastUtils.showToast(context, msgError);
                                }
                            } else {
                                ToastUtils.showToast(context,
                                        context.getResources().getString(R.string.not_net));
                            }
                            // Cleared on every success path, including refusals and non-200 codes,
                            // so the next tap can send a new move.
                            submitting = false;
                        }
                    });
        }
    }

    private void deletePpt(final int position, final PPtInfo ppt) {
        // The delete goes through the same LectureApi helper as showing a slide, with the delete
        // URL in place of the show URL.
        LectureApi.setCurrentPpt(context, ApiUrls.DELETE_PPT, classDetail.getLecid() + "",
                ppt.getId(),
                new HttpRequester.HttpCallback() {
                    @Override
                    public void onError(int responseCode, Exception exception, String data) {
                        LogUtils.logError("fail--" + data);
                        ToastUtils.showToast(context,
                                context.getResources().getString(R.string.not_net));
                    }

                    @Override
                    public void onSuccess(int responseCode, String data) {
                        LogUtils.logError("success--" + data);
                        if (responseCode == 200) {
                            int code = JsonUtils.getInt(data, "code", -1);
                            // The message is read before the code check and only used when the
                            // code is not 0.
                            String msgError = JsonUtils.getString(data, "msg", "");
                            if (code == 0) {
                                Message msg = Message.obtain();
                                msg.what = 3000;
                                // The position is passed along, but removePpt finds the slide by
                                // object and does not read it.
                                msg.arg1 = position;
                                msg.obj = ppt;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtils.showToast(context, msgError);
                            }
                        } else {
                            ToastUtils.showToast(context,
                                    context.getResources().getString(R.string.not_net));
                        }
                    }
                });
    }


    /**
     * Every call here passes -1 for position, so the broadcast carries only the list under
     * "dataList".
     */
    private void sendRefreshBroadcast(ArrayList<PPtInfo> pptList, int position) {
        if (broadcastManager == null)
            broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("FLAT_REFRESH_PPT_LIST");
        intent.putParcelableArrayListExtra("dataList", pptList);
        // Only positions above 0 are added; -1 and 0 both leave the extra out.
        if (position > 0)
            intent.putExtra("position", position);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 选择图片dialog
     */
    private void showImageChooser() {

        // Named by the current time in milliseconds in the root of external storage; opening the
        // chooser again replaces the field with a new file, even if the user then cancels.
        tempImageFile = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        // 创建dialog
        chooseImageDialog = new Dialog(this, R.style.ChooseImageDialogTheme);
        // 布局
        View rootView = getLayoutInflater().inflate(R.layout.dialog_choose_image,
                null);
        chooseImageDialog.setContentView(rootView);

        View chooseCameraButton = rootView.findViewById(R.id.choose_camera);
        View chooseGalleryButton = rootView.findViewById(R.id.choose_gallery);
        View cancelButton = rootView.findViewById(R.id.btn_cancel);

        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageDialog.dismiss();
                chooseImageDialog = null;
            }
        });

        // 相机
        chooseCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageDialog.dismiss();
                // The camera app is asked to write its picture straight to tempImageFile, so
                // onActivityResult reads the file rather than the returned intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(tempImageFile));
                // startActivityForResult throws when no app can handle the intent, for example
                // when no camera app is present; the error becomes a toast instead of a crash.
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    ToastUtils
                            .showToast(context, getResources().getString(R.string.unknown_mistake));
                }
                // The field is cleared after each choice so a new dialog is built on the next tap
                // of the bottom bar.
                chooseImageDialog = null;

            }
        });

        // 相册
        chooseGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageDialog.dismiss();
                Intent intent = new Intent(
                        Intent.ACTION_PICK);
                // Asks for any image from the shared media store; the result comes back under
                // request code 1.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                try {
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    ToastUtils
                            .showToast(context, getResources().getString(R.string.unknown_mistake));
                }
                chooseImageDialog = null;
            }
        });

        // The dialog sits at the bottom of the screen, and from Honeycomb on it is widened to the
        // full width with its height fitting the content.
        chooseImageDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            chooseImageDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chooseImageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, gallery or clipper are ignored without a
        // message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the camera; its picture is already in tempImageFile, which
                // onCreate restores if the activity was recreated meanwhile.
                case 0: {
                    Intent intent = new Intent(context, ImageClipActivity.class);
                    intent.putExtra("photoPathExtraKey",
                            tempImageFile.getAbsolutePath());
                    // Both camera and gallery paths end in the clipper under request code 4, so
                    // only clipped images are uploaded.
                    startActivityForResult(intent, 4);
                    break;
                }
                case 1:
                    if (data != null) {
                        Uri selected = data.getData();
                        if (selected != null) {
                            // The picked image is decoded and written to a fixed tmp.png in the
                            // app's files directory, so each gallery pick overwrites the previous
                            // one before the clipper reads it.
                            Bitmap bitmap = BitmapUtils.decodeBitmap(
                                    context, selected);
                            File file = new File(context.getFilesDir()
                                    + "/tmp.png");
                            boolean success = FileUtils.saveBitmap(bitmap, file);
                            if (success) {
                                Intent intent = new Intent(context,
                                        ImageClipActivity.class);
                                intent.putExtra("photoPathExtraKey",
                                        file.getPath());
                                startActivityForResult(intent, 4);
                            } else {
                                ToastUtils
                                        .showToast(context,
                                                getResources().getString(R.string.fail_to_get_the_album));
                                // A failed save removes any partly written file, and no clipper is
                                // started.
                                FileUtils.deleteFile(file);
                            }

                        } else {
                            ToastUtils
                                    .showToast(context,
                                            getResources().getString(R.string.fail_to_get_the_album));
                        }
                    }

                    break;
                case 4:
                    // Request code 4 is the clipper's result; its intent must carry the clipped
                    // file's path under "photoPathExtraKey", otherwise nothing is uploaded.
                    if (data != null && data.hasExtra("photoPathExtraKey")) {
                        final String picPath = data
                                .getStringExtra("photoPathExtraKey");
                        LogUtils.logError("picPath", picPath);
                        final File file = new File(picPath);
                        LogUtils.logError("file-size", file.length() + "");
                        final String fileName = file.getName();
                        // The file's path and name are sent together, and the new slide is added
                        // only after the server returns it.
                        LectureApi.uploadImage(context, ApiUrls.UPLOAD_IMAGE, classDetail.getLecid(), picPath, fileName,
                                new HttpRequester.HttpCallback() {
                                    @Override
                                    public void onError(int responseCode, Exception exception, String data) {
                                        LogUtils.logError("fail--" + data);
                                        ToastUtils.showToast(context,
                                                context.getResources().getString(R.string.not_net));
                                    }

                                    @Override
                                    public void onSuccess(int responseCode, String data) {
                                        LogUtils.logError("success--" + data);
                                        if (responseCode == 200) {
                                            int code = JsonUtils.getInt(data, "code", -1);
                                            if (code == 0) {
                                                // The server returns the new slide as a JSON string
                                                // under "data", which Gson turns into a PPtInfo; an
                                                // empty string counts as a failed send.
                                                String dataStr = JsonUtils.getString(data, "data", "");
                                                if (!TextUtils.isEmpty(dataStr)) {
                                                    PPtInfo ppt = new Gson().fromJson(dataStr, PPtInfo.class);
                                                    Message msg = Message.obtain();
                                                    msg.what = 2000;
                                                    msg.obj = ppt;
                                                    // Message 2000 appends the slide, scrolls the list
                                                    // to the end and broadcasts the new list.
                                                    handler.sendMessage(msg);
                                                } else {
                                                    ToastUtils.showToast(context,
                                                            getResources().getString(R.string.failed_to_send));
                                                }
                                            } else {
                                                ToastUtils.showToast(context,
                                                        context.getResources().getString(R.string.not_net));
                                            }
                                        } else {
                                            ToastUtils.showToast(context,
                                                    context.getResources().getString(R.string.not_net));
                                        }
                                    }
                                });
                    }

                    break;
            }
        }
    }
}
