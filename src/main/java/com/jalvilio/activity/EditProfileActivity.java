/*
 * Lets the user edit their cached profile (name, contact number and introduction) and replace
 * their avatar with a camera shot or a gallery image. At creation the views are filled from the
 * local user cache. The submit button validates the three fields and posts them. A new avatar goes
 * from camera or gallery to a crop screen, and the cropped file is then uploaded. Both network
 * callbacks merge the returned fields with the cached record and post the result to the handler,
 * which saves it, reports RESULT_OK and closes the screen.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserApi;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.BitmapUtils;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.FileUtils;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.UserInfo;

import java.io.File;

import org.json.JSONObject;

public class EditProfileActivity extends BaseTitleActivity{
	/**
	 * Set to this activity in onCreate; the network callbacks, toasts and cache all use it.
	 */
	private Context context;
	/**
	 * 头像图片
	 */
	private SimpleDraweeView avatarView;
	/**
	 * 姓名输入框
	 */
	private TextView nameView;
	/**
	 * 个人介绍输入框
	 */
	private TextView introView;
	/**
	 * 联系方式输入框
	 */
	private TextView contactsView;
	/**
	 * 提交修改
	 */
	private Button submitButton;
	/**
	 * V认证
	 */
	private Button vAuthButton;
	
	/**
	 * Created in bindUserInfo, so submitProfile and uploadAvatar rely on onCreate having run; both
	 * read from it the fields the server reply does not supply.
	 */
	private UserInfoDao userCache;
	
	/**
	 * Shown by showChooseImageDialog; each of its three buttons dismisses it and then clears this
	 * reference.
	 */
	private Dialog chooseDialog;
	/**
	 * Camera output target, named after the current time in milliseconds; request 0's result
	 * handler reads it back, so it is saved and restored across recreation.
	 */
	private File photoFile;
	/**
	 * Path of the cropped image returned under request 4; it is uploaded together with
	 * avatarFileName, its last path segment.
	 */
	private String picPath = "";
	private String avatarFileName = "";
	/**
	 * Bound to the thread that constructs the activity, so what 1000 is handled there; it saves
	 * the merged UserInfo to the cache first, then skips setResult and finish if the screen is
	 * already closing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				UserInfo userInfo = (UserInfo) msg.obj;
				UserInfoDao cache =new UserInfoDao(context);
				cache.saveUser(userInfo);
				if(!isFinishing()){
					setResult(Activity.RESULT_OK,null);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 初始化标题栏
	 */
	private void initViews() {
		// Sets the title and hides the title bar's right-hand view.
		setTitleText(getResources().getString(R.string.edit_profile));
		setRightViewVisible(false);
	}
	/**
	 * 更新个人资料
	 * 
	 * @param name
	 * @param telephone
	 * @param introduction
	 */
	private void submitProfile(String name, String telephone,
			String introduction) {
		// The progress dialog is dismissed at the end of onSuccess on every branch and again in
		// onError.
		DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
		UserApi.updateProfile(context, ApiUrls.URL_UPDATE_PROFILE, name, telephone, introduction, new HttpRequester.HttpCallback() {
			
			@Override
			public void onSuccess(int code, String result) {
				LogUtils.logError("success--" + result);
				// Only HTTP 200 replies are parsed; inside them, code 0 means success and any
				// other code shows the server's msg as a toast.
				if (code == 200) {
					int ret_code = JsonUtils.getInt(result, "code", -1);
					String ret_msg = JsonUtils.getString(result, "msg", "");
					if (ret_code == 0) {
						JSONObject data = JsonUtils.getJSONObject(result, "data", null);
						//从缓存中取出原有的用户信息，只替换接口返回的字段
						int id = JsonUtils
								.getInt(data, "id", 0);
						// From here on, avatar, live room id, VIP flag, address and role come from
						// the cache; only id, nickname, introduction and telephone come from data.
						String headimgurl = userCache.queryUser().getAvatar();
						String nickname = JsonUtils.getString(data,
								"nickname", "");
						int live_room_id = userCache.queryUser().getLiveroom_id();
						String intro = JsonUtils.getString(data,
								"introduction", "");
						boolean is_vip = userCache.queryUser().is_vip();
						String address = userCache.queryUser().getAddress();
						String telephone = JsonUtils.getString(data, "telephone", "");
						String role = userCache.queryUser().getRole();
						UserInfo info = new UserInfo();
						info.setId(id);
						info.setNickname(nickname);
						info.setAvatar(headimgurl);
						info.setLiveroom_id(live_room_id);
						info.setIntroduction(intro);
						info.setIs_vip(is_vip);
						info.setAddress(address);
						info.setTelephone(telephone);
						info.setRole(role);
						// The save and finish are handed to the handler instead of run here, so
						// they happen on the handler's thread.
						Message msg = Message.obtain();
						msg.what = 1000;
						msg.obj = info;
						handler.sendMessage(msg);
					} else {
						ToastUtils.showToast(context, ret_msg);
					}
				} else {
					// A non-200 status shows the same no-network text as onError.
					ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
				}
				DialogUtils.dismissProgressDialog(context);
			}
			
			@Override
			public void onError(int code, Exception e, String error) {
				LogUtils.logError("fail--" + error);
				ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
				DialogUtils.dismissProgressDialog(context);
			}
		});

	}
	/**
	 * 绑定View
	 */
	private void bindViews() {
		// Must run before bindUserInfo, which writes into these views.
		avatarView = (SimpleDraweeView) findViewById(R.id.activity_edit_profile_headimg);
		nameView = (TextView) findViewById(R.id.activity_edit_profile_name);
		introView = (TextView) findViewById(R.id.activity_edit_profile_introduction);
		contactsView = (TextView) findViewById(R.id.activity_edit_profile_contacts);
		submitButton = (Button) findViewById(R.id.activity_edit_profile_submit);
		vAuthButton = (Button)findViewById(R.id.activity_edit_profile_apply_for_v_auth);
	}
	/**
	 * 显示已经缓存的UserInfo信息
	 */
	private void bindUserInfo() {
		// queryUser is called afresh for each field; the cached avatar string is parsed as a URI
		// and shown directly.
		userCache = new UserInfoDao(context);
		avatarView.setImageURI(Uri.parse(userCache.queryUser().getAvatar()));
		nameView.setText(userCache.queryUser().getNickname());
		introView.setText(userCache.queryUser().getIntroduction());
		contactsView.setText(userCache.queryUser().getTelephone());
		// The V-auth button shows only for a lecturer who is not yet VIP: role "lecturer" with
		// is_vip false shows it, while a VIP lecturer or any other role hides it.
		if(userCache.queryUser().is_vip()||!"lecturer".equals(userCache.queryUser().getRole())){//不是讲师角色不能进行v认证
			vAuthButton.setVisibility(View.GONE);
		}else{
			vAuthButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 展示头像选择的Dialog
	 */
	private void showChooseImageDialog() {
		// A new camera target is made on each opening, before the user chooses anything, so even a
		// cancelled dialog replaces photoFile.
		photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
		chooseDialog = new Dialog(this,R.style.ChooseImageDialogTheme);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_choose_image,null);
		chooseDialog.setContentView(contentView);
		View cameraView = contentView.findViewById(R.id.choose_camera);
		View galleryView = contentView.findViewById(R.id.choose_gallery);
		View cancelView = contentView.findViewById(R.id.btn_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				chooseDialog = null;
			}
		});
		cameraView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 marks a camera capture; EXTRA_OUTPUT makes the camera write the
				// full image to photoFile instead of returning it in the result intent.
				chooseDialog.dismiss();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			    // startActivityForResult throws when no app handles the intent; that case only
			    // shows a toast.
			    try{
			    	startActivityForResult(cameraIntent, 0);
			    }catch(Exception e){
			    	ToastUtils.showToast(context,getResources().getString(R.string.unknown_mistake));
			    }
			    chooseDialog = null;
			}
		});
		galleryView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				// Request code 1 marks a gallery pick; the chosen image's URI comes back as the
				// result intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK);
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	            try{
	            	startActivityForResult(intent, 1);
	            }catch(Exception e){
	            	ToastUtils.showToast(context,getResources().getString(R.string.unknown_mistake));
	            }
	            
				chooseDialog = null;
			}
		});
		
		// Anchors the dialog to the bottom edge and stretches it to full width, with its height
		// fitting the content.
		chooseDialog.getWindow().setGravity(Gravity.BOTTOM);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        chooseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chooseDialog.show();
	}
	/**
	 * 上传头像图片
	 */
	private void uploadAvatar() {
		// Uses the same dismiss pattern as submitProfile: once at the end of onSuccess and once in
		// onError.
		DialogUtils.showProgressDialog(context, getResources().getString(R.string.please_wait));
		UserApi.uploadHeaderImage(context, ApiUrls.URL_UPLOAD_AVATAR, picPath, avatarFileName, new HttpRequester.HttpCallback() {
			
			@Override
			public void onSuccess(int code, String result) {
				LogUtils.logError("success--" + result);
				if (code == 200) {
					int ret_code = JsonUtils.getInt(result, "code", -1);
					String ret_msg = JsonUtils.getString(result, "msg", "");
					if (ret_code == 0) {
						JSONObject data = JsonUtils.getJSONObject(result, "data", null);
						//从缓存中取出原有的用户信息，只替换接口返回的字段
						int id = JsonUtils
								.getInt(data, "id", 0);
						// Here only id and avatar come from the reply; nickname, introduction,
						// telephone and the remaining fields keep their cached values, the
						// opposite split to submitProfile.
						String headimgurl = JsonUtils.getString(data,"avatar", "");
						String nickname = userCache.queryUser().getNickname();
								
						int live_room_id = userCache.queryUser().getLiveroom_id();
						String intro =userCache.queryUser().getIntroduction();
								
						boolean is_vip = userCache.queryUser().is_vip();
						String address =userCache.queryUser().getAddress();
								
						String telephone = userCache.queryUser().getTelephone();
								
						String role = userCache.queryUser().getRole();

						UserInfo info = new UserInfo();
						info.setId(id);
						info.setNickname(nickname);
						info.setAvatar(headimgurl);
						info.setLiveroom_id(live_room_id);
						info.setIntroduction(intro);
						info.setIs_vip(is_vip);
						info.setAddress(address);
						info.setTelephone(telephone);
						info.setRole(role);
						Message msg = Message.obtain();
						msg.what = 1000;
						msg.obj = info;
						handler.sendMessage(msg);
					} else {
						ToastUtils.showToast(context, ret_msg);
					}
				} else {
					ToastUtils.showToast(context, context.getResources().getString(R.string.not_net));
				}
				DialogUtils.dismissProgressDialog(context);
			}
			
			@Override
			public void onError(int code, Exception e, String error) {
				LogUtils.logError("fail--" + error);
				ToastUtils.showToast(context,context.getResources().getString(R.string.not_net));
				DialogUtils.dismissProgressDialog(context);
			}
		});
	}
	
	/**
	 * Request codes chain together: camera (0) and gallery (1) both open the crop screen under 4,
	 * whose result starts the upload; 10001 is the V-auth screen, whose OK result closes this
	 * screen too; any result other than OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 0: {
				//图片裁剪
				Intent i = new Intent(context,ImageClipActivity.class);
				// photoFile is restored in onCreate if the activity was recreated while the camera
				// was in front.
				i.putExtra("photoPathExtraKey", photoFile.getAbsolutePath());
				startActivityForResult(i, 4);
				break;
			}
			case 1:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						//将相册中的图片解码后保存在私有目录，保存失败时删除
						Bitmap bitmap = BitmapUtils.decodeBitmap(context, selectedImage);
						// The gallery image is copied to a fixed tmp.png in app-private storage,
						// overwritten on each pick, since the crop screen takes a file path under
						// photoPathExtraKey.
						File tmp = new File(context.getFilesDir() +"/tmp.png");
						boolean result = FileUtils.saveBitmap(bitmap, tmp);
						if(!result){
							ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
							FileUtils.deleteFile(tmp);
							return;
						}
						//图片裁剪
						Intent i = new Intent(context,ImageClipActivity.class);
						i.putExtra("photoPathExtraKey", tmp.getPath());
						startActivityForResult(i, 4);
					}else{
						ToastUtils.showToast(context, getResources().getString(R.string.fail_to_get_the_album));
					}
	                
				}
				break;
			case 4:
				// The crop screen returns the cropped file's path under the same extra key it was
				// given.
				if(data!=null && data.hasExtra("photoPathExtraKey")){
					String path = data.getStringExtra("photoPathExtraKey");
					LogUtils.logError("picPath" ,path);
					picPath = path;
					File f = new File(picPath);
					avatarFileName = f.getName();
					// The cropped image is shown from its local file at once, before the upload
					// reply arrives.
					Uri uri = Uri.parse("file://" + path);
					avatarView.setImageURI(uri);
					uploadAvatar();
					
				}
				break;
			case 10001:
				// Finishes without calling setResult, so the caller receives the default cancelled
				// result.
				if(!isFinishing()){
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Dispatches by view id to the avatar row, the submit button and the V-auth button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_edit_profile_headimg_layout:
			showChooseImageDialog();
			break;
		case R.id.activity_edit_profile_submit:
			// Inputs are trimmed before the checks, so fields containing only whitespace count as
			// empty.
			String name = nameView.getText().toString().trim();
			String contacts = contactsView.getText().toString().trim();
			String introduction = introView.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty name, empty contact, empty
			// introduction, name over 20 characters, contact not exactly 11 characters; e.g. an
			// 11-character number passes and a 10-digit one fails, and only the length is checked.
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(context, getResources()
						.getString(R.string.please_enter_your_nickname));
			} else if (TextUtils.isEmpty(contacts)) {
				ToastUtils.showToast(context, getResources()
						.getString(R.string.please_enter_your_telephone));
			} else if (TextUtils.isEmpty(introduction)) {
				ToastUtils.showToast(context, getResources()
						.getString(R.string.please_enter_your_introduction));
			} else if (name.length() > 20) {
				ToastUtils.showToast(context, getResources()
						.getString(R.string.nickname_is_too_long));
			} else if (contacts.length() != 11) {
				ToastUtils.showToast(context, getResources()
						.getString(R.string.telephone_length_is_wrong));
			} else {
				submitProfile(name,contacts,introduction);
			}
			break;
		case R.id.activity_edit_profile_apply_for_v_auth://申请v认证
			Intent intent = new Intent(context,ApplyForVAuthActivity.class);
			startActivityForResult(intent, 10001);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_edit_profile);
		// Must be set before bindUserInfo, which builds the cache with this context.
		context = this;
		// The camera's file, when the screen was recreated while the camera was in front.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		// Order matters: bindViews fills the view fields that bindUserInfo then writes into.
		initViews();
		bindViews();
		bindUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera target so that request 0's handler can still find it after recreation.
		outState.putSerializable("photoFile", photoFile);
	}
}
