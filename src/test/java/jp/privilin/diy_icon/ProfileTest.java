/*
 * Tests of a user's profile screen, reached from the details of a stamp found by searching "cat",
 * against the stub server: header counts, the avatar preview, following and unfollowing as checked
 * on the server, the stamp list's paging and date sort, and the follower and following lists. One
 * helper opens the profile, and loaded waits until both its name and its stamp rows have arrived,
 * since they load apart. users waits for the follow list to show exactly the given names, and
 * serverSays polls the server's own XML, because follow requests finish after the button has
 * changed.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import jp.privilin.utils.ImagePreview;

import org.junit.Test;

import pl.droidsonroids.gif.GifDrawable;

/** A user's profile (Sakura's, from the details of her Happy cat). */
public class ProfileTest extends AppTestCase {

	@Test
	public void showsTheUserAndFollowsOnTheServer() throws Exception {
		MainActivity activity = SearchTest.start();
		final View profile = sakura(activity);
		// The four header counts are joined with spaces, so one assert shows them all: stamps,
		// views, followers, following.
		assertEquals("6 642 5 2", text(profile, R.id.textViewPhotoCount) + " " + text(profile, R.id.textViewViewCount)
				+ " " + text(profile, R.id.textViewFollower) + " " + text(profile, R.id.textViewFollowing));
		// Waits for the background GIF to be decoded and set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) profile.findViewById(R.id.gifImageViewBG)).getDrawable() instanceof GifDrawable;
			}
		});
		// Tapping the avatar starts the image preview, with the large avatar's address in the path
		// extra.
		profile.findViewById(R.id.imageViewAvatar).performClick();
		Intent avatar = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), avatar.getComponent().getClassName());
		assertEquals("http://contents.api-host.example/img/u/u1001/l.png", avatar.getStringExtra("path"));

		// The show request includes the viewer's uid from preferences, so the server's answer says
		// whether this viewer follows the profile.
		final String show = "http://www.api-host.example/api/users/profile/show.xml?uid=u1001&follower_uid="
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("uid", "");
		Button follow = (Button) profile.findViewById(R.id.buttonFollow);
		follow.performClick();
		// The label changes at once, before the server has answered.
		assertEquals("Following", follow.getText().toString());
		// The follower count goes from the header's 5 to 6, and back to 5 after the second tap.
		serverSays(show, "<followers>6</followers>", "<followed>true</followed>");
		follow.performClick();
		assertEquals("Follow", follow.getText().toString());
		serverSays(show, "<followers>5</followers>", "<followed>false</followed>");
	}

	@Test
	public void stampsSortByDateAndPage() throws Exception {
		final MainActivity activity = SearchTest.start();
		final View profile = sakura(activity);
		final ListView list = (ListView) profile.findViewById(android.R.id.list);
		list.setSelection(2); // her 6 stamps in 2 rows under the header; the last row asks for page 2, which is empty
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The banner about the last page shows once the empty page 2 has come back.
				return shows(activity.getWindow().getDecorView(), "That was the last page.");
			}
		});
		// The first thumbnail's tag is its image address; under the default sort it is the most
		// downloaded stamp.
		assertEquals("http://media.example/img/a/13/t.png", list.findViewById(R.id.imageView1).getTag()); // most downloaded
		later(10000); // the banner goes
		list.setSelection(0); // the top, where only the header shows: no row asks for page 2
		// The date button reloads the stamps; 1 + 2 is the header plus two rows of stamps.
		profile.findViewById(R.id.buttonDate).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1 + 2;
			}
		});
		settle();
		// With only the header in view, the reload must not ask for page 2 again, so the banner
		// stays gone.
		assertFalse(shows(activity.getWindow().getDecorView(), "That was the last page."));
		// Scrolling to the first stamp row lays it out, and its first thumbnail must now be the
		// newest stamp.
		list.setSelection(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View first = list.findViewById(R.id.imageView1);
				return first != null && "http://media.example/img/a/19/t.png".equals(first.getTag()); // newest
			}
		});
		// Tapping a thumbnail opens that stamp's details.
		list.findViewById(R.id.imageView1).performClick();
		View details = screen(activity, HomeFragmentDetails.class);
		assertEquals("99", text(details, R.id.textViewDownload)); // Cat love's
	}

	@Test
	public void followersAndFollowingOpenTheirProfiles() throws Exception {
		MainActivity activity = SearchTest.start();
		sakura(activity).findViewById(R.id.linearLayoutFollower).performClick();
		// The follower list shows all five followers.
		users(activity, "Ana", "Somchai", "Lena", "Minh", "Tom");
		// Right after a pull the adapter holds 0 items until the main thread runs, and then the
		// same five users return.
		HomeFragmentTest.pull(top(activity));
		assertEquals(0, HomeFragmentTest.offUiThread(top(activity)));
		users(activity, "Ana", "Somchai", "Lena", "Minh", "Tom");
		activity.onBackPressed();
		View profile = loaded(activity);
		settle();
		// After Back the profile must still hold the header and two rows, not its stamps added a
		// second time.
		assertEquals(1 + 2, ((ListView) profile.findViewById(android.R.id.list)).getCount()); // her stamps once

		profile.findViewById(R.id.linearLayoutFollowing).performClick();
		// The following list shows two users; tapping the one at position 1 opens that user's
		// profile.
		GridView following = users(activity, "Minh", "Tom");
		following.performItemClick(following.getChildAt(1), 1, 1);
		final View tom = screen(activity, UserProfilesFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tom.findViewById(R.id.textViewName) != null && text(tom, R.id.textViewName).equals("Tom");
			}
		});
	}

	/** The follow list on top, once it shows just these users. */
	private static GridView users(MainActivity activity, String... names) throws Exception {
		// Counts laid-out cells, not adapter items, so the wait ends only once the grid has drawn
		// exactly as many cells as names.
		final GridView grid = (GridView) screen(activity, FollowListFragment.class).findViewById(R.id.gridViewList);
		final int count = names.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == count;
			}
		});
		for (String name : names) {
			// The name is passed as the assert message, so a failure tells which user is missing.
			assertTrue(name, shows(grid, name));
		}
		return grid;
	}

	/** Sakura's profile, opened by her name in the details. */
	private static View sakura(MainActivity activity) throws Exception {
		// Tapping the title area in the stamp's details opens its owner's profile.
		SearchTest.details(activity, "cat").findViewById(R.id.relativeLayoutTitle).performClick();
		return loaded(activity);
	}

	/** The profile on top, once its header and stamps have loaded. */
	private static View loaded(MainActivity activity) throws Exception {
		final View profile = screen(activity, UserProfilesFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) profile.findViewById(android.R.id.list);
				// The header's name and the list's 3 entries, a header and two rows of stamps,
				// arrive by separate loads, so both are required.
				return profile.findViewById(R.id.textViewName) != null && text(profile, R.id.textViewName).equals("Sakura")
						&& list.getCount() == 3;
			}
		});
		return profile;
	}

	/** Waits until the server's answer to url holds all the parts. */
	private static void serverSays(final String url, final String... parts) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The address is fetched again on every poll. All parts must be present, in any
				// order.
				String answer = fetch(url);
				for (String part : parts) {
					if (!answer.contains(part)) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
