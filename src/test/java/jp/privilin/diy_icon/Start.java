/*
 * Runs the app once under Robolectric with native graphics and waits until the first tab's list
 * stops growing. It then prints the pager's tabs and the cells on screen, draws the window into a
 * bitmap and saves it as a PNG.
 */
package jp.privilin.diy_icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part only. It starts the stub server, creates
 * MainActivity through Robolectric, lets it run, prints what the first screen shows and writes a
 * PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		final MainActivity activity = startApp();
		final GridView items = (GridView) activity.findViewById(R.id.gridViewList);
		// the first page has come once the list stops growing
		final int[] seen = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int count = items.getCount();
				// Polls reading 0, 20, 20 end on the third: the count must be above zero and
				// unchanged since the previous poll.
				boolean done = count > 0 && count == seen[0];
				seen[0] = count;
				return done;
			}
		});
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		System.out.println("Tabs: " + pager.getAdapter().getCount() + ", showing tab " + (pager.getCurrentItem() + 1));
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("  tab " + (i + 1) + ": " + ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
		}
		System.out.println("First tab's items: " + items.getCount());
		// getChildCount covers only the cells laid out, so fewer rows than the item count can
		// print.
		for (int i = 0; i < items.getChildCount(); i++) {
			View cell = items.getChildAt(i);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.name)).getText()
					+ " " + ((TextView) cell.findViewById(R.id.category)).getText());
		}
		View root = activity.getWindow().getDecorView();
		// A decor view not yet laid out has width and height 0, and createBitmap throws for a zero
		// size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The start.png system property overrides the default path; a relative path resolves
		// against the working directory, and its folder must already exist for the stream to open.
		File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}
}
