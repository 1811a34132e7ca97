/*
 * Keeps one recorder and its file name in static fields, so all callers share a single recording
 * at a time. startRecording stops any earlier recorder before writing the new one under the app's
 * internal files directory, and finishRecording stops it and returns the name as it was given.
 */
package com.jalvilio.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {
	public static String filePath ;
	
	public static MP3Recorder recorder;//使用了mp3
	
	public static String getFilePath(){
		return filePath;
	}
	
	public static String finishRecording(Context context){
		if(TextUtils.isEmpty(filePath)){
			return "";
		}
		
		if(recorder != null){
			recorder.stop() ;
		}
		
		return filePath;
	}
	
	public static boolean startRecording(Context context, String fileName) throws IOException {
		filePath = fileName;
		if(recorder != null){
			recorder.stop();
		}
		recorder = new MP3Recorder(new File(context.getFilesDir().getPath(), filePath));
		
		try {
			if(recorder != null){
				recorder.start();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared so finishRecording returns "" after a failed start. The exception still
			// reaches the caller.
			filePath = "";
			throw e;
		}
	}
	
	public static boolean isRecording(Context context){
		if(recorder == null) return false;
		return recorder.isRecording();
	}

}
