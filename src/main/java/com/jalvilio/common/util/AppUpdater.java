/*
 * Checks an update record against the installed version and, when it is newer and marked for
 * Android, offers it, downloads it and opens the installer. checkUpdate decides and shows the
 * prompt. Accepting calls showProgressDialog, which builds the progress view and then starts the
 * worker thread in startDownload. The worker reports through the handler with 1 for progress, 2
 * for finished and 3 for failure, and the handler updates the bar, calls installApk or shows a
 * toast on the main thread. The cancelled flag carries a cancel to the worker, and forceUpdate,
 * set in checkUpdate, removes the decline and cancel buttons from both dialogs.
 */
package com.jalvilio.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.lizhiweike.R;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.model.AppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** 
 * App更新提示控制类 
 */  
public class AppUpdater {  
    /**
     * Fixed target in the external cache directory. The stream opens it without append, so each
     * download replaces the last one, and installApk deletes it if the signature check fails.
     */
    private File apkFile;  
    private ProgressBar progressBar;  
    private Context context;  
    private String downloadUrl;  
    private String description;
    private String latestVersion;
    private String currentVersion;
    private String deviceType;
    private String status;  
    /**
     * Written by the download thread before each progress message and read by the handler when
     * that message is handled.
     */
    private int progress; 
    /**
     * Volatile because the cancel button sets it on the main thread while the download loop polls
     * it on the worker thread.
     */
    private volatile boolean cancelled = false;  
    /**
     * Chosen in checkUpdate from status and read by both dialog builders, so it is already set
     * when showProgressDialog runs from the prompt's button.
     */
    private boolean forceUpdate = false;  	// 强制升级
    
    /**
     * 0 不显示 已是最新版本
     * 1 已是最新版本时显示提示
     */
    private int checkType; 	
    
    private AlertDialog promptDialog;  
    /**
     * Held so the handler can dismiss it once the download finishes or fails.
     */
    private AlertDialog progressDialog;  
  
    /**
     * Copies the needed strings up front and reads the installed versionName once, so later setter
     * calls on appUpdateInfo do not reach this object. It must run on a thread with a Looper,
     * normally the main thread, because the handler field is created during construction and binds
     * to that thread.
     */
    public AppUpdater(Context context, AppUpdateInfo appUpdateInfo, int checkType) {  
        this.context = context;  
        apkFile = new File(this.context.getExternalCacheDir() + "/lizhiweike.apk");  
        downloadUrl = appUpdateInfo.getApp_url();  
        description = appUpdateInfo.getDescription();  
        latestVersion = appUpdateInfo.getVersion();  
        currentVersion = getCurrentVersionName();  
        deviceType = appUpdateInfo.getDevice_type(); 
        status = appUpdateInfo.getStatus(); 
        this.checkType = checkType;
    }  
    
    /**
     * Returns negative, zero or positive, like compareTo. Missing trailing parts count as "0", so
     * "2.0" equals "2". If either part has a non-digit, the two parts are compared as strings.
     * Example: "1.10" against "1.9" compares 10 with 9 and is positive, where a plain string
     * compare would call "1.10" smaller.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    public void checkUpdate() {
    	// Versions are compared part by part, numbers as numbers. A latest version equal to or
    	// below the installed one ends here, with a toast only when checkType is 1.
    	if(compareVersion(latestVersion, currentVersion) <= 0){  
    		if(checkType == 1){
				ToastUtils.showToast(context, context.getResources().getString(R.string.newest_app_version_tips));
			}
            return;  
        }else{  
            // deviceType must equal "android" exactly, while status is matched ignoring case. Any
            // other status skips both branches and leaves forceUpdate as it was, false unless an
            // earlier call set it, and the prompt is still shown.
            if(!"android".equals(deviceType) || "ok".equalsIgnoreCase(status)){
                return;
            } else if("tips".equalsIgnoreCase(status)){
            	forceUpdate = false;
        	} else if("upgrade".equalsIgnoreCase(status)){
        		forceUpdate = true;
        	}
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.new_version) + latestVersion);
            builder.setMessage(description);
            // Accepting goes straight to the progress dialog, which starts the download at once.
            builder.setPositiveButton(context.getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgressDialog();
                }
            });
          
            // A forced update gets no decline button, and setCancelable(false) below also stops
            // the back key, so the only way out is to update.
            if(!forceUpdate){
            	builder.setNegativeButton(context.getResources().getString(R.string.update_later), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            promptDialog = builder.create();
            promptDialog.setCancelable(false);
            promptDialog.show();
        }  
    }  
  
    /**
     * Sets progressBar before it calls startDownload, because the first progress message writes to
     * that bar.
     */
    public void showProgressDialog(){  
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setTitle(context.getResources().getString(R.string.updating));  
        View progressView = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);  
        progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress);  
  
        builder.setView(progressView);  
        // Without a cancel button the dialog stays until the handler dismisses it on finish or
        // failure.
        if(!forceUpdate){
	        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
	              
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss();  
	                // The worker sees this only after its current chunk. It then closes the
	                // streams without sending the finish message, so no install follows.
	                cancelled = true;  
	            }  
	        });
        }
        progressDialog = builder.create();  
        progressDialog.setCancelable(false);  
        progressDialog.show();  
        startDownload();  
    }  
  
    /** 
     * 起新线程下载 
     */  
    public void startDownload() {  
        // Network and file work run off the main thread, and they reach the UI only through the
        // handler messages 1, 2 and 3.
        new Thread(new Runnable() {  
              
            @Override  
            public void run() {  
                try {  
                    URL url = new URL(downloadUrl);  
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
                    connection.connect();  
  
                    int length = connection.getContentLength();  
  
                    InputStream is = connection.getInputStream();  
                    FileOutputStream fos = new FileOutputStream(apkFile);  
                    int count = 0;  
                    byte[] buffer = new byte[1024];  
  
                    do{  
                        int numread = is.read(buffer);  
                        count += numread;  
                        // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50. The float
                        // division keeps the fraction until the cast.
                        progress =(int) ((float)count / length * 100);  
                        //更新进度  
                        handler.sendEmptyMessage(1);  
                        // read returns -1 at end of stream. This is the only path to the finish
                        // message and so to the install.
                        if(numread <= 0){  
                            // 下载完成  
                            handler.sendEmptyMessage(2);  
                            break;  
                        }  
                          
                        fos.write(buffer, 0, numread);  
                    }while(!cancelled);  
  
                    fos.close();  
                    is.close();  
                } catch (Exception e) {  
                    // Any failure in the try, from a malformed URL to a write error, ends here and
                    // is shown to the user as the network message.
                    handler.sendEmptyMessage(3);  
                    e.printStackTrace();  
                }  
            }  
        }).start();  
    }  
  
    /**
     * Runs on the looper of the thread that built this object, so view and dialog changes from the
     * worker's messages happen there.
     */
    private Handler handler = new Handler(){  
          
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
                progressBar.setProgress(progress);  
                break;  
            case 2:  
                if(progressDialog != null){  
                    progressDialog.dismiss();  
                }  
                installApk();  
                break;  
            case 3:  
                ToastUtils.showToast(context, context.getResources().getString(R.string.netword_disconnected));  
                if(progressDialog != null){  
                    progressDialog.dismiss();  
                }  
                break;  
            }  
        }  
    };  
      
    /**
     * Does nothing when the file is missing. A file that fails the signature check is deleted and
     * never offered to the installer.
     */
    public void installApk() {  
        if(apkFile.exists()){  
            if(!isSignedAsCurrentApp(apkFile)){
                apkFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);  
            // NEW_TASK is required when context is not an Activity, and it is harmless when it is
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");  
            // 执行动作  
            context.startActivity(intent);  
        }  
    }  
  
    /**
     * True only when the archive can be parsed, declares this app's package name, and carries a
     * non-empty signature array equal, element by element and in order, to the installed app's.
     * Any exception counts as false.
     */
    private boolean isSignedAsCurrentApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if(archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)){
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "" when the lookup fails. compareVersion then compares "" with the server's parts as
     * strings, so "" against "2" is negative and the prompt path is taken.
     */
    public String getCurrentVersionName() {  
        String versionName = "";  
        try {  
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            versionName = packageInfo.versionName;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return versionName;  
    }  
}
