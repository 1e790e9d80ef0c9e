/*
 * Robolectric tests of the main activity: startup (six tabs, uid registration, a single
 * home-screen shortcut, a welcome dialog that depends on the install channel), Back handling, the
 * drawer's rows, and results returned by other activities for the wallpaper. Helpers read the
 * default preferences, filter the broadcasts recorded by the shadow application, count views that
 * show a given text, and tap drawer rows to get the Intent they started. Preferences and recorded
 * broadcasts carry over between startApp calls in one test, and the second-start tests rely on
 * that.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.privilin.utils.DeviceInfo;
import jp.privilin.valueset.PInfoForSaving;
import jp.privilin.valueset.UserProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubhost.StubServer;

public class MainActivityTest extends AppTestCase {

	/**
	 * The launcher's install-shortcut action; counting broadcasts with it counts the shortcuts the
	 * app asked for.
	 */
	private static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static List<Intent> broadcasts(String action) {
		// Keeps the order in which the broadcasts were sent, so tests can index them.
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/** How many views show text, e.g. AppMsg's message. */
	private static int shown(Activity activity, String text) {
		// Idles the main looper first, so that views added by posted messages exist before the
		// search. FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring
		// case.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views.size();
	}

	/** Taps a drawer row and returns the Intent it started. */
	private static Intent drawer(MainActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// No row view is passed; position and id are both the row index.
		list.performItemClick(null, row, row);
		// The shadow hands out each started Intent once, so every tap reads its own Intent, or
		// null if the tap started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsSixTabsRegistersUidAndAddsShortcut() throws Exception {
		MainActivity activity = startApp();
		// Home's own first page, though Random loads at the same time: the 20 most downloaded stamps
		final GridView home = (GridView) find(activity, HomeFragment.class).getView().findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getCount() > 0;
			}
		});
		assertEquals(20, home.getCount());
		// Reads the private list by reflection. The loop checks that download counts never rise
		// from one item to the next; lists of 0 or 1 items pass trivially.
		List<UserProfile> items = ReflectionHelpers.getField(find(activity, HomeFragment.class), "allList");
		for (int i = 1; i < items.size(); i++) {
			assertTrue(items.get(i - 1).getDownloadcount() >= items.get(i).getDownloadcount());
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		assertEquals(6, strip.getChildCount());
		// The sixth tab's title holds an ImageSpan at its first character, so that tab shows an
		// image instead of plain text.
		assertEquals(1, ((Spanned) ((TextView) strip.getChildAt(5)).getText()).getSpans(0, 1, ImageSpan.class).length);
		// Clicking that tab moves the pager to page 5.
		strip.getChildAt(5).performClick();
		assertEquals(5, pager.getCurrentItem());
		waitForUid();
		// The uid stored on the device must be one the stub server registered.
		assertTrue(StubServer.isUser(prefs().getString("uid", "")));
		// get(0) fails the test if no shortcut broadcast was sent.
		Intent shortcut = broadcasts(INSTALL).get(0);
		assertEquals("IconStyle", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // not the samsung channel
	}

	@Test
	public void secondStartKeepsUidAndAddsNoShortcut() throws Exception {
		startApp();
		waitForUid();
		// Both starts share the same preferences and recorded broadcasts.
		String uid = prefs().getString("uid", "");
		startApp();
		settle();
		assertEquals(uid, prefs().getString("uid", ""));
		// One install broadcast across two starts means only the first start added the shortcut.
		assertEquals(1, broadcasts(INSTALL).size());
	}

	@Test
	public void samsungChannelWelcomesUntilCancelled() throws Exception {
		// Puts the channel value into the manifest meta-data before the start, where the app reads
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				"jp.privilin.diy_icon").applicationInfo.metaData.putString("UMENG_CHANNEL", "samsung");
		startApp();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome Galaxy Apps user", shadowOf(welcome).getTitle());
		// The negative button dismisses the welcome. Resetting the shadow dialogs makes the next
		// check see only dialogs from the second start; null there means the choice was
		// remembered.
		press(welcome, DialogInterface.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backPopsStackedScreenElseVibratesAndAsks() throws Exception {
		MainActivity activity = startApp();
		// Drawer row 0 pushes a screen onto the back stack.
		drawer(activity, 0);
		settle();
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		// With a stacked screen, Back only pops it, showing no dialog.
		activity.onBackPressed();
		settle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With an empty back stack, Back vibrates for 100 ms and asks before closing.
		activity.onBackPressed();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close IconStyle?", shadowOf(ask).getMessage());
		// The negative answer keeps the activity; the positive answer to the next Back finishes
		// it.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerOpensMyFollowList() throws Exception {
		// Stores a uid before the start, so the app uses it instead of registering a new one.
		prefs().edit().putString("uid", "u1001").commit();
		final MainActivity activity = startApp();
		drawer(activity, 0);
		// Waits for exactly two laid-out cells, one for each user this uid follows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) activity.findViewById(R.id.gridViewList);
				return grid != null && grid.getChildCount() == 2;
			}
		});
		GridView grid = (GridView) activity.findViewById(R.id.gridViewList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.category)).getText().toString());
		}
		// The names are sorted because the test doesn't depend on the order the list shows them
		// in.
		Collections.sort(names);
		assertEquals("[Minh, Tom]", names.toString());
	}

	@Test
	public void drawerRowsStartTheirIntents() throws Exception {
		MainActivity activity = startApp();
		// Row 1's started Intent carries the mail Intent in EXTRA_INTENT instead of being the mail
		// Intent itself.
		Intent mail = drawer(activity, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@app-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Rows 2 to 6 each start a view Intent for a store page or web page.
		assertEquals("market://details?id=jp.privilin.diy_icon", drawer(activity, 2).getDataString());
		assertEquals(DrawingActivity.class.getName(), drawer(activity, 3).getComponent().getClassName());
		assertEquals("market://details?id=jp.privilin.decoproject", drawer(activity, 4).getDataString());
		assertEquals("https://www.facebook.com/ExamplePage", drawer(activity, 5).getDataString());
		assertEquals("http://www.app-site.example/tos-en.html", drawer(activity, 6).getDataString());

		// the camera app, once installed, is launched
		installApp("jp.privilin.decoproject", "Main", "GirlsCamera");
		assertEquals("jp.privilin.decoproject.Main", drawer(activity, 4).getComponent().getClassName());
	}

	@Test
	public void wallpaperResultSetsWallpaperAndMappedIcons() throws Exception {
		MainActivity activity = startApp();
		// Writes a 40 x 60 PNG under the name the wallpaper result handling reads, so the
		// wallpaper's width of 40 proves that file was used.
		FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "ic_set_wallpaper.png"));
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Saves one app's icon mapping, so setting the wallpaper also redoes that app's shortcut.
		PInfoForSaving mail = new PInfoForSaving();
		mail.appname = "Mail";
		mail.pname = "com.example.mail";
		mail.classname = "com.example.mail.Main";
		mail.icon = "http://contents.icon-style.example/img/a/40/i.png";
		DeviceInfo.saveToGson(activity, Collections.singletonMap("mail", mail));

		// The gallery request code with a content URI is the path that sets the wallpaper.
		activity.onActivityResult(MainActivity.ID_SET_BG_GALLERY, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		assertEquals(40, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		// after the start's shortcut: UNINSTALL then INSTALL of the mapped app, sent as one Intent
		final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Polls until three broadcasts are recorded, because the shortcut work can finish after
		// the result call returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.size() == 3;
			}
		});
		// Index 2 is the last broadcast; it names the mapped app and wraps a launch Intent for its
		// class.
		assertEquals("Mail", sent.get(2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = sent.get(2).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.example.mail.Main", launch.getComponent().getClassName());
		// The confirmation must appear exactly once.
		assertEquals(1, shown(activity, "Wallpaper set."));
	}

	@Test
	public void otherResultsWarnOnlyForGalleryUris() throws Exception {
		MainActivity activity = startApp();
		// An unknown request code and a cancelled result with no data must both pass without a
		// warning.
		activity.onActivityResult(999, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(0, shown(activity, "Could not set the wallpaper."));
		// A result whose URI comes from the gallery app's provider shows the warning once.
		activity.onActivityResult(2, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/picasa/item/1")));
		assertEquals(1, shown(activity, "Could not set the wallpaper."));
	}
}
