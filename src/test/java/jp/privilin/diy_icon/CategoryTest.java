/*
 * Robolectric tests that drive MainActivity's category tab with clicks and check the screens,
 * requests and wallpaper that result. Each test starts the app with startApp and moves the pager
 * with openTab. It then waits with settle or waitFor, because lists and pictures load
 * asynchronously from StubServer. Most assertions read the paths StubServer.asked has recorded.
 * The crop test puts a proxy in place of WallpaperManager's service and puts the original back in
 * a finally block, so later tests get the unpatched service.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.Callable;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubhost.StubServer;

/** The category tab, its lists, the photo tile and the wallpaper tile. */
public class CategoryTest extends AppTestCase {

	/**
	 * One test runs the whole flow because each step leans on the state the one before left. The
	 * dismissed banner must stay gone on the next start, and the DIY choice must survive going
	 * back from the details.
	 */
	@Test
	public void bannerGoesOnceAndACategoryListsOfficialAndDiyIcons() throws Exception {
		MainActivity activity = startApp();
		View menu = openTab(activity).getView();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.wall_intro).getVisibility());
		menu.findViewById(R.id.button_wallpaper_read).performClick();
		assertEquals(View.GONE, menu.findViewById(R.id.wall_intro).getVisibility());

		// The tile opens a CategoryListFragment; settle lets the fragment transaction run before
		// find looks for it.
		menu.findViewById(R.id.linearLayoutCategory_camera).performClick();
		settle();
		View list = find(activity, CategoryListFragment.class).getView();
		assertEquals("Camera", ((TextView) list.findViewById(R.id.categoryString)).getText().toString());
		final GridView grid = (GridView) list.findViewById(R.id.gridViewList);
		// Child views are counted rather than adapter items, since the later item click needs a
		// laid-out child to pass to performItemClick.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 2; // the two official camera icons
			}
		});
		// DIY, then official again, before the server answers: just the two official icons
		synchronized (server()) {
			list.findViewById(R.id.button1).performClick();
			list.findViewById(R.id.button2).performClick();
		}
		HomeFragmentTest.quiet();
		// Two items means the late DIY answer did not replace the official list the user returned
		// to.
		assertEquals(2, grid.getCount());
		list.findViewById(R.id.button1).performClick(); // DIY
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 1 && grid.getChildCount() == 1;
			}
		});
		// Position 0 and id 0 open the only DIY icon's details.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.previews(27) == 91; // the DIY camera icon's preview is counted
			}
		});
		assertEquals("Camera", ((TextView) find(activity, HomeFragmentDetails.class).getView()
				.findViewById(R.id.textViewTag)).getText().toString());

		// Back rebuilds the list: still the DIY icon, with DIY chosen, and its end asks for no official page
		activity.onBackPressed();
		// The old grid belongs to the view that back navigation replaced, so the rebuilt list's
		// grid is looked up afresh.
		View again = screen(activity, CategoryListFragment.class);
		final GridView diy = (GridView) again.findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return diy.getChildCount() == 1;
			}
		});
		// Scrolling to the last item is what would ask for a further page. With DIY chosen, the
		// count staying at 1 and page 2 of the official list never being asked show that no page
		// was appended.
		diy.setSelection(diy.getCount() - 1);
		settle();
		assertEquals(1, diy.getCount());
		assertFalse(StubServer.asked().contains("/api/icon_categories/camera/official_icons/index.xml?p=2"));
		// A non-clickable DIY button marks DIY as the choice still in force.
		assertFalse(again.findViewById(R.id.button1).isClickable());

		// the banner stays away on the next start
		assertEquals(View.GONE, openTab(startApp()).getView().findViewById(R.id.wall_intro).getVisibility());
	}

	/**
	 * Every category tile must request page 1 of its own category's official icons.
	 */
	@Test
	public void eachCategoryTileAsksTheServerForItsCode() throws Exception {
		// Each entry is either key or key=code. The key names the view id
		// linearLayoutCategory_key, and the code, when given, replaces the key in the request
		// path.
		String[] tiles = { "samsung=_is_samsung", "calculator", "calendar", "camera", "compass=campas", "cook", "face",
				"facebook", "google", "insta=instagram", "line", "mail", "map", "memo", "message", "music", "phone",
				"pinterest", "safari=browser", "search", "skype", "trafic", "tw", "weather", "youtube" };
		MainActivity activity = startApp();
		openTab(activity);
		for (String tile : tiles) {
			String key = tile.split("=")[0];
			// Without '=', indexOf returns -1 and substring(0) keeps the whole entry. So
			// "calculator" asks for /api/icon_categories/calculator/..., while "compass=campas"
			// asks for /api/icon_categories/campas/....
			final String asked = "/api/icon_categories/" + tile.substring(tile.indexOf('=') + 1) + "/official_icons/index.xml?p=1";
			// A key with no matching resource gives id 0, the lookup finds no tile, and the click
			// fails the test.
			int id = activity.getResources().getIdentifier("linearLayoutCategory_" + key, "id", activity.getPackageName());
			// CategoryFragment is looked up anew on each pass, as the back-stack pop at the end of
			// the pass before brings its screen back.
			find(activity, CategoryFragment.class).getView().findViewById(id).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return StubServer.asked().contains(asked);
				}
			});
			// Popping synchronously returns to the tab before the next tile is clicked, so the
			// click lands on the menu and not on the list.
			activity.getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Test
	public void photoTileOpensThePickedPhotoInTheDetails() throws Exception {
		MainActivity activity = startApp();
		openTab(activity).getView().findViewById(R.id.linearLayoutCategory_photoalbum).performClick();
		// The tile starts a chooser for a result; the ACTION_PICK intent it wraps sits in
		// EXTRA_INTENT.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("image/*", picker.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The result goes back on the chooser intent with RESULT_OK and the photo's content URI,
		// as a gallery would send it.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		settle();
		Fragment details = find(activity, HomeFragmentDetails.class);
		assertEquals("User photo", ((TextView) details.getView().findViewById(R.id.textViewTag)).getText().toString());
		// The URI string itself, not a file path, is handed to the details as "path".
		assertEquals(photo.toString(), details.getArguments().getString("path"));
	}

	@Test
	public void wallpaperTileSetsTheTappedWallpaper() throws Exception {
		MainActivity activity = startApp();
		openTab(activity).getView().findViewById(R.id.linearLayoutCategory_wallpaper).performClick();
		settle();
		// imageButton2 chooses the second wallpaper, and the confirmation dialog's positive button
		// applies it.
		find(activity, WallpaperListFragment.class).getView().findViewById(R.id.imageButton2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// here the wallpaper manager wants no size, so the picture is scaled to the screen and set
		Bitmap wall = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, wall.getWidth());
		assertEquals(screen.heightPixels, wall.getHeight());
		// The top-left pixel tells which picture was set. The bg_01 check makes sure the two
		// pictures differ there; otherwise the bg_02 match would prove nothing.
		Bitmap bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_02);
		assertEquals(bg.getPixel(0, 0), wall.getPixel(0, 0));
		assertTrue(bg.getPixel(0, 0) != BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_01).getPixel(0, 0));
	}

	@Test
	public void wallpaperCropKeepsTheScreensShape() throws Exception {
		MainActivity activity = startApp();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// a launcher whose wallpaper scrolls over two screens wants it twice as wide
		WallpaperManager.getInstance(activity);
		// getInstance runs first so that WallpaperManager's static globals and their service exist
		// before reflection reads them.
		Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
		final Object service = ReflectionHelpers.getField(globals, "mService");
		// Entries follow the order of the method names on 168: index 0 is the width hint, index 1
		// the height hint.
		final int[] wants = { 2 * screen.widthPixels, screen.heightPixels };
		Class<?> type = Class.forName("android.app.IWallpaperManager");
		ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						// getWidthHint maps to 0 and getHeightHint to 1; any other method gives -1
						// and is forwarded to the real service. On a 480x800 screen the hints
						// become 960 and 800.
						int hint = Arrays.asList("getWidthHint", "getHeightHint").indexOf(m.getName());
						return hint >= 0 ? wants[hint] : m.invoke(service, args);
					}
				}));
		try {
			openTab(activity).getView().findViewById(R.id.linearLayoutCategory_wallpaper).performClick();
			settle();
			View list = find(activity, WallpaperListFragment.class).getView();
			list.findViewById(R.id.imageButton3).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(View.VISIBLE, list.findViewById(R.id.crop_view).getVisibility());
			// the frame the user crops has the screen's shape, so the wallpaper made of it is not stretched
			Bitmap crop = ((CropImageView) list.findViewById(R.id.CropImageView)).getCroppedImage();
			// The 0.02 tolerance absorbs rounding of the crop frame to whole pixels.
			assertEquals((float) screen.widthPixels / screen.heightPixels, (float) crop.getWidth() / crop.getHeight(), 0.02f);
			list.findViewById(R.id.buttonCrop).performClick();
			settle();
			// The cropped picture is widened to the width hint, 960 in the 480-wide example, not
			// left at screen width.
			assertEquals(wants[0], shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		} finally {
			// The real service is restored even when an assertion fails, so later tests in the
			// same process see the unpatched manager.
			ReflectionHelpers.setField(globals, "mService", service);
		}
	}

	/**
	 * Page 5 of the pager holds the category tab. settle lets that page's fragment attach before
	 * find looks it up, and the fragment is returned so callers can reach its view.
	 */
	static Fragment openTab(MainActivity activity) throws Exception {
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(5);
		settle();
		return find(activity, CategoryFragment.class);
	}
}
