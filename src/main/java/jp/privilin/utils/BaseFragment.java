/*
 * Base fragment that hooks every subclass into two analytics libraries through its lifecycle.
 * onStart and onStop bracket Google Analytics activity tracking, while onResume and onPause
 * bracket Umeng page timing and session time. Subclasses that override these methods have to call
 * super to keep each pair balanced.
 */
package jp.privilin.utils;

import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;

//Fragmentの共通のメソッドまとめ
public class BaseFragment extends Fragment {

    private Tracker tracker;

    @Override
    public void onStart() {
        super.onStart();

		//Umeng、GoogleAnalytics
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(getActivity());
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

		// String concatenation calls toString on the fragment; onPause builds the name the same
		// way, so each onPageEnd is paired with this instance's onPageStart.
		String SCREEN_NAME =  this + ""; //toString()でもいいが使わない
		MobclickAgent.onPageStart(SCREEN_NAME);
        //Umeng 利用時間の自動計測
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause(){
        super.onPause();
		String SCREEN_NAME =  this + ""; //toString()でもいいが使わない
		MobclickAgent.onPageEnd(SCREEN_NAME);
		MobclickAgent.onPause(getActivity());
    }
}
