/*
 * Robolectric tests of an item's details screen, reached through SearchTest's search for "cat".
 * They cover setting the picture as a launcher shortcut icon for an installed app, opening the
 * author's profile and the tag's related items, and rotating the device while the app picker or
 * the preview dialog is up. The output checked for set-icon is the application shadow's list of
 * broadcast intents: a refused or lost preview must leave its size unchanged, and an accepted one
 * appends the shortcut install. The private helpers wrap the waits and clicks the tests share.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An item's details, setting it as an app's icon, its author and its tag. */
public class DetailsTest extends AppTestCase {

	@Test
	public void setsThePictureAsTheIconOfAPickedApp() throws Exception {
		MainActivity activity = SearchTest.start();
		// The installed app's launcher activity is com.example.mail.Inbox with label Mail; the
		// shortcut's component is checked against it later.
		installApp("com.example.mail", "Inbox", "Mail");
		View details = SearchTest.details(activity, "cat");
		assertEquals("Sakura", ((TextView) details.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("cat", ((TextView) details.findViewById(R.id.textViewTag)).getText().toString());
		assertEquals("120", ((TextView) details.findViewById(R.id.textViewDownload)).getText().toString());
		final ImageView picture = (ImageView) details.findViewById(R.id.imageViewStamp);
		// The picture arrives asynchronously, and the shortcut icon is compared with it, so the
		// test polls until the ImageView has a drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(250);
				return picture.getDrawable() != null;
			}
		});
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// before is the broadcast count with no shortcut yet, so No in the preview must leave it
		// unchanged.
		int before = sent.size();
		pick(activity, details, "Mail").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(before, sent.size());

		pick(activity, details, "Mail").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The last broadcast is the shortcut install that Yes sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Mail", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
		Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// sameAs compares size and pixels, so the icon must carry exactly the picture shown in the
		// details.
		assertTrue(icon.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));
	}

	@Test
	public void authorOpensTheProfileAndTagTheRelatedItems() throws Exception {
		final MainActivity activity = SearchTest.start();
		SearchTest.details(activity, "cat").findViewById(R.id.relativeLayoutTitle).performClick();
		sakura(activity);

		activity.onBackPressed();
		// The tag opens a RecommendFragment listing items that share it, under the same author's
		// title.
		screen(activity, HomeFragmentDetails.class).findViewById(R.id.textViewTag).performClick();
		View related = screen(activity, RecommendFragment.class);
		assertTrue(shows(related, "You may also like: cat"));
		assertTrue(shows(related.findViewById(R.id.relativeLayoutTitle), "Sakura"));
		final GridView grid = (GridView) related.findViewById(R.id.gridViewList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 3; // Happy cat, Cat love, Cool cat
			}
		});
		// The related screen's title opens the same profile the details title did.
		related.findViewById(R.id.relativeLayoutTitle).performClick();
		sakura(activity);
	}

	@Test
	public void turningTheDeviceUnderTheDialogsCrashesNothing() throws Exception {
		MainActivity activity = SearchTest.start();
		installApp("com.example.mail", "Inbox", "Mail");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int before = sent.size();
		// the app picker is made again with the activity, without the details that asked for it
		shown(SearchTest.details(activity, "cat")).findViewById(R.id.buttonSetIcon).performClick();
		settle();
		// recreate leaves the old reference pointing at the destroyed activity; turn hands back
		// the new one.
		activity = turn(activity);
		pickApp(activity, "Mail");
		settle();
		// No preview fragment exists after the pick, since no details screen came back with the
		// new activity to show one.
		assertNull(activity.getFragmentManager().findFragmentByTag("preview"));

		// and so is the preview: Yes sets no icon
		pick(activity, shown(SearchTest.details(activity, "cat")), "Mail");
		activity = turn(activity);
		// The preview fragment survives rotation, but its Yes finds no details behind it and sends
		// no broadcast.
		press(((DialogFragment) activity.getFragmentManager().findFragmentByTag("preview")).getDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(before, sent.size());
	}

	/** The details once their picture has come. */
	private static View shown(View details) throws Exception {
		final ImageView picture = (ImageView) details.findViewById(R.id.imageViewStamp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(250);
				return picture.getDrawable() != null;
			}
		});
		return details;
	}

	/** Turns the device: the activity is made again, and the dialog shown comes back on the new one. */
	private static MainActivity turn(MainActivity activity) throws Exception {
		activity.recreate();
		settle();
		// The latest dialog's owner is the recreated activity, so this needs a dialog to be
		// showing when turn is called.
		return (MainActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
	}

	/** Waits for Sakura's profile. */
	private static void sakura(MainActivity activity) throws Exception {
		// The profile's text comes from a later load, so the test polls until it shows the
		// author's name.
		final View profile = screen(activity, UserProfilesFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(profile, "Sakura");
			}
		});
	}

	/** Set icon, then the app called name in the app picker: the preview dialog that asks. */
	private static AlertDialog pick(MainActivity activity, View details, String name) throws Exception {
		details.findViewById(R.id.buttonSetIcon).performClick();
		settle();
		pickApp(activity, name);
		settle();
		AlertDialog preview = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("preview")).getDialog();
		// The preview names the chosen app, which shows the pick reached it.
		assertTrue(shows(preview.getWindow().getDecorView(), name));
		return preview;
	}
}
