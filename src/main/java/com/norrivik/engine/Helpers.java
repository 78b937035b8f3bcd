/*
 * Static helpers for the engine: a lenient Object-to-int conversion, a way to start a Facebook
 * request batch from the activity's UI thread, and two helpers that show Facebook request or feed
 * web dialogs for the active session in a fullscreen window; the helpers share no state.
 */
package com.norrivik.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

public class Helpers {
	public static int goGetIntValue(Object obj, int defaultValue) {
		int ret = defaultValue;
		if (obj != null) {
			try {
				// Only an Integer unboxes; a Long or String throws ClassCastException, which is
				// swallowed, so for example obj = 5L yields defaultValue.
				ret = (Integer) obj;
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static void runFbRequestOnUiThread(EngineActivity activity, final Request request) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Only exceptions thrown while starting the batch reach this catch; the
					// request's own results arrive later through the SDK's callbacks.
					Request.executeBatchAsync(request);
				} catch (Exception exc) {
					Error.processException("runFbRequestOnUiThread", exc);
				}
			}
		});
	}
	
	public static void showRequestDialogWithoutNotificationBar(Context context, Bundle params,
            OnCompleteListener listener) {
		final WebDialog dlg = (new WebDialog.RequestsDialogBuilder(context,
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(listener)
                .build();
		Window dialog_window = dlg.getWindow();
		// Using the flag as both value and mask sets only the fullscreen bit and leaves other
		// window flags as they are; it is applied before show().
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlg.show();
	}
	
	public static void showFeedDialogWithoutNotificationBar(Context context, Bundle params,
            OnCompleteListener listener) {
		
		final WebDialog dlg = (new WebDialog.FeedDialogBuilder(context,
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(listener)
                .build();
		Window dialog_window = dlg.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlg.show();
	}
}
