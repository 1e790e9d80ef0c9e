/*
 * Reports the activity lifecycle to Umeng and Google Analytics: start and stop go to EasyTracker,
 * resume and pause to MobclickAgent. Subclasses get this tracking by extending the class and
 * calling super in these callbacks.
 */
package jp.privilin.utils;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

//Activityの共通のメソッドまとめ (BaseFragmentと同じ計測)
public class BaseActivity extends Activity {

	@Override
	public void onStart() {
		super.onStart();

		//Umeng、GoogleAnalytics
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The instance's toString is used as the page name, so one activity gives the same name at
		// onPageStart and onPageEnd.
		String SCREEN_NAME = this + "";
		MobclickAgent.onPageStart(SCREEN_NAME);
		//Umeng 利用時間の自動計測
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		String SCREEN_NAME = this + "";
		MobclickAgent.onPageEnd(SCREEN_NAME);
		MobclickAgent.onPause(this);
	}
}
