/*
 * Sends a multipart POST made of text form fields plus one file, through a single Volley queue
 * created on first use. Each params entry becomes a StringPart, and the file at path becomes a
 * FilePart under fieldName, with name as its file name. MultipartRequest writes these parts into
 * the body. The request skips the cache and gets one 45-second attempt. Success goes to
 * callback.onSuccess with 200, and any failure goes to onError with code 1000.
 */
package com.jalvilio.net.upload;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.jalvilio.app.BaseApplication;
import com.jalvilio.net.HttpRequester.FileType;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.jalvilio.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传音频的类
 */
public class AudioUploader {

	/**
	 * Shared by all uploads and kept once created. It is built from the application context, not
	 * from the caller's.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Synchronized so that two threads arriving together on first use cannot each create a queue.
	 */
	private static synchronized RequestQueue getRequestQueue() {

		if (requestQueue == null) {
			if (requestQueue == null) {
				requestQueue = Volley
						.newRequestQueue(BaseApplication.getAppContext());
			}
		}
		return requestQueue;
	}
	
	public static void uploadAudio(final HttpMethod method, final String url,
			
			final String path, final String name, FileType fileType,
			final String fieldName, Map<String, String> params,
			final Map<String, String> headers,final HttpCallback callback) {
		
		LogUtils.logError("user_agent:"+headers);

		final List<Part> parts = new ArrayList<Part>();

		// With null params the body holds only the file part.
		if (params != null)
		     for (String key : params.keySet()) {
			    final StringPart part = new StringPart(key,params.get(key));
			    parts.add(part);
		     }

		 	try {
		    	// If no file exists at path, the exception is printed and the request still goes
		    	// out with only the string parts.
		    	final FilePart filePart = new FilePart(fieldName, name, new File(path) );
                parts.add(filePart);
		    } catch (FileNotFoundException e) {
			    e.printStackTrace();
		  }
       
        RequestQueue requestQueue = getRequestQueue();
        
        MultipartRequest multipartRequest = new MultipartRequest(url,parts.toArray(new Part[parts.size()]),headers,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.logError("jdoe-upload-audio-success-" + response);
				
				// The status passed on is fixed at 200, because Volley calls this listener only
				// for responses it treats as success.
				callback.onSuccess(200, response);
			}
        	
        }, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.logError("jdoe-upload_audio-fail-" + error.getMessage());
				
				callback.onError(1000, null, "网络请求失败");
			}
		});
        
        // 超时45秒，失败后不重试
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(45 * 1000, 0, 0.0F) {

			// Rethrowing makes Volley stop after the first timeout or error and hand it straight
			// to the error listener.
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}

			@Override
			public int getCurrentRetryCount() {
				return Integer.MAX_VALUE;
			}

			@Override
			protected boolean hasAttemptRemaining() {
				return false;
			}
        });
        
        multipartRequest.setShouldCache(false);
        
        requestQueue.add(multipartRequest);
		
	}
}
