/*
 * Crops the image at the "photoPathExtraKey" path to its centred square and shows the crop.
 * onCreate decodes and crops once into clipBitmap. The title bar's done button calls saveClip,
 * which writes that same bitmap to a new .jpg file in the app's files directory and returns the
 * file's path with RESULT_OK. The saved image is therefore exactly the crop on screen.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lizhiweike.R;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.ToastUtils;

import java.io.File;

/**
 * 裁剪图片：取 "photoPathExtraKey" 图片居中的正方形，确认后保存为 JPEG，
 * 以 RESULT_OK 和新文件路径（"photoPathExtraKey"）返回。
 */
public class ImageClipActivity extends BaseTitleActivity {

    private Context context;
    private ImageView imageView;
    private Bitmap clipBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_image_clip);
        context = this;
        setTitleText(getResources().getString(R.string.clip_image));
        setRightTextOrIcon(true);
        setRightText(getResources().getString(R.string.done));
        setRightViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
        imageView = (ImageView) findViewById(R.id.activity_image_clip_img);

        String path = getIntent().getStringExtra("photoPathExtraKey");
        // A missing extra and a failed decode both end the screen with the album-failure toast.
        Bitmap bitmap = path == null ? null : BitmapUtils.decodeBitmap(context, Uri.fromFile(new File(path)));
        if (bitmap == null) {
            ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
            finish();
            return;
        }
        // 居中的正方形
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 4000x3000 image gives size 3000, an x offset of (4000-3000)/2 = 500 and a y
        // offset of 0. A square image is kept whole with both offsets at 0.
        clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        imageView.setImageBitmap(clipBitmap);
    }

    private void saveClip() {
        // The millisecond timestamp gives each save its own file name unless two saves happen in
        // the same millisecond.
        File file = new File(getFilesDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        if (FileUtils.saveBitmap(clipBitmap, file)) {
            Intent data = new Intent();
            data.putExtra("photoPathExtraKey", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // On a failed write the screen stays open, so done can be pressed again.
            ToastUtils.showToast(context, getResources().getString(R.string.unknown_mistake));
        }
    }
}
