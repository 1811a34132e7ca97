/*
 * Builds dialogs from inflated layouts for confirming, entering a charge, typing text, entering a
 * password, picking a reward and toggling talk settings, and manages one shared ProgressDialog.
 * Each create method builds the dialog, sets the inflated view, shows it, then looks up its views
 * and wires click listeners. Results return through the listener interfaces declared here, and a
 * result button dismisses the dialog after the callback. The exceptions are the charge dialog on
 * invalid input and the setting switches, which report each toggle without closing. The progress
 * methods post to the main looper and share the static progressDialog field.
 */
package com.jalvilio.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.model.TalkingMessageInfo;

import java.util.List;

/**
 * Android中的Dialog操作辅助类。<br/>
 * <br/>
 * 
 */
public class DialogUtils {
	/**
	 * Only read and written inside Runnables posted to the main looper, so every access runs on
	 * the main thread. It keeps the context it was first built with until dismissProgressDialog
	 * sets it back to null.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * 创建一个Dialog。
	 * @param context	对话框所在的上下文环境
	 * @param message	展示的信息
	 * @param title	对话框标题
	 * @param cancelable	该对话框是否可被取消
	 * @param positiveText	确认按钮上的文本
	 * @param negativeText	取消按钮上的文本
	 * @param positiveListener	确认按钮事件
	 * @param negativeListener	取消按钮事件
	 * @return	返回一个Dialog
	 */
	public static AlertDialog createConfirmDialog(Context context, String title, String message, boolean cancelable,
			String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Returned already showing. Because the buttons go through the builder, AlertDialog closes
		// itself after a button's listener runs, and a null listener just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setTitle(title);

		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);

		AlertDialog dialog = builder.create();
		dialog.show();

		return dialog;
	}
	

	/**
	 * Returns a showing dialog with month and amount fields. Submit calls listener.onCharge and
	 * dismisses only when both values pass the checks below. Otherwise it shows a toast and stays
	 * open. Cancel closes the dialog without a callback.
	 */
	public static AlertDialog createChargeDialog(final Context context,boolean cancelable,final ChargeListener listener){
		
		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = layoutInflater.inflate(R.layout.dialog_channel_time_charge, null);
		
		dialog.setView(convertView);
		dialog.show();
		
		View cancleView = convertView.findViewById(R.id.dialog_channel_time_charge_cancel);
		View summitView = convertView.findViewById(R.id.dialog_channel_time_charge_summit);
		final EditText monthEdit = (EditText) convertView.findViewById(R.id.dialog_channel_time_charge_month_edit);
		final EditText moneyEdit = (EditText) convertView.findViewById(R.id.dialog_channel_time_charge_money_edit);
		
		cancleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		summitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String months = monthEdit.getText().toString().trim();
				String moneys = moneyEdit.getText().toString().trim();
				
				// Empty or non-numeric text makes Integer.valueOf throw, and the swallowed
				// exception leaves the value at 0. For example, "abc" months yields 0, which the
				// check below rejects.
				int month = 0;
				
				try {
					month = Integer.valueOf(months);
				} catch (Exception e2) {
				}
				
                int money = 0;
				
				try {
					money = Integer.valueOf(moneys);
				} catch (Exception e2) {
				}
				
				// Accepts month 1 to 12 with money of at least 1. For example, month 13 with money
				// 50 fails the first check, passes to the second and shows the "cannot exceed 12"
				// toast.
				if (money <= 0 || month <= 0) {
					ToastUtils.showToast(context, "输入的月份 或者 金额错误");
				}else if (month > 12) {
					ToastUtils.showToast(context, "输入的月份 不能大于12");
				}else {
					listener.onCharge(month, money);
					dialog.dismiss();
				}
				
			}
		});
		
		return dialog;
	}

    /**
     * Called only with month from 1 to 12 and money of at least 1.
     */
    public interface ChargeListener{

    	/** month需要延期的月份，money需要花费的金额*/
	     public void onCharge(int month ,int money);

    }
    
    /**
     * Has no cancel button. The confirm button always calls the listener, even with an empty
     * string, and then dismisses. The dialog can otherwise close only by back or outside touch,
     * and only when cancelable is true.
     */
    public static AlertDialog createEditDialog(Context context,boolean cancelable,final TextConfirmListener listener){
    	final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = layoutInflater.inflate(R.layout.dialog_edit_content, null);
		dialog.setView(convertView);
		dialog.show();
		
		Button confirm = (Button) convertView.findViewById(R.id.dialog_edit_content_confirm);
		final EditText edittext = (EditText) convertView.findViewById(R.id.dialog_edit_content_edittext);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String content = edittext.getText().toString().trim();
				listener.onTextConfirm(content);
				dialog.dismiss();
			}
		});
    	
    	return dialog;
    }
    
    public interface TextConfirmListener{
     
    	/** 确认后返回输入的文本内容（已去除首尾空白）*/
    	public void onTextConfirm(String text);
       
    }
    
    
    /**
     * createPasswordDialog always passes 0 as month.
     */
    public interface PasswordListener{
    	
    	public void onPasswordInput(String password ,int month);
    	
    }
    
    /**
     * Submit passes the trimmed password unchecked, possibly empty, and then dismisses. Cancel
     * closes without a callback.
     */
    public static AlertDialog createPasswordDialog(Context context,boolean cancelable,final PasswordListener listener){
    	
    	final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();
    	
    	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View convertView = layoutInflater.inflate(R.layout.dialog_input_password, null);
    	
    	dialog.setView(convertView);
    	dialog.show();
    	
    	View cancelView = convertView.findViewById(R.id.dialog_input_password_cancel);
    	View summitView = convertView.findViewById(R.id.dialog_input_password_summit);
    	final EditText passwordEdit = (EditText) convertView.findViewById(R.id.dialog_input_password_edit);
    	
    	cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
    	
    	summitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String password = passwordEdit.getText().toString().trim();
				
				listener.onPasswordInput(password, 0);
				
				dialog.dismiss();
			}
		});
    	
    	return dialog;
    	
    }
    
    

	/**
	 * Fills up to six fixed slots in list order. Slot n shows the nth amount with "元", and a click
	 * on its layout reports (n, amount) and dismisses. Entries after the sixth are ignored. Slots
	 * with no entry keep their layout defaults and get no click listener. The sender's image and
	 * nickname come from info.
	 */
	public static AlertDialog createRewardDialog(final Context context,boolean cancelable,final List<Integer> rewards ,final TalkingMessageInfo info,final IndexValueListener listener){


		final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.dialog_talking_reward, null);

        dialog.setView(convertView);
        dialog.show();
        
        View close = convertView.findViewById(R.id.dialog_talking_reward_close);
        
        TextView text1 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text1);
        TextView text2 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text2);
        TextView text3 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text3);
        TextView text4 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text4);
        TextView text5 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text5);
        TextView text6 = (TextView) convertView.findViewById(R.id.dialog_talking_reward_text6);
        
        View layout1 = convertView.findViewById(R.id.dialog_talking_reward_layout1);
        View layout2 = convertView.findViewById(R.id.dialog_talking_reward_layout2);
        View layout3 = convertView.findViewById(R.id.dialog_talking_reward_layout3);
        View layout4 = convertView.findViewById(R.id.dialog_talking_reward_layout4);
        View layout5 = convertView.findViewById(R.id.dialog_talking_reward_layout5);
        View layout6 = convertView.findViewById(R.id.dialog_talking_reward_layout6);
        
        SimpleDraweeView headimg = (SimpleDraweeView) convertView.findViewById(R.id.dialog_talking_reward_img);
        TextView nickname = (TextView) convertView.findViewById(R.id.dialog_talking_reward_name);
        
        int index = 0;
        
        for(Integer reward : rewards){
           
        	final int value = reward;
        	// Copied into final locals so each anonymous listener captures its own position and
        	// amount. For rewards [1, 5, 10], text2 shows "5元" and clicking layout2 calls
        	// onIndexValue(1, 5). Unboxing a null element would throw here.
        	final int position = index;
        	
        	if (index == 0) {

				text1.setText(value + "元");
				
				layout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	
        	if (index == 1) {

				text2.setText(value + "元");
				
				layout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	
        	if (index == 2) {

				text3.setText(value + "元");
				
				layout3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	
        	if (index == 3) {

				text4.setText(value + "元");
				
				layout4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	
        	if (index == 4) {

				text5.setText(value + "元");
				
				layout5.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	
        	if (index == 5) {

				text6.setText(value + "元");
				
				layout6.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						listener.onIndexValue(position, value);
						dialog.dismiss();
					}
				});

			}
        	index++;
        }
        
        headimg.setImageURI(Uri.parse(info.getSender_headimg()));
        nickname.setText(info.getSender_nickname());
        
        // Closes without calling the listener.
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        return dialog;
        
	}
	
	
	/**
	 * settings must hold at least three entries, in this order: can speak, auto update, show
	 * reward. Zero means off and any other value means on.
	 */
	public static AlertDialog createTalkingSettingDialog(Context context,boolean cancelable,int[] settings,final IndexValueListener listener){
		
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(cancelable).create();
        
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.dialog_talking_setting, null);

        dialog.setView(convertView);
        dialog.show();
        
        Switch canSpeek = (Switch) convertView.findViewById(R.id.dialog_talking_setting_can_speaking);
        Switch speekAutoUpdate = (Switch) convertView.findViewById(R.id.dialog_talking_setting_speaking_auto_update);
        Switch showReward = (Switch) convertView.findViewById(R.id.dialog_talking_setting_show_reward);
        Button summitButton = (Button) convertView.findViewById(R.id.dialog_talking_setting_summit);
        
        if (settings[0] == 0) {
			canSpeek.setChecked(false);
		}else {
			canSpeek.setChecked(true);
		}

        if (settings[1] == 0) {
        	speekAutoUpdate.setChecked(false);
		}else {
			speekAutoUpdate.setChecked(true);
		}
        
        if (settings[2] == 0) {
        	 showReward.setChecked(false);
		}else {
			 showReward.setChecked(true);
		}
        
        // Listeners are attached only after the initial setChecked calls, so setting the starting
        // state fires no callback. Each later toggle is reported at once as (switch index, 1 or 0)
        // rather than collected for submit.
        canSpeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					listener.onIndexValue(0, 1);
				}else {
					listener.onIndexValue(0, 0);
				}
			}
		});
        
        speekAutoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					listener.onIndexValue(1, 1);
				}else {
					listener.onIndexValue(1, 0);
				}
			}
		});
        
        showReward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					listener.onIndexValue(2, 1);
				}else {
					listener.onIndexValue(2, 0);
				}
			}
		});
        
        // Submit only closes the dialog, since every change was already reported.
        summitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

        return dialog;
        
	
	}
	
	/**
	 * The reward dialog passes (slot position, amount). The setting dialog passes (switch index, 1
	 * for on or 0 for off).
	 */
	public interface IndexValueListener{
		
		public void onIndexValue(int index ,int value);
		
	}

	
	/**
	 * Posting lets this be called from any thread. Runnables run in post order on the main looper,
	 * so a show followed by a dismiss from one thread keeps that order. Clearing the field makes
	 * the next show build a new dialog with its caller's context.
	 */
	public static void dismissProgressDialog(final Context context){
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (DialogUtils.progressDialog != null){
					DialogUtils.progressDialog.dismiss();
					DialogUtils.progressDialog = null;
				}
			}
		});
	}
	
	/**
	 * If a dialog already exists, it is reused with its original context and only its message is
	 * replaced, so the context passed here serves only to reach the main looper. Because it is not
	 * cancelable, only dismissProgressDialog closes it.
	 */
	public static void showProgressDialog(final Context context,final String message){
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (DialogUtils.progressDialog == null){
					DialogUtils.progressDialog = new ProgressDialog(context);
				}
				
				DialogUtils.progressDialog.setMessage(message);
				DialogUtils.progressDialog.setCancelable(false);
				DialogUtils.progressDialog.show();
			}
		});
	}
}
