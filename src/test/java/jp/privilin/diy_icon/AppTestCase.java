/*
 * Base class for app tests under Robolectric: a custom runner adjusts class loading, a @Before
 * hook brings up the stub server, and static helpers drive the app. The app's worker threads post
 * to the main looper, which Robolectric runs only on demand, so the waiting helpers combine real
 * sleeps with looper idling. The lookup helpers read fragments, views and dialogs from the
 * activity. installApp and fetch set up or inspect the world outside the app.
 */
package jp.privilin.diy_icon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubhost.StubServer;

/** Runs the app under Robolectric against the stub server, whose store starts afresh for each test. */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

	/**
	 * Takes all of org.apache.http from httpclient and httpcore: android-all also holds a few of its
	 * classes (SSLSocketFactory among them), which don't fit httpclient 4.5, so HTTPS (the upload) failed.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaving the package out of instrumentation makes these classes load from the test
			// classpath's own jars rather than through Robolectric's loader.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	/** The stub server's lock: while a test holds it, every answer waits, as on a slow network. */
	protected static Object server() throws ClassNotFoundException {
		// Returns the Class object itself. Class.forName also initialises the class if nothing has
		// done so yet.
		return Class.forName("stubhost.Store");
	}

	/** Starts the app as its launcher would. */
	protected static MainActivity startApp() {
		// setup() takes the activity through create, start, post-create and resume, and makes it
		// visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper, to which the app's worker threads post, until done holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 100 rounds of 100 ms give the 10 s limit. Idling before each check lets posted results
		// arrive first, and an exception thrown by done ends the wait at once.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Lets the app's worker threads and Picasso finish what they started. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 5; i++) {
			// Sleeping before idling gives threads time to post; five rounds take about half a
			// second. Unlike waitFor, this checks nothing.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper with its clock moved on by millis: Picasso hands over the pictures it batches after 200 ms. */
	protected static void later(long millis) {
		// Delayed messages run only when the looper clock passes their due time, which sleeping
		// alone never moves; later(200) runs everything due within the next 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits until the app has registered with the server and saved the uid it got. */
	protected static void waitForUid() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
						.getString("uid", "").length() > 0;
			}
		});
	}

	/** The fragment on top: the screen shown in R.id.sample_content_fragment. */
	protected static Fragment top(MainActivity activity) {
		// Returns null until a fragment occupies the container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
	}

	/** The view of the screen on top, once it is one of type. */
	protected static View screen(final MainActivity activity, final Class<? extends Fragment> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = top(activity);
				// Checking the view as well waits out the gap between the fragment's commit and
				// its onCreateView.
				return type.isInstance(f) && f.getView() != null;
			}
		});
		return top(activity).getView();
	}

	/** The shown screen of that class, or a tab of that class (null if there is none). */
	protected static Fragment find(MainActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
			// getChildFragmentManager throws on a fragment that is not attached, so such fragments
			// are skipped. The first match in manager order wins, with each fragment checked
			// before its children.
			for (Fragment tab : f.getHost() == null ? new ArrayList<Fragment>() : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(tab)) {
					return tab;
				}
			}
		}
		return null;
	}

	/** The text of the TextView id under v. */
	protected static String text(View v, int id) {
		// Throws if id is absent under v or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether a text view under v holds text. */
	protected static boolean shows(View v, String text) {
		// The match is exact, not a substring; Buttons count because they are TextViews, and the
		// search is depth-first.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Presses an alert's button and lets the alert's handler run. */
	protected static void press(Dialog alert, int button) {
		((AlertDialog) alert).getButton(button).performClick();
		// The alert's button handler runs through a posted message, so the looper is idled to
		// deliver it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the app called name in the app picker (the "dialog" fragment). */
	protected static void pickApp(MainActivity activity, String name) {
		// The picker is found in the framework fragment manager under the tag "dialog", the tag
		// its callers show it with.
		GridView apps = (GridView) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog"))
				.getDialog().findViewById(R.id.gridView1);
		for (int i = 0; i < apps.getChildCount(); i++) {
			// Cells are TextViews as LocalAppGridAdapter builds them. Only children the grid has
			// laid out are checked, and every matching cell is clicked with its position as id.
			if (((TextView) apps.getChildAt(i)).getText().toString().equals(name)) {
				apps.performItemClick(apps.getChildAt(i), i, i);
			}
		}
	}

	/**
	 * Installs an app whose activity pkg.activity, labelled label, answers the launcher's Intent, both
	 * the one for all apps (the app lists) and the one for its package alone (a launch of that app).
	 */
	protected static void installApp(String pkg, String activity, String label) {
		ResolveInfo app = new ResolveInfo();
		// The label is set on both objects, so it reads the same whether taken from the
		// ResolveInfo or from its ActivityInfo.
		app.nonLocalizedLabel = label;
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + "." + activity;
		app.activityInfo.nonLocalizedLabel = label;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = pkg;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(launcher).setPackage(pkg), app);
	}

	/** The stub server's answer to a GET of url. */
	protected static String fetch(String url) throws Exception {
		// The \A delimiter makes next() return the whole body; an empty body makes next() throw
		// NoSuchElementException.
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String s = in.next();
		in.close();
		return s;
	}
}
