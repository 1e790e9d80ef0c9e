/*
 * Drives MainActivity's search under Robolectric against the stub server. One test pages a query
 * for "a" through all its results and opens the last hit's details. The other submits a query that
 * finds nothing. The static helpers are shared with other tests: start waits for the first tab to
 * fill, search submits words and hands back the results grid, and details taps the first hit of
 * such a search.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubhost.StubServer;

/** The action bar's search, its paged results and the way to the details. */
public class SearchTest extends AppTestCase {

	@Test
	public void searchShowsPagedResultsThatOpenTheirDetails() throws Exception {
		MainActivity activity = start();
		final GridView grid = search(activity, "a");
		assertTrue(shows(screen(activity, SearchResultFragment.class), "Search result: a"));
		HomeFragmentTest.quiet();
		HomeFragmentTest.pull(top(activity));
		assertEquals(0, HomeFragmentTest.offUiThread(top(activity)));
		// Pages hold 20 hits, so the 43 hits arrive as 20 + 20 + 3, and each wait below checks one
		// step of that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 20;
			}
		});
		grid.setSelection(19); // the end of page 1 asks for page 2
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 20;
			}
		});
		grid.setSelection(39); // and page 2's end the last page, 3 of the 43 hits
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 43;
			}
		});
		// getChildAt counts from the first visible row, so adapter position 42 (the 43rd and last
		// hit) is turned into a child index; the row has to be on screen for this to return it.
		View cell = grid.getChildAt(42 - grid.getFirstVisiblePosition());
		String name = ((TextView) cell.findViewById(R.id.name)).getText().toString();
		grid.performItemClick(cell, 42, 42);
		View details = screen(activity, HomeFragmentDetails.class);
		assertEquals(name, ((TextView) details.findViewById(R.id.textViewName)).getText().toString());

		// Back to the results asks for no page after the last
		activity.onBackPressed();
		screen(activity, SearchResultFragment.class);
		HomeFragmentTest.quiet();
		// With 43 hits in pages of 20 the last page is 3, so any request holding page=4 would be a
		// fetch past the end.
		assertFalse(StubServer.asked().toString().contains("page=4"));
	}

	@Test
	public void searchThatFindsNothingSaysSo() throws Exception {
		final MainActivity activity = start();
		GridView grid = search(activity, "zebra");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(activity.getWindow().getDecorView(), "last page");
			}
		});
		assertEquals(0, grid.getCount());
	}

	/** The app once its first tab has loaded. */
	static MainActivity start() throws Exception {
		final MainActivity activity = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// findViewById returns the first gridViewList in the hierarchy, and the results
				// and set screens reuse that id, so this finds the first tab's grid only while
				// none of them is open.
				GridView first = (GridView) activity.findViewById(R.id.gridViewList);
				return first.getCount() > 0;
			}
		});
		settle();
		return activity;
	}

	/** Types the words into the action bar's SearchView and submits them. */
	static GridView search(MainActivity activity, String words) throws Exception {
		((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(words, true);
		return (GridView) screen(activity, SearchResultFragment.class).findViewById(R.id.gridViewList);
	}

	/** The details of the first hit ("cat": Sakura's Happy cat, tag cat, 120 downloads). */
	static View details(MainActivity activity, String words) throws Exception {
		final GridView grid = search(activity, words);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getChildCount counts the cells laid out, not the items, because the click below
				// needs a real view at index 0.
				return grid.getChildCount() > 0;
			}
		});
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return screen(activity, HomeFragmentDetails.class);
	}
}
