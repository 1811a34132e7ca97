/*
 * Collects a new channel's name, summary, free or paid mode, fixed price or time-based prices, and
 * a cover image, then posts them to the channel-creation endpoint for the live room id from the
 * launching intent. onCreate sets up the title bar, binds views, wires listeners and hides the
 * paid sections; the two radio groups then toggle which price section shows. The cover image goes
 * from the camera or gallery through ImageClipActivity and comes back as picPath. The time-charge
 * and white-list screens return lists through onActivityResult, which replace the fields. The
 * title bar's right text validates the input and sends the request; on success it sets result 600
 * and finishes.
 */
package com.jalvilio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ChannelTimeChargeInfo;
import com.jalvilio.model.UserInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ClassNewChannelActivity extends BaseTitleActivity {

	private Context context;

	private EditText channelNameEdit;
	private EditText channelSummaryEdit;

	private EditText priceEdit;


	private RadioGroup modeRadioGroup;
	private RadioButton freeRadio;
	private RadioButton chargeRadio;
	View chargeGroupLayout;

	View normalPriceLayout;
	View timeChargeLayout;
	private TextView timeChargeText;


	SimpleDraweeView channelImage;

	private RadioGroup chargeTypeRadioGroup;

	private RadioButton normalChargeRadio;
	private RadioButton timeChargeRadio;

	View whiteListLayout;
	View channelImageLayout;

	/**
	 * Path of the clipped cover image, set only by the clip result (request 4); while empty, no
	 * file name is sent with the request.
	 */
	String picPath = "";

	/**
	 * Camera output target, rebuilt each time the image dialog opens and kept across recreation
	 * through onSaveInstanceState.
	 */
	private File tempImageFile;

	private Dialog chooseImageDialog;

	int liveRoomId;

	/**
	 * Replaced wholesale by the list returned from ClassChannelTimeChargeActivity, and turned into
	 * the prices string on submit.
	 */
	ArrayList<ChannelTimeChargeInfo> timeChargeInfos;
	/**
	 * The list and the flag below are passed to the white-list screen and overwritten by what it
	 * returns.
	 */
	ArrayList<String> whiteList;
	boolean whiteListOpen;
	UserInfo userInfo;

	Handler handler = new Handler();

	/**
	 * Must run after bindViews because it dereferences the bound views. It hides the charge-type
	 * group and both price sections, so the screen starts looking like free mode until the mode
	 * radio changes.
	 */
	private void initViews() {

		timeChargeInfos = new ArrayList<>();
		whiteList = new ArrayList<>();

		chargeGroupLayout.setVisibility(View.GONE);
		normalPriceLayout.setVisibility(View.GONE);
		timeChargeLayout.setVisibility(View.GONE);

		userInfo = new UserInfoDao(context).queryUser();
	}

	private void bindListeners() {

		modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == freeRadio.getId()) {
					chargeGroupLayout.setVisibility(View.GONE);
					normalPriceLayout.setVisibility(View.GONE);
				} else if (checkedId == chargeRadio.getId()) {
					chargeGroupLayout.setVisibility(View.VISIBLE);
					if (normalChargeRadio.isChecked()) {
						normalPriceLayout.setVisibility(View.VISIBLE);
						timeChargeLayout.setVisibility(View.GONE);
					} else {
						normalPriceLayout.setVisibility(View.GONE);
						timeChargeLayout.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		chargeTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == normalChargeRadio.getId()) {
					normalPriceLayout.setVisibility(View.VISIBLE);
					timeChargeLayout.setVisibility(View.GONE);
				} else if (checkedId == timeChargeRadio.getId()) {
					normalPriceLayout.setVisibility(View.GONE);
					timeChargeLayout.setVisibility(View.VISIBLE);
				}
			}
		});


		whiteListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, ClassChannelEditWhiteListActivity.class);
				intent.putStringArrayListExtra("dataList", whiteList);
				intent.putExtra("isOpen", whiteListOpen);
				// The result arrives in onActivityResult under request code 800.
				startActivityForResult(intent, 800);
			}
		});


		timeChargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, ClassChannelTimeChargeActivity.class);
				intent.putParcelableArrayListExtra("dataList", timeChargeInfos);
				startActivityForResult(intent, 700);
			}
		});

		channelImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showChooseImageDialog();
			}
		});

		setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final String channelName = channelNameEdit.getText().toString().trim();

				String channelSummary = channelSummaryEdit.getText().toString().trim();

				if (TextUtils.isEmpty(channelName)) {
					ToastUtils.showToast(context, "频道名不能为空");
					return;
				} else if (channelName.length()>30) {
					ToastUtils.showToast(context, "频道名不能超过30个字");
					return;
				}

				if (TextUtils.isEmpty(channelSummary)) {
					ToastUtils.showToast(context, "频道简介不能为空");
					return;
				}

				final LectureApi.ChannelType channelType;
				final int price;
				final boolean normalCharge;


				// A free channel is sent as OPEN_CHANNEL with price 0 and normalCharge false,
				// skipping every price and role check.
				if (freeRadio.isChecked()) {
					channelType = LectureApi.ChannelType.OPEN_CHANNEL;
					price = 0;
					normalCharge = false;
				} else {


					//  检查  金额


					if (normalChargeRadio.isChecked() && TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
						ToastUtils.showToast(context, "金额不能为空");
						return;
					}

					// Re-reads the stored user so role or vip changes since onCreate are seen. A
					// paid channel needs both is_vip() true and role "lecturer"; failing either
					// stops the submit.
					userInfo = new UserInfoDao(context).queryUser();
					LogUtils.logError("mUserInfo.getRole()--" + userInfo.getRole());
					if (!userInfo.is_vip() || !userInfo.getRole().equals("lecturer")) {

						ToastUtils.showToast(context, "认证导师才能创建付费频道");
						return;
					}

					channelType = LectureApi.ChannelType.PAY_CHANNEL;

					// A fixed price that is not a whole number, such as one too large, is refused;
					// "0" or a negative value is stopped by the check below. For time charge a
					// price that does not parse is sent as 1.
					int num = 1;
					try {
						num = Integer.valueOf(priceEdit.getText().toString().trim());
					} catch (Exception e) {
						if (normalChargeRadio.isChecked()) {
							ToastUtils.showToast(context, getResources().getString(R.string.please_enter_a_positive_integer_amount));
							return;
						}
					}
					// Example: with fixed price, "abc" is refused above; with time charge and an
					// empty box, num stays 1 and price is 1.
					price = num;

					if (normalChargeRadio.isChecked()) {

						// Example: "0" gives 0 and "-5" gives -5; both are below 1 and refused.
						if (price < 1) {
							ToastUtils.showToast(context, "金额必须大于0元");
							return;
						}

						// normalCharge is true only for a fixed-price paid channel; time charge
						// sends false and carries its prices in the prices string.
						normalCharge = true;
					} else {
						normalCharge = false;
					}

				}

				String fileName = "";

				// Only the name part of the clipped path is sent as the file name, alongside the
				// full path.
				if (!TextUtils.isEmpty(picPath)) {
					fileName = new File(picPath).getName();
				}


				String prices = "";

				// Example: entries (month 1, money 10) and (month 3, money 25) give
				// "{1:10,3:25,}"; an empty list leaves prices as "".
				for (int i = 0; i < timeChargeInfos.size(); i++) {

					if (i == 0) {
						prices = prices + "{";
					}
					prices = prices + timeChargeInfos.get(i).getMonth() + ":"
							+ timeChargeInfos.get(i).getMoney();

					prices = prices + ",";

					if (i == (timeChargeInfos.size() - 1)) {
						prices = prices + "}";
					}
				}

				LogUtils.logError("channel_prices --" + prices);

				int classId = -1;
				// The progress dialog is dismissed in both onError and onSuccess.
				DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
				LectureApi.createChannel(context, ApiUrls.CREATE_CHANNEL_URL, liveRoomId, classId, channelName, channelSummary, channelType, price, "", prices, normalCharge, picPath, fileName, new HttpRequester.HttpCallback() {
					@Override
					public void onError(int code, Exception ex, String msg) {

						ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
						DialogUtils.dismissProgressDialog(context);
					}

					@Override
					public void onSuccess(int code, String msg) {

						LogUtils.logError("success--" + msg);

						// Success needs HTTP 200, a non-empty body and JSON code 0. Any other JSON
						// code shows the server's msg and keeps the screen open; anything else
						// shows the generic network toast.
						if (200 == code && !TextUtils.isEmpty(msg)) {
							int resultCode = JsonUtils.getInt(msg, "code", -1);
							String resultMsg = JsonUtils.getString(msg, "msg", "");

							if (resultCode == 0) {
								ToastUtils.showToast(context, resultMsg);
								// Result 600 tells the launching screen that a channel was
								// created.
								setResult(600);
								finish();
							} else {
								ToastUtils.showToast(context, resultMsg);
							}
						} else {
							ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
						}

						DialogUtils.dismissProgressDialog(context);
					}
				});

			}
		});
	}


	/**
	 * Must run before bindListeners and initViews, since both dereference these fields.
	 */
	private void bindViews() {
		channelNameEdit = (EditText) findViewById(R.id.activity_edit_new_channel_name);
		channelSummaryEdit = (EditText) findViewById(R.id.activity_edit_new_channel_summary);

		priceEdit = (EditText) findViewById(R.id.activity_edit_new_channel_mode_charge_group_normal_edit);


		modeRadioGroup = (RadioGroup) findViewById(R.id.activity_edit_new_channel_mode_radio_group);


		freeRadio = (RadioButton) findViewById(R.id.activity_edit_new_channel_mode_free);

		chargeRadio = (RadioButton) findViewById(R.id.activity_edit_new_channel_mode_charge);


		chargeGroupLayout = findViewById(R.id.activity_edit_new_channel_mode_charge_group_layout);

		normalPriceLayout = findViewById(R.id.activity_edit_new_channel_mode_charge_group_normal_edit_layout);
		timeChargeLayout = findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_layout);

		timeChargeText = (TextView) findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_text);

		channelImage = (SimpleDraweeView) findViewById(R.id.activity_new_channel_img);

		//  付费模式
		chargeTypeRadioGroup = (RadioGroup) findViewById(R.id.activity_edit_new_channel_mode_charge_group);

		normalChargeRadio = (RadioButton) findViewById(R.id.activity_edit_new_channel_mode_charge_group_normal);
		timeChargeRadio = (RadioButton) findViewById(R.id.activity_edit_new_channel_mode_charge_group_time);

		//  白名单
		whiteListLayout = findViewById(R.id.activity_edit_new_channel_white_list_layout);

		// 频道图片
		channelImageLayout = findViewById(R.id.activity_new_channel_img_layout);
	}


	/**
	 * Turns the title bar's right side into a text button, whose click handler is set in
	 * bindListeners.
	 */
	private void initToolbar() {

		setRightIconVisible(false);
		setTitleText("创建频道信息");
		setRightText("创建");
		setRightViewVisible(true);
		setRightTextOrIcon(true);
	}

	/**
	 * Each call makes a new temp file in external storage, named by the current time in
	 * milliseconds. The camera writes to it, and request 0 then forwards its path to the clipper.
	 */
	private void showChooseImageDialog() {

		tempImageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

		chooseImageDialog = new Dialog(this, R.style.ChooseImageDialogTheme);

		View v = getLayoutInflater().inflate(R.layout.dialog_choose_image, null);

		chooseImageDialog.setContentView(v);

		View cameraView = v.findViewById(R.id.choose_camera);
		View galleryView = v.findViewById(R.id.choose_gallery);

		View cancelView = v.findViewById(R.id.btn_cancel);

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				chooseImageDialog.dismiss();
				// Nulled after dismissing so the next tap on the image layout builds a fresh
				// dialog.
				chooseImageDialog = null;
			}
		});


		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseImageDialog.dismiss();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to tempImageFile, and the
				// result is read from that file instead of the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
				try {
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					ToastUtils.showToast(context, getResources().getString(R.string.unknown_mistake));
				}
				chooseImageDialog = null;
			}
		});


		galleryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				chooseImageDialog.dismiss();

				// Picks from external images; the chosen uri comes back in data under request code
				// 1.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				try {
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					ToastUtils.showToast(context, getResources().getString(R.string.unknown_mistake));
				}

				chooseImageDialog = null;
			}
		});


		chooseImageDialog.getWindow().setGravity(Gravity.BOTTOM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Full width, pinned to the bottom.
			chooseImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		chooseImageDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so the previous picPath and lists stay as they were.
		if (resultCode == RESULT_OK) {
			Uri newUri;
			Intent intent;
			Bitmap bitmap;
			File newImagePath;
			// Request codes: 0 camera, 1 gallery, 4 clip result, 700 time-charge settings, 800 white list.
			switch (requestCode) {

				case 0://拍摄照片
					intent = new Intent(context, ImageClipActivity.class);

					// Relies on tempImageFile, which onCreate restores from saved state if the
					// activity was recreated while the camera was open.
					intent.putExtra("photoPathExtraKey", tempImageFile.getAbsolutePath());
					startActivityForResult(intent, 4);

					break;

				case 1://选中照片
					if (data == null) {
						return;
					}
					newUri = data.getData();
					if (newUri == null) {
						ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
						return;
					}
					// The picked image is decoded and rewritten to a fixed tmp.png in the app's
					// files directory, overwritten on each pick, so the clipper always receives a
					// plain file path.
					bitmap = BitmapUtils.decodeBitmap(context, newUri);
					newImagePath = new File(context.getFilesDir() + "/tmp.png");
					if (!FileUtils.saveBitmap(bitmap, newImagePath)) {
						ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
						FileUtils.deleteFile(newImagePath);
						return;
					}
					intent = new Intent(context, ImageClipActivity.class);
					intent.putExtra("photoPathExtraKey", newImagePath.getPath());
					startActivityForResult(intent, 4);
					break;

				case 4:// 裁剪结果
					// If the clipper returns no path, the earlier picPath is kept.
					if (data == null || !data.hasExtra("photoPathExtraKey"))
						break;

					picPath = data.getStringExtra("photoPathExtraKey");

					LogUtils.logError("picPath", picPath);

					String fileName = new File(picPath).getName();

					// The file scheme prefix lets the drawee view load the local file.
					Uri uri = Uri.parse("file://" + picPath);

					channelImage.setImageURI(uri);

					break;

				// 按时收费设置回调
				case 700:


					// The whole list is replaced, and reopening the time-charge screen passes it
					// back.
					timeChargeInfos = data.getParcelableArrayListExtra("dataList");

					LogUtils.logError("mChannelTimeChargeInfos -- size--" + timeChargeInfos.size());

					break;

				// 白名单设置回调
				case 800:
					whiteList = data.getStringArrayListExtra("dataList");
					// Defaults to false when the screen returns no flag.
					whiteListOpen = data.getBooleanExtra("isOpen", false);
					break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_new_channel);

		context = this;
		// The camera's file, when the screen was recreated while the camera was in front.
		if (savedInstanceState != null) {
			tempImageFile = (File) savedInstanceState.getSerializable("tempImageFile");
		}

		// Without a live room id the activity finishes and returns before any view setup.
		if (!getIntent().hasExtra("liveroom_id")) {
			finish();
			return;
		} else {
			liveRoomId = getIntent().getExtras().getInt("liveroom_id");
		}

		// Order matters: the title bar first, then views bound, then listeners attached to them,
		// then initial visibility and user data.
		initToolbar();

		bindViews();

		bindListeners();

		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so a camera result after recreation still finds its file.
		outState.putSerializable("tempImageFile", tempImageFile);
	}
}
