/*
 * Checks the active network and, when there is none or it is not connected, shows an "Offline
 * mode" alert at the top of the given activity; when online it does nothing.
 */
package jp.privilin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;

import com.devspark.appmsg.AppMsg;

public class NetworkChecker {

	public static void checkNetWork(Activity activity){
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no default network exists, so null is treated as
		// offline.
		if (networkInfo == null || !networkInfo.isConnected()) {

			AppMsg mAppMsg;

			CharSequence message = "Offline mode";

			mAppMsg = AppMsg.makeText(activity, message, AppMsg.STYLE_ALERT);

			mAppMsg.setLayoutGravity(Gravity.TOP);

			mAppMsg.show();

		}
	}

}
