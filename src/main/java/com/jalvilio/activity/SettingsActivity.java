/*
 * Settings screen offering three actions, picked by view id in onClick: log out after a
 * confirmation, check for an app update, and switch the app language. The update check passes
 * handler to BaseApplication.checkAppUpdate. A reply arriving as message 9999999 carries an
 * AppUpdateInfo, which AppUpdater then checks.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.lizhiweike.R;
import com.jalvilio.app.BaseApplication;
import com.jalvilio.model.AppUpdateInfo;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.ObjectPrefs;
import com.jalvilio.common.util.AppUpdater;
import com.jalvilio.common.util.LanguageUtils;

public class SettingsActivity extends BaseTitleActivity {
    
    private Context context;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateContent(R.layout.activity_settings);
        context = this;
        this.initViews();
    }
    
    private void initViews() {
        this.setTitleText(this.getResources().getString(R.string.settings));
        this.setRightViewVisible(false);
        
    }
    
    /**
     * Dispatches on the clicked view's id; ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_settings_logout_layout:
                DialogUtils.createConfirmDialog(context,
                    getResources().getString(R.string.tips),
                    getResources().getString(R.string.logout_tips),
                    false,
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears the session and the stored users, returns
                            // RESULT_OK to the caller and closes this screen; cancelling does
                            // nothing.
                            UserSession.clearSession(context);
                            new UserInfoDao(context).clearUsers();
                            setResult(RESULT_OK);
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                break;
            case R.id.activity_settings_check_update_layout:
                // The result comes back later through handler rather than from this call.
                BaseApplication.checkAppUpdate(1,handler);
                break;
            case R.id.activity_settings_change_language_layout:
                // Toggles the app_language preference between two values. When the stored value is
                // empty it switches to en_US; otherwise it switches back to empty. The choice is
                // saved so it persists.
                if ("".equals(ObjectPrefs.getValue(context, "app_language", ""))) {
                    LanguageUtils.setLanguage(getResources(),"en_US");
                    ObjectPrefs.putValue(context, "app_language", "en_US");
                } else {
                    LanguageUtils.setLanguage(getResources(),"");
                    ObjectPrefs.putValue(context, "app_language", "");
                }
                // When ClassGroupMainActivity is already in the task, CLEAR_TOP finishes the
                // activities above it, this one included, and the user lands on that screen after
                // the switch.
                Intent intent = new Intent(context, ClassGroupMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9999999:
                    // obj must hold an AppUpdateInfo; arg1 is handed to AppUpdater unchanged.
                    AppUpdateInfo updateInfo = (AppUpdateInfo)message.obj;
                    new AppUpdater(context, updateInfo, message.arg1).checkUpdate();
                    break;
                default:
                    break;
            }
        }
    };
}
