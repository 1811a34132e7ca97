/*
 * Shows one image full screen without a title bar, parsing the image_path intent extra as a URI. A
 * tap on the image or a back press closes it with the big_image_exit animation, and an empty or
 * missing path finishes the screen at once.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;

public class ShowImageActivity extends Activity {

	private SimpleDraweeView zoomImageView;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after finishing, the same as in the tap-to-close path below.
		overridePendingTransition(0, R.anim.big_image_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo_show_image);

		String imagePath = getIntent().getStringExtra("image_path");
		if (TextUtils.isEmpty(imagePath)) {
			finish();
		} else {
			zoomImageView = (SimpleDraweeView) findViewById(R.id.zoom_image_view);
			Uri uri = Uri.parse(imagePath);
			zoomImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
					overridePendingTransition(0, R.anim.big_image_exit);
				}
			});
			zoomImageView.setImageURI(uri);
		}
	}
}
