/*
 * Exercises the style sets tab: opening a set's details and downloading its icons into
 * SetWallpaper. It also covers matching installed apps to those icons and saving the picks through
 * DeviceInfo, and handing the wallpaper to a crop. The error paths cover a missing set, missing
 * storage and a missing wallpaper. The helpers chain: sets moves the pager to the sets tab and
 * waits for both sets, openSet taps one and returns its PackageFragmentDetails, and iconsOf waits
 * for that fragment to load before tapping Download. Store is package-private in stubhost, so its
 * sets map is reached by reflection, and the names used here must follow Store.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.ImagePreview;
import jp.privilin.valueset.PInfoForSaving;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The style sets tab, a set's details and previews, and SetWallpaper up to the crop. */
public class StyleSetsTest extends AppTestCase {

	/**
	 * Expected picture URLs are built on this prefix: a/<art id>/o.png for an artwork, s/<set
	 * id>/<letter>.png for a set's previews.
	 */
	static final String IMG = "http://contents.icon-style.example/img/";

	@Test
	public void setMatchesAppsSavesThePickedAppAndStartsTheCrop() throws Exception {
		installApp("com.example.camera", "Main", "Camera");
		installApp("com.android.chrome", "Main", "Chrome");
		installApp("com.example.notes", "Main", "Notes");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity activity = startApp();
		// Index 0 is Pastel, whose eight icons are Store arts 37 to 44 in order (calculator,
		// calendar, camera, mail, memo, music, phone, browser).
		GridView icons = iconsOf(activity, openSet(activity, 0));
		SetWallpaper set = (SetWallpaper) find(activity, SetWallpaper.class);
		// apps match by their package's last segment, Chrome standing for the browser
		List<String> checked = new ArrayList<String>();
		// imageView4 being visible is taken as a cell whose icon got a matching app; Camera is
		// cell 2 (art 39), Browser cell 7 (art 44).
		for (int i = 0; i < 8; i++) {
			View cell = icons.getChildAt(i);
			if (cell.findViewById(R.id.imageView4).getVisibility() == View.VISIBLE) {
				checked.add(((TextView) cell.findViewById(R.id.textView8)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("Camera", "Browser"), checked);
		Map<String, PInfoForSaving> saved = DeviceInfo.readFromGson(activity);
		// Entries are keyed by the icon's category code from Store, not by the app's label.
		assertEquals(new HashSet<String>(Arrays.asList("camera", "browser")), saved.keySet());
		assertEquals("com.example.camera", saved.get("camera").pname);
		assertEquals(IMG + "a/39/o.png", saved.get("camera").icon);

		// another app picked for the browser icon replaces Chrome
		icons.performItemClick(icons.getChildAt(7), 7, 7);
		settle();
		pickApp(activity, "Notes");
		saved = DeviceInfo.readFromGson(activity);
		// Still two keys: the new pick replaces the browser entry instead of adding one.
		assertEquals(new HashSet<String>(Arrays.asList("camera", "browser")), saved.keySet());
		// classname joins the installed package and activity name, com.example.notes plus Main.
		assertEquals("com.example.notes.Main", saved.get("browser").classname);
		assertEquals(IMG + "a/44/o.png", saved.get("browser").icon);

		// Set downloads the set's wallpaper and crops it into the file MainActivity then sets
		set.getView().findViewById(R.id.setButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the request queued, so getNextStartedActivityForResult below still
				// finds it.
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(MainActivity.ID_SET_BG_GALLERY, crop.requestCode);
		// decodeFile gives null for a missing or unreadable file, so a wrong data path fails here
		// on getWidth.
		Bitmap wall = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		assertEquals(480, wall.getWidth());
		assertEquals(800, wall.getHeight());
		// The crop writes to ic_set_wallpaper.png in the app's external files dir, the same file
		// the next test writes by hand before calling onActivityResult.
		assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "ic_set_wallpaper.png")),
				crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		settle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void setThatFitsNoAppAfterOneThatDoesSendsNoShortcut() throws Exception {
		installApp("com.android.chrome", "Main", "Chrome"); // Pastel's browser icon fits it, none of Neon's
		MainActivity activity = startApp();
		iconsOf(activity, openSet(activity, 0));
		assertEquals(new HashSet<String>(Arrays.asList("browser")), DeviceInfo.readFromGson(activity).keySet());
		// Two Backs return from SetWallpaper through the details to the tab before Neon (index 1)
		// is opened.
		activity.onBackPressed();
		activity.onBackPressed();
		settle();
		iconsOf(activity, openSet(activity, 1));

		// A 40 x 60 PNG stands where the crop's output would be, then MainActivity gets the crop's
		// request code and RESULT_OK directly; the content URI is never read by the test.
		FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "ic_set_wallpaper.png"));
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		activity.onActivityResult(MainActivity.ID_SET_BG_GALLERY, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		HomeFragmentTest.quiet();
		// the start's own shortcut only
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void downloadWaitsForTheSetAndASetTheServerLacksSaysSo() throws Exception {
		final MainActivity activity = startApp();
		GridView sets = sets(activity);
		Fragment details;
		// a slow server: a tap on Download before the set has loaded stays on the details
		synchronized (server()) {
			sets.performItemClick(sets.getChildAt(0), 0, 0);
			settle();
			details = find(activity, PackageFragmentDetails.class);
			details.getView().findViewById(R.id.buttonDownload).performClick();
			settle();
			// Download before the set has loaded must leave the details on top.
			assertTrue(top(activity) instanceof PackageFragmentDetails);
		}
		iconsOf(activity, details); // once loaded, it opens the set's icons
		activity.onBackPressed();
		activity.onBackPressed();
		settle();

		// a set gone from the server: the details say it could not be loaded, and Download stays
		synchronized (server()) {
			((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("stubhost.Store"), "sets")).clear();
		}
		// Store.sets is now empty and stays so for the rest of this test, so Neon's details cannot
		// load.
		View view = openSet(activity, 1).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(activity.getWindow().getDecorView(), activity.getString(R.string.error));
			}
		});
		// This time the bottom Download button is tapped, and with nothing loaded it must also
		// leave the details on top.
		view.findViewById(R.id.buttonDownloadBottom).performClick();
		settle();
		assertTrue(top(activity) instanceof PackageFragmentDetails);
	}

	@Test
	public void leavingWhileTheWallpaperDownloadsKeepsTheAppUp() throws Exception {
		final List<Throwable> died = new ArrayList<Throwable>();
		// The JVM-wide default handler is swapped so an exception on a background thread is
		// recorded instead of lost; the finally puts the old one back so later tests keep it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				died.add(e);
			}
		});
		try {
			MainActivity activity = startApp();
			iconsOf(activity, openSet(activity, 0));
			// Set and Back both run while server() is held, so the screen is left before anything
			// that synchronizes on that object can go on.
			synchronized (server()) {
				find(activity, SetWallpaper.class).getView().findViewById(R.id.setButton).performClick();
				activity.onBackPressed();
				settle();
			}
			HomeFragmentTest.quiet();
			// Comparing the list's text with "[]" puts any recorded exception into the failure
			// message.
			assertEquals("[]", died.toString());
			assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void setWithoutStorageOrWallpaperSaysSoAndStartsNoCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		final MainActivity activity = startApp();
		iconsOf(activity, openSet(activity, 0));
		View set = find(activity, SetWallpaper.class).getView();
		set.findViewById(R.id.setButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected toast is the literal text error_no_sd_card_present, while the later
				// check looks up R.string.wallpaper_error.
				return "error_no_sd_card_present".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// the set's wallpaper gone from the server: the download fails
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Store is package-private in stubhost, so its static sets map is cleared through
		// reflection; holding server() keeps the clear from interleaving with code that locks on
		// that object.
		synchronized (server()) {
			((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("stubhost.Store"), "sets")).clear();
		}
		// The same set view is reused; now storage is mounted, and it is the download that fails.
		set.findViewById(R.id.setButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.wallpaper_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
		assertTrue(top(activity) instanceof SetWallpaper);
	}

	/** SetWallpaper's grid of the set's icons, once the set's details have loaded it. */
	static GridView iconsOf(MainActivity activity, final Fragment details) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Download before allList is set does not open the icons (see the slow-server
				// test), so the helper waits for it first.
				return ReflectionHelpers.getField(details, "allList") != null; // the set's JSON
			}
		});
		details.getView().findViewById(R.id.buttonDownload).performClick();
		// The grid is looked up in SetWallpaper's view, not the activity, because other screens
		// reuse gridViewList.
		final GridView icons = (GridView) screen(activity, SetWallpaper.class).findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Eight cells, one for each of the eight icons either Store set holds.
				return icons.getChildCount() == 8;
			}
		});
		return icons;
	}

	@Test
	public void previewsShowTheSetsPicturesAndZoom() throws Exception {
		// Neon has no description: the server sends it empty, right after the title
		Map<Integer, ?> sets = ReflectionHelpers.getStaticField(Class.forName("stubhost.Store"), "sets");
		// Key 2 is Neon's Store id (openSet index 1); setField changes the live Store object
		// before the app starts and asks for it.
		ReflectionHelpers.setField(sets.get(2), "description", "");
		MainActivity activity = startApp();
		Fragment details = openSet(activity, 0);
		assertEquals("Pastel", ((TextView) details.getView().findViewById(R.id.textView5)).getText());
		assertEquals("Soft pastel icons for every day",
				((TextView) details.getView().findViewById(R.id.categoryString)).getText());
		// picture, wallpaper, icons and device preview, each at full size
		int[] tiles = { R.id.imageButton1, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7 };
		// Tile i pairs with letter i under s/1/ (Pastel's id): imageButton1 gives o, 5 gives w, 6
		// gives i, 7 gives p.
		String[] shown = { "o", "w", "i", "p" };
		Intent preview = null;
		for (int i = 0; i < 4; i++) {
			details.getView().findViewById(tiles[i]).performClick();
			// Each getNextStartedActivity takes that click's intent off the queue; preview keeps
			// the last one, the p picture, for the ImagePreview built below.
			preview = shadowOf(activity).getNextStartedActivity();
			assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
			assertEquals(IMG + "s/1/" + shown[i] + ".png", preview.getStringExtra("path"));
		}
		final ImagePreview screen = Robolectric.buildActivity(ImagePreview.class, preview).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Picasso hands its results over after 200 ms of the looper's clock
				later(100);
				// With later(100) on every poll, two polls cover the 200 ms; the spinner turning
				// INVISIBLE marks the picture as shown.
				return screen.findViewById(R.id.mProgressBar).getVisibility() == View.INVISIBLE;
			}
		});
		ImageView image = (ImageView) screen.findViewById(R.id.imageView);
		float before = scale(image.getImageMatrix());
		// A pinch from a 100 px to a 300 px span triples the finger distance; the test asks only
		// for more than 1.5 times the first scale.
		pinch(image, 100, 300);
		assertTrue(scale(image.getImageMatrix()) > 1.5f * before);

		activity.onBackPressed();
		settle();
		details = openSet(activity, 1);
		assertEquals("Neon", ((TextView) details.getView().findViewById(R.id.textView5)).getText());
		assertEquals("", ((TextView) details.getView().findViewById(R.id.categoryString)).getText().toString());
	}

	/** Opens the details of the set at index (0 Pastel, 1 Neon) from the style sets tab. */
	static Fragment openSet(MainActivity activity, int index) throws Exception {
		GridView sets = sets(activity);
		// Position and id are both the index; the cell must already be laid out, which sets
		// ensures by waiting for two children.
		sets.performItemClick(sets.getChildAt(index), index, index);
		settle();
		return find(activity, PackageFragmentDetails.class);
	}

	/** The style sets tab's grid, once it shows its two sets. */
	static GridView sets(MainActivity activity) throws Exception {
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
		// Pager item 4, the fifth page, is taken as the style sets tab; settle lets its fragment
		// attach before find looks for it.
		settle();
		final GridView sets = (GridView) find(activity, PackageFragment.class).getView().findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two cells, because Store holds two sets, Pastel and Neon.
				return sets.getChildCount() == 2;
			}
		});
		return sets;
	}

	static float scale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// Only the horizontal scale is read, at index MSCALE_X of the nine matrix values.
		return v[Matrix.MSCALE_X];
	}

	/** Two fingers on the view's middle, moving apart from one span to another. */
	static void pinch(View v, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(v, t, MotionEvent.ACTION_DOWN, 1, from));
		// (1 << 8) puts pointer index 1 into the action's pointer index bits
		// (ACTION_POINTER_INDEX_SHIFT is 8), so this is the second finger going down.
		v.dispatchTouchEvent(touch(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, from));
		for (int i = 1; i <= 5; i++) {
			// Five moves 20 ms apart spread the span evenly: from 100 to 300 they give 140, 180,
			// 220, 260 and 300.
			v.dispatchTouchEvent(touch(v, t + i * 20, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 5));
		}
		// The lifts at t + 120 and t + 140 come after the last move at t + 100.
		v.dispatchTouchEvent(touch(v, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, to));
		v.dispatchTouchEvent(touch(v, t + 140, MotionEvent.ACTION_UP, 1, to));
	}

	@SuppressWarnings("deprecation")
	static MotionEvent touch(View v, long t, int action, int fingers, float span) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			at[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits half the span left of centre and finger 1 half right, so their
			// distance equals span; with a 200 px wide view and a span of 100 they land at x 50
			// and 150.
			at[i].x = v.getWidth() / 2f + (i == 0 ? -span : span) / 2;
			at[i].y = v.getHeight() / 2f;
			at[i].pressure = 1;
		}
		// In this deprecated overload the given t is both down and event time; ids {0, 1} are read
		// only up to fingers; the rest are metaState 0, x and y precision 1, then deviceId,
		// edgeFlags, source and flags all 0.
		return MotionEvent.obtain(t, t, action, fingers, new int[] { 0, 1 }, at, 0, 1, 1, 0, 0, 0, 0);
	}
}
