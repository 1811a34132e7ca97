/*
 * Shows a short custom toast with a message and a started InfoToastView, posting the work to the
 * context's main looper so callers on any thread can use it. The first call inflates the layout
 * and fills three static fields. Later calls reuse the same Toast, only replacing the text and
 * restarting the view before show.
 */
package com.jalvilio.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lizhiweike.R;
import com.jalvilio.widget.InfoToastView;

/**
 * One Toast and its views are built from the first caller's application context and kept in
 * static fields for reuse.
 */
public class ToastUtils {
	private static Toast toast = null;
	private static TextView textView = null;
	private static InfoToastView info = null;

	public static void showToast(final Context context,
			final String toastMessage) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only this branch sets the background, text color and duration; the reuse branch
				// keeps them from the first call.
				if (toast == null) {
					toast = new Toast(context.getApplicationContext());
					LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
					View layout = inflater.inflate(R.layout.info_toast_layout,
							null, false);
					textView = (TextView) layout.findViewById(R.id.toastMessage);
					textView.setText(toastMessage);
					info = (InfoToastView) layout.findViewById(R.id.infoView);
					info.start();
					textView.setBackgroundResource(R.drawable.info_toast);
					textView.setTextColor(Color.parseColor("#FFFFFF"));
					toast.setView(layout);
					toast.setDuration(Toast.LENGTH_SHORT);
				} else {
					// These null checks recover the child views by id from the toast's inflated
					// layout when the cached references are missing.
					if (textView == null) {
						textView = (TextView) toast.getView().findViewById(
								R.id.toastMessage);
					}
					textView.setText(toastMessage);
					if (info == null) {
						info = (InfoToastView) toast.getView().findViewById(
								R.id.infoView);
					}
					info.start();
				}
				toast.show();
			}
		});
	}

}
