/*
 * Tests of pager pages 1 to 3: random stamps, the weekly ranking and the user ranking, built on
 * the home tests' helpers. startAt moves page by page and waits after each move, so each page's
 * load runs alone. Some tests change the stub server's static store by reflection before the app
 * starts, to shape what the server returns. The last test feeds the ranking XML parser directly,
 * to show that an empty number neither drops its row nor stops the rows after it.
 */
package jp.privilin.diy_icon;

import static jp.privilin.diy_icon.HomeFragmentTest.loaded;
import static jp.privilin.diy_icon.HomeFragmentTest.offUiThread;
import static jp.privilin.diy_icon.HomeFragmentTest.pull;
import static jp.privilin.diy_icon.HomeFragmentTest.quiet;
import static jp.privilin.diy_icon.HomeFragmentTest.tab;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

import jp.privilin.parser.FollowShowXMLParser;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubhost.StubServer;

/** The random, weekly ranking and user ranking tabs. */
public class RankingTabsTest extends AppTestCase {

	/** Starts the app and goes right tab by tab up to this one, each page's load alone. */
	static MainActivity startAt(int page) throws Exception {
		// Page 0 loads at startup; with page 0 no move happens.
		MainActivity activity = startApp();
		quiet();
		for (int i = 1; i <= page; i++) {
			((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(i, false);
			quiet();
		}
		return activity;
	}

	@Test
	public void randomStampsOpenDetails() throws Exception {
		final MainActivity activity = startAt(1);
		Fragment second = tab(activity, SecondFragment.class);
		// After the pull, the adapter stays empty until the main thread runs the reload's result.
		pull(second);
		assertEquals(0, offUiThread(second));
		GridView grid = loaded(second);
		assertEquals(12, grid.getCount());
		View cell = grid.getChildAt(0);
		// the picture's address names the stamp
		String[] image = ((String) cell.findViewById(R.id.image).getTag()).split("/");
		final int id = Integer.parseInt(image[image.length - 2]);
		// The count before the tap lets the wait require exactly one more preview request for this
		// stamp.
		final int before = StubServer.previews(id);
		grid.performItemClick(cell, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top(activity) instanceof HomeFragmentDetails && StubServer.previews(id) == before + 1;
			}
		});
		// The details must show the same name as the tapped cell.
		assertEquals(text(cell, R.id.name), text(top(activity).getView(), R.id.textViewName));

		// after Back, the end of the rebuilt grid loads no more: the 12 were the last page
		activity.onBackPressed();
		screen(activity, SlidingTabsBasicFragment.class);
		grid = loaded(tab(activity, SecondFragment.class));
		// Scrolling to index 11, the last of 12, asks for more only if more pages remain; quiet
		// lets any such load finish before the count.
		grid.setSelection(11);
		quiet();
		assertEquals(12, grid.getCount());
	}

	@Test
	public void weeklyRankingTagOpensSearch() throws Exception {
		final MainActivity activity = startAt(2);
		Fragment third = tab(activity, ThirdFragment.class);
		pull(third);
		assertEquals(0, offUiThread(third));
		GridView grid = loaded(third);
		// The weekly ranking shows 20 rows.
		assertEquals(20, grid.getCount());
		View row = grid.getChildAt(0);
		assertEquals("No 1", text(row, R.id.textViewRank));
		assertEquals("Sakura", text(row, R.id.category)); // Pink bunny: bunny, pink, cute
		// The first row's third tag is in button3. button4 is gone because that stamp has only
		// three tags, so unused tag buttons are hidden.
		assertEquals("cute", text(row, R.id.button3));
		assertEquals(View.GONE, row.findViewById(R.id.button4).getVisibility());

		// Tapping a tag opens the search screen, with the tag passed as the query argument.
		row.findViewById(R.id.button3).performClick();
		quiet();
		assertEquals(SearchResultFragment.class, top(activity).getClass());
		assertEquals("cute", top(activity).getArguments().getString("searchquery"));
	}

	@Test
	public void weeklyRankingRowsAndPictureOpensDetails() throws Exception {
		final MainActivity activity = startAt(2);
		GridView grid = loaded(tab(activity, ThirdFragment.class));
		// standing now by downloads, before by previews: kept, up 6, down 3
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.textViewUpDown).getVisibility());
		assertEquals("+6", text(grid.getChildAt(1), R.id.textViewUpDown)); // Night song
		grid.setSelection(4);
		quiet();
		// The grid reuses child views, so position 4's row is the child at 4 minus the first
		// visible position.
		View row = grid.getChildAt(4 - grid.getFirstVisiblePosition());
		assertEquals("No 5", text(row, R.id.textViewRank));
		assertEquals("-3", text(row, R.id.textViewUpDown)); // Pancake

		// Tapping the picture opens the details. The wait requires the stub server's preview count
		// for stamp 8 to reach 401.
		row.findViewById(R.id.image).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top(activity) instanceof HomeFragmentDetails && StubServer.previews(8) == 401;
			}
		});
		assertEquals("Tom", text(top(activity).getView(), R.id.textViewName));
		assertEquals("150", text(top(activity).getView(), R.id.textViewDownload));
	}

	@Test
	public void quietWeekRanksJustItsStampsAndUsersWithWholeTags() throws Exception {
		// the server keeps stamps 1 to 4, by Sakura, Tom, Minh and Lena; Lena's Night song is tagged rock&roll
		Map<Integer, ?> arts = ReflectionHelpers.getStaticField(Class.forName("stubhost.Store"), "arts");
		// Removes stamps 5 to 24 from the server's store, leaving only stamps 1 to 4.
		for (int id = 5; id <= 24; id++) {
			arts.remove(id);
		}
		// Gives stamp 4 a single tag containing '&', which must survive the XML round trip as one
		// whole tag.
		ReflectionHelpers.setField(arts.get(4), "tags", new String[] { "rock&roll" });
		MainActivity activity = startAt(3);
		GridView users = (GridView) tab(activity, FourthFragment.class).getView().findViewById(R.id.gridViewList);
		// Only four users and four ranked stamps remain.
		assertEquals(4, users.getCount());
		GridView weekly = (GridView) tab(activity, ThirdFragment.class).getView().findViewById(R.id.gridViewList);
		assertEquals(4, weekly.getCount());
		View row = weekly.getChildAt(0);
		assertEquals("Lena", text(row, R.id.category));
		// The top row's only tag fills button1 unchanged.
		assertEquals("rock&roll", text(row, R.id.button1));

		row.findViewById(R.id.button1).performClick();
		GridView found = (GridView) screen(activity, SearchResultFragment.class).findViewById(R.id.gridViewList);
		assertEquals("rock&roll", top(activity).getArguments().getString("searchquery"));
		quiet();
		// Searching that exact tag finds its one stamp.
		assertEquals(1, found.getCount());
	}

	@Test
	public void userRankingOpensProfile() throws Exception {
		// Sakura gave no country: the server sends it empty, right after her name
		Map<String, ?> users = ReflectionHelpers.getStaticField(Class.forName("stubhost.Store"), "users");
		// Sets this user's country to an empty string.
		ReflectionHelpers.setField(users.get("u1001"), "country", "");
		final MainActivity activity = startAt(3);
		Fragment fourth = tab(activity, FourthFragment.class);
		pull(fourth);
		assertEquals(0, offUiThread(fourth));
		final GridView grid = (GridView) fourth.getView().findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0 && text(grid.getChildAt(0), R.id.textViewRank).equals("No 1");
			}
		});
		View row = grid.getChildAt(0);
		assertEquals("Sakura", text(row, R.id.category));
		// The country label must be empty, not filled with the next field's value.
		assertEquals("", text(row, R.id.textViewCountry));
		// Sakura has 4 stamps: 4 thumbnails
		int shown = 0;
		// Counts the visible thumbnail buttons out of five; the user's four stamps show four of
		// them.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 }) {
			shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(4, shown);

		grid.performItemClick(row, 0, 0);
		quiet();
		assertEquals(UserProfilesFragment.class, top(activity).getClass());
		// The row opens the profile screen with that user's uid as its argument.
		assertEquals("u1001", top(activity).getArguments().getString("uid"));
	}

	@Test
	public void anEmptyNumberInARowKeepsTheRowAndTheRest() throws Exception {
		// Minh is new to the ranking: no standing the week before
		FollowShowXMLParser parser = new FollowShowXMLParser();
		// Parses a literal document with a plain SAX reader, so no server is involved.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(parser);
		xr.parse(new InputSource(new StringReader("<data><list><name>Minh</name><ranking>1</ranking>"
				+ "<ranking_status></ranking_status><stamp_count>3</stamp_count></list>"
				+ "<list><name>Tom</name><ranking>2</ranking><ranking_status>-1</ranking_status></list></data>")));
		// Two rows come back: the empty ranking_status neither drops its row nor stops the second
		// row.
		assertEquals(2, parser.sitesAllList.size());
		// The empty number becomes 0, and stamp_count after it in the same row is still read as 3.
		assertEquals(0, parser.sitesAllList.get(0).getRanking_status());
		assertEquals(3, parser.sitesAllList.get(0).getStamp_count());
		assertEquals(-1, parser.sitesAllList.get(1).getRanking_status());
	}
}
