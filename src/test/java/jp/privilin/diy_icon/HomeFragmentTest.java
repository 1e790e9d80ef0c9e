/*
 * Robolectric tests that drive the home tab of the main screen against the stub server: a pull
 * refresh, the sort popup (by downloads, newest, by date), paging at the list's end, the icon
 * filter, and what Back keeps. The static helpers find a pager page, reach the popup rows and the
 * date picker, and tell when background loads have ended by scanning every other thread's stack
 * for frames from the app's package. Other test classes reuse these helpers. Each test waits with
 * quiet before acting, so the startup loads don't mix with the load under test, and then waits
 * with loaded.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubhost.StubServer;

public class HomeFragmentTest extends AppTestCase {

	/** The pager's page of this class. */
	static Fragment tab(MainActivity a, Class<?> c) {
		// Searches the child fragments of the top fragment, which holds the pager. It returns null
		// when no page of that class has been created, and every caller dereferences the result at
		// once.
		for (Fragment f : top(a).getChildFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** Whether a thread other than this one runs the app's code. */
	static boolean busy() {
		// Takes one snapshot of all live threads. A thread counts as busy only while one of its
		// frames belongs to a class under the package prefix, so idle pool threads that wait
		// outside app code don't count.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// The test's own thread is left out, because the test classes share the package
				// prefix and would otherwise always match.
				if (t != Thread.currentThread() && e.getClassName().startsWith("jp.privilin.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until no worker of the app runs. */
	static void quiet() throws Exception {
		// The condition is that no other thread runs app code.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !busy();
			}
		});
		// The settle step comes after the wait, so that callers look at views only once the main
		// thread has taken up what the workers left.
		settle();
	}

	/** How many items the page's adapter holds once the workers just started have ended, the UI thread's queue left unrun. */
	static int offUiThread(Fragment f) throws Exception {
		// The first sleep gives the workers that were just started time to show up in the stack
		// snapshot; without it busy could be false before they begin. The polls stop after 100
		// rounds of 100 ms, about 10.3 s in all with the first sleep, and the count is read even
		// if workers still run. The main looper is never idled here, so the count is the adapter's
		// state as last set on the main thread.
		Thread.sleep(300);
		for (int i = 0; i < 100 && busy(); i++) {
			Thread.sleep(100);
		}
		return ((GridView) f.getView().findViewById(R.id.gridViewList)).getAdapter().getCount();
	}

	/** Waits until the page's list has items and its load has ended. */
	static GridView loaded(Fragment f) throws Exception {
		// Waits first for any item and then for all workers, because items can appear while a
		// later page or a reload is still running. A list that ends empty would never satisfy this
		// wait, which is why the empty-date case further down uses quiet instead.
		final GridView grid = (GridView) f.getView().findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 0;
			}
		});
		quiet();
		return grid;
	}

	/** What a pull on the list ends in. */
	static void pull(Fragment f) {
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(f.getView().findViewById(R.id.refresh), "mListener")).onRefresh();
	}

	/** Picks a row of the sort popup. */
	static void sort(Fragment home, int row) {
		// The click opens the sort popup. Child 1 of its content view holds the rows: in these
		// tests row 1 sorts newest first and row 2 opens the date picker.
		home.getView().findViewById(R.id.categoryImage).performClick();
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
		rows.getChildAt(row).performClick();
	}

	/** Sorts by date and picks that day (month from 0) in the date picker. */
	static void date(Fragment home, int year, int month, int day) {
		sort(home, 2);
		// Idling the main looper lets the dialog that row 2's click posted be shown before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// The positive button confirms the picked date, as a user would; cancelling is tested
		// separately.
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void refreshShowsPopularStampsAndTapOpensDetails() throws Exception {
		final MainActivity activity = startApp();
		Fragment home = tab(activity, HomeFragment.class);
		// Startup loads finish first, so the count read after the pull comes from the pull alone.
		quiet();
		pull(home);
		// the grid's list changes on the UI thread: the load's worker alone leaves it empty
		assertEquals(0, offUiThread(home));
		GridView grid = loaded(home);
		// 20 is a full first page.
		assertEquals(20, grid.getCount());
		assertEquals("Sakura", text(grid.getChildAt(0), R.id.name)); // Pink bunny, 260 downloads
		assertEquals("Lena", text(grid.getChildAt(1), R.id.name));

		// Tapping the first cell should open its details.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The wait needs both the details screen on top and the stub server's preview count for
		// stamp 13 reaching 501, which shows that the details' request was served before the
		// labels are read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top(activity) instanceof HomeFragmentDetails && StubServer.previews(13) == 501;
			}
		});
		View details = top(activity).getView();
		assertEquals("Sakura", text(details, R.id.textViewName));
		assertEquals("260", text(details, R.id.textViewDownload));
		assertEquals("bunny", text(details, R.id.textViewTag));
	}

	@Test
	public void sortsNewestWithNextPageAndByDate() throws Exception {
		MainActivity activity = startApp();
		Fragment home = tab(activity, HomeFragment.class);
		quiet();
		// Row 1 sorts newest first.
		sort(home, 1);
		final GridView grid = loaded(home);
		assertEquals("Newest", text(home.getView(), R.id.textViewSortMode));
		assertEquals("Ana", text(grid.getChildAt(0), R.id.name)); // Penguin, 2015-02-08
		assertEquals("Somchai", text(grid.getChildAt(1), R.id.name));
		assertEquals("Lena", text(grid.getChildAt(2), R.id.name));

		// the end of the list loads page 2, still newest first: the 4 oldest
		grid.setSelection(grid.getCount() - 1);
		// A count above 20 means page 2 has started to arrive; loaded then waits for it to finish,
		// giving 20 + 4 = 24.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 20;
			}
		});
		loaded(home);
		assertEquals(24, grid.getCount());
		// Scrolling to the last index and settling lays that row out, so the last child is the
		// oldest stamp.
		grid.setSelection(23);
		settle();
		assertEquals("Sakura", text(grid.getChildAt(grid.getChildCount() - 1), R.id.name)); // Happy cat, the oldest

		// a cancelled date picker leaves the list as it was
		sort(home, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertEquals(24, grid.getCount());
		// A cancel must not leave the refresh indicator spinning.
		assertFalse(((SwipeRefreshLayout) home.getView().findViewById(R.id.refresh)).isRefreshing());

		// The month is 0-based, so 0 means the first month.
		date(home, 2015, 0, 10);
		loaded(home);
		assertEquals("2015-01-10", text(home.getView(), R.id.textViewSortMode));
		assertEquals(4, grid.getCount()); // stamps 1 to 4, newest first
		assertEquals("Lena", text(grid.getChildAt(0), R.id.name));
		assertEquals("Sakura", text(grid.getChildAt(3), R.id.name));
	}

	@Test
	public void iconListWithCategoryLabelsKeptByPullBackAndDate() throws Exception {
		MainActivity activity = startApp();
		Fragment home = tab(activity, HomeFragment.class);
		quiet();
		// The icon button limits the list to icons, 12 of them here.
		home.getView().findViewById(R.id.button_sort_tab_icon).performClick();
		GridView grid = loaded(home);
		assertEquals(12, grid.getCount());
		assertEquals("Sakura", text(grid.getChildAt(0), R.id.name)); // Red phone, 90 downloads
		assertEquals("Phone", text(grid.getChildAt(0), R.id.category));

		// Sorting newest first keeps the icon filter: the first row's category is an icon
		// category.
		sort(home, 1);
		loaded(home);
		assertEquals("Ana", text(grid.getChildAt(0), R.id.name)); // Cloud, 2015-02-10
		assertEquals("Weather", text(grid.getChildAt(0), R.id.category));

		// a pull reloads the newest icons that the header names
		pull(home);
		loaded(home);
		assertEquals(12, grid.getCount());
		assertEquals("Weather", text(grid.getChildAt(0), R.id.category));

		// Back from the details rebuilds the view: header and buttons still say Newest icons
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		screen(activity, HomeFragmentDetails.class);
		activity.onBackPressed();
		screen(activity, SlidingTabsBasicFragment.class);
		home = tab(activity, HomeFragment.class);
		grid = loaded(home);
		assertEquals(12, grid.getCount());
		assertEquals("Newest", text(home.getView(), R.id.textViewSortMode));
		// A button that can't be clicked marks the icon mode as the one selected.
		assertFalse(home.getView().findViewById(R.id.button_sort_tab_icon).isClickable());

		// by date, still icons: the 4 icons up to 2015-01-20
		date(home, 2015, 0, 20);
		loaded(home);
		assertEquals("2015-01-20", text(home.getView(), R.id.textViewSortMode));
		assertEquals(4, grid.getCount());
		assertEquals("Compass", text(grid.getChildAt(0), R.id.category)); // Purple compass, 2015-01-19

		// a day before any icon, then a screen over the tabs and Back: still no items under that date
		date(home, 2014, 5, 1);
		quiet();
		assertEquals(0, grid.getCount());
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0); // my follow list
		screen(activity, FollowListFragment.class);
		activity.onBackPressed();
		screen(activity, SlidingTabsBasicFragment.class);
		home = tab(activity, HomeFragment.class);
		quiet();
		assertEquals(0, ((GridView) home.getView().findViewById(R.id.gridViewList)).getCount());
		assertEquals("2014-06-01", text(home.getView(), R.id.textViewSortMode));
	}

}
