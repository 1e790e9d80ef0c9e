package jp.privilin.diy_icon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	/** Starts the app as its launcher would. */
	protected static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper, to which the app's worker threads post, until done holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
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
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
