/*
 * Decodes the icon passed in the intent and opens the app picker at once, then chains the dialog
 * callbacks. Picking an app leads to a preview, and confirming the preview installs the shortcut
 * and returns RESULT_OK. Cancelling either dialog finishes with the default result.
 */
package jp.privilin.diy_icon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.DialogForFragmentAppList;
import jp.privilin.utils.DialogListener;
import jp.privilin.valueset.PInfo;

/**
 * Sets the icon drawn in DrawingActivity (PNG bytes in the "BMP" extra) as a picked app's
 * home-screen icon, then finishes.
 */
public class AddIconToScreenActivity extends Activity implements DialogListener {

	private Bitmap icon;
	private PInfo selectApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = getIntent().getByteArrayExtra("BMP");
		// No layout is set; the activity only hosts the two dialogs.
		icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		DialogForFragmentAppList fr = DialogForFragmentAppList.newInstance();
		fr.setDialogListener(this);
		fr.show(getFragmentManager(), "dialog");
	}

	@Override
	public void doPositiveClick(PInfo pInfo) {
		selectApp = pInfo;
		HomeFragmentDetails.showPreview(this, this, pInfo, icon);
	}

	@Override
	public void doPositiveClick() {
		// selectApp was set when the picker reported the app, before the preview could be
		// confirmed.
		DeviceInfo.setShortCutIcon(this, selectApp.appname, selectApp.pname, selectApp.classname, icon);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void doNegativeClick() {
		finish();
	}
}
