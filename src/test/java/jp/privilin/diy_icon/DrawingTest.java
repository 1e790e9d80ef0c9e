/*
 * Robolectric tests of DrawingActivity. openDrawing opens it the way MainActivity starts it and
 * chooses the camera category. The tests cover templates, strokes on three DrawingView layers,
 * save, share, add to home screen, undo, layer reordering and hiding, and brush, eraser and colour
 * settings. Strokes are synthetic MotionEvents sent to drawTouchView. Results are read back by
 * drawing a layer into a shadowed Bitmap or Canvas and reading the shadow's description or
 * recorded paint. Most steps reach their dialog through ShadowDialog.getLatestDialog, so each
 * click must come right after the one that opened that dialog, or the wrong dialog is used.
 */
package jp.privilin.diy_icon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import com.larswerkman.holocolorpicker.ColorPicker;

import jp.privilin.utils.DrawingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen, opened from the action bar as the user does. */
public class DrawingTest extends AppTestCase {

	/**
	 * Used as both the position and the id in the grid's item click.
	 */
	private static final int CAMERA = 2; // the category grid's third cell

	@Test
	public void pickDrawSaveAndShare() throws Exception {
		final DrawingActivity draw = openDrawing();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(draw);
		// Picking a category shows a toast, stores the category code under stampCategory, and
		// hides the category grid.
		assertEquals("Category:Camera", ShadowToast.getTextOfLatestToast());
		assertEquals("camera", prefs.getString("stampCategory", null));
		assertEquals(View.GONE, draw.findViewById(R.id.categoryLayout).getVisibility());
		// the template dialog has come up; the second template goes under the drawing
		ShadowDialog.getLatestDialog().findViewById(R.id.templateIcon2).performClick();
		ImageView template = (ImageView) draw.findViewById(R.id.templateView);
		assertEquals(R.drawable.template_image_camera, shadowOf(template.getDrawable()).getCreatedFromResId());

		// Layer 2 is chosen first so the shared stroke goes to it.
		openLayers(draw).findViewById(R.id.buttonLayer2).performClick();
		stroke(draw, 10);
		draw.findViewById(R.id.save_btn).performClick();
		// In the save dialog, button2 writes to storage and then offers sharing; addToHomeScreen
		// uses button1 instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(draw.getString(R.string.save_completed), ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "GirlsCamera/DIY IconStyle");
		// One file after one save means the save wrote a single image.
		assertEquals(1, saved.list().length);

		// The positive button of the dialog that follows the save starts the upload. The upload
		// finishes asynchronously, so the test polls for the completion text.
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(draw.getWindow().getDecorView(), draw.getString(R.string.share_completed));
			}
		});
		// the server lists the upload among the category's DIY icons, by this user
		String list = fetch("http://www.icon-share.example/api/icon_categories/camera/diy_icons/index.xml");
		// The uid is the one openDrawing waited for, so the upload is tied to this user.
		assertTrue(list.contains("<uid>" + prefs.getString("uid", "") + "</uid><name>"));
		// a new drawing starts on the top layer, and the label says so
		assertEquals("1", ((TextView) draw.findViewById(R.id.drawmenu_layer_num_text)).getText().toString());
	}

	@Test
	public void addToHomeScreen() throws Exception {
		DrawingActivity draw = openDrawing();
		stroke(draw, 10);
		draw.findViewById(R.id.save_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Robolectric does not launch started activities itself, so AddIconToScreenActivity is
		// built by hand from the captured intent.
		IntentForResult started = shadowOf(draw).getNextStartedActivityForResult();
		// Back on the app picker returns to the drawing
		Activity cancelled = Robolectric.buildActivity(AddIconToScreenActivity.class, started.intent).setup().get();
		ShadowDialog.getLatestDialog().onBackPressed();
		// Idling the main looper runs the work the back press posted, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());

		// A second instance built from the same intent covers the accept path.
		Activity add = Robolectric.buildActivity(AddIconToScreenActivity.class, started.intent).setup().get();
		GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		// The first app in the picker's grid is taken; the positive button of the preview that
		// follows confirms it.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Bitmap icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		View canvas = draw.findViewById(R.id.drawingLayer1);
		// The icon has the canvas's size: the drawing is exported at layer size, not scaled.
		assertEquals(canvas.getWidth(), icon.getWidth());
		assertEquals(canvas.getHeight(), icon.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
	}

	@Test
	public void shareErrorAndBackAsks() throws Exception {
		final DrawingActivity draw = openDrawing();
		// A uid the server does not know makes the upload fail, so the error text must appear.
		PreferenceManager.getDefaultSharedPreferences(draw).edit().putString("uid", "nobody").commit();
		stroke(draw, 10);
		draw.findViewById(R.id.save_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// the server answers 404 for a uid it doesn't know
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(draw.getWindow().getDecorView(), draw.getString(R.string.error));
			}
		});

		draw.onBackPressed();
		// The first back press vibrates for 100 ms and asks for confirmation instead of finishing.
		assertEquals(100, shadowOf((Vibrator) draw.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(draw.getString(R.string.exit_draw), shadowOf(ask).getMessage());
		// No keeps the activity open. A later back press with Yes finishes it.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(draw.isFinishing());
		draw.onBackPressed();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(draw.isFinishing());
	}

	@Test
	public void layersChooseUndoReorderAndHide() throws Exception {
		DrawingActivity draw = openDrawing();
		stroke(draw, 10);
		// the panel's rows run from the top layer down; the second row holds layer 2
		Dialog layers = openLayers(draw);
		// The second row holds layer 2, and choosing it updates the layer label.
		layers.findViewById(R.id.buttonLayer2).performClick();
		assertEquals("2", ((TextView) draw.findViewById(R.id.drawmenu_layer_num_text)).getText().toString());
		stroke(draw, 20);
		// A stroke at 20 is recorded at (20,20), (40,60) and (60,20). "Point(20.0" finds its
		// start, and "Point(40.0,60.0" finds its lowest point.
		assertTrue(drawn(draw, R.id.drawingLayer2).contains("Point(20.0"));
		assertTrue(drawn(draw, R.id.drawingLayer2).contains("Point(40.0,60.0")); // the V's point
		// undo takes back the last stroke, whichever layer it went to
		draw.findViewById(R.id.undo_btn).performClick();
		assertFalse(drawn(draw, R.id.drawingLayer2).contains("Point(20.0"));
		// The first stroke, at 10, stays on layer 1 until the second undo.
		assertTrue(drawn(draw, R.id.drawingLayer1).contains("Point(10.0"));
		draw.findViewById(R.id.undo_btn).performClick();
		assertFalse(drawn(draw, R.id.drawingLayer1).contains("Point(10.0"));

		openLayers(draw).findViewById(R.id.layerOperateButton).performClick();
		// "321" means layer 3 is lowest and layer 1 on top.
		assertEquals("321", stack(draw));
		layers.findViewById(R.id.replaceButton1).performClick();
		assertEquals("312", stack(draw));
		// The rows read top row first, so they always show the stack reversed: stack "312" shows
		// as "213".
		assertEquals("213", rows(layers));
		layers.findViewById(R.id.replaceButton2).performClick();
		layers.findViewById(R.id.replaceButton2).performClick();
		assertEquals("231", stack(draw));
		assertEquals("132", rows(layers));
		// each row's box still shows or hides the layer that row now holds
		layers.findViewById(R.id.toggleButtonLayer3).performClick();
		assertEquals(View.GONE, draw.findViewById(R.id.drawingLayer2).getVisibility());
		layers.findViewById(R.id.toggleButtonLayer1).performClick();
		assertEquals(View.GONE, draw.findViewById(R.id.drawingLayer1).getVisibility());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.drawingLayer3).getVisibility());

		// New: back on the top layer (1 after the reorders), under the category picker, which takes the toolbar's taps
		draw.findViewById(R.id.new_btn).performClick();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", ((TextView) draw.findViewById(R.id.drawmenu_layer_num_text)).getText().toString());
		// before is the category picker the New flow opened; the two taps below must not bring up
		// another dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		// tap goes through the decor view, so whatever covers the toolbar receives it first, which
		// performClick would skip.
		tap(draw, R.id.temp_btn);
		tap(draw, R.id.save_btn);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void swatchesBrushAndEraser() throws Exception {
		DrawingActivity draw = openDrawing();
		// Brush and eraser sizes are in dp, so the expected widths are scaled by density: large
		// brush 20, large eraser 60.
		float density = draw.getResources().getDisplayMetrics().density;
		ViewGroup swatches = (ViewGroup) draw.findViewById(R.id.paint_colors);
		swatches.getChildAt(4).performClick();
		draw.findViewById(R.id.draw_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.large_brush).performClick();
		for (int layer : new int[] { R.id.drawingLayer1, R.id.drawingLayer2, R.id.drawingLayer3 }) {
			// The brush choice reaches all three layers, not only the current one.
			assertEquals(0xFF2196F3, brush(draw, layer).getColor());
			assertEquals(20 * density, brush(draw, layer).getStrokeWidth(), 0.01);
		}
		draw.findViewById(R.id.erase_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.large_brush1).performClick();
		assertEquals(60 * density, brush(draw, R.id.drawingLayer2).getStrokeWidth(), 0.01);
		// A set Xfermode marks erase mode.
		assertNotNull(brush(draw, R.id.drawingLayer2).getXfermode());
		// a swatch ends erasing and brings back the brush size
		swatches.getChildAt(6).performClick();
		assertNull(brush(draw, R.id.drawingLayer2).getXfermode());
		assertEquals(20 * density, brush(draw, R.id.drawingLayer2).getStrokeWidth(), 0.01);
		assertEquals(0xFF000000, brush(draw, R.id.drawingLayer2).getColor());
		// the colour picker opens at the colour in use and gives its pick to every layer
		draw.findViewById(R.id.moreColor).performClick();
		Dialog colours = ShadowDialog.getLatestDialog();
		ColorPicker picker = (ColorPicker) colours.findViewById(R.id.picker);
		// The picker opens at black, the colour swatch 6 gave the brush.
		assertEquals(0xFF000000, picker.getColor());
		picker.setColor(0xFF4CAF50);
		press(colours, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xFF4CAF50, brush(draw, R.id.drawingLayer1).getColor());
		assertEquals(0xFF4CAF50, brush(draw, R.id.drawingLayer3).getColor());
		// after the picker, the swatch that was highlighted sets its colour again
		swatches.getChildAt(6).performClick();
		assertEquals(0xFF000000, brush(draw, R.id.drawingLayer1).getColor());
	}

	/** Opens the drawing screen from the action bar, as MainActivity starts it, and picks the camera category. */
	private static DrawingActivity openDrawing() throws Exception {
		MainActivity main = startApp();
		// The uid must exist before drawing starts, because sharing sends it.
		waitForUid();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_draw));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 999 is the request code MainActivity starts drawing with.
		assertEquals(999, started.requestCode);
		DrawingActivity draw = Robolectric.buildActivity(DrawingActivity.class, started.intent).setup().get();
		GridView grid = (GridView) draw.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(CAMERA), CAMERA, CAMERA);
		return draw;
	}

	/** A finger's V on the canvas: from (at, at) down to (at + 20, at + 40) and up to (at + 40, at), one sample a move. */
	private static void stroke(Activity a, float at) {
		View touch = a.findViewById(R.id.drawTouchView);
		// All four events share the down time t and are spaced 10 ms apart: down at (at, at), a
		// move at each corner of the V, then up at the last point.
		long t = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at, at, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at + 20, at + 40, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at + 40, at, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at + 40, at, 0));
	}

	/** A finger's tap, through the window, at the middle of the view id. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's position in the window plus half its size gives its centre in window
		// coordinates, where the decor view expects touches.
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs any click handling posted from the up event before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a layer shows, as Robolectric's canvas records it: its strokes' points. */
	private static String drawn(Activity a, int layer) {
		View v = a.findViewById(layer);
		// The bitmap takes the view's size, so the view must already be laid out:
		// Bitmap.createBitmap throws for a width or height of 0.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return shadowOf(bm).getDescription();
	}

	/** The paint a layer draws the stroke in progress with. */
	private static Paint brush(Activity a, int layer) {
		Canvas c = new Canvas();
		a.findViewById(layer).draw(c);
		// Index 0 is the first path drawn on a fresh canvas, the stroke in progress; a layer that
		// draws no path leaves nothing to read here.
		return shadowOf(c).getDrawnPathPaint(0);
	}

	private static Dialog openLayers(Activity a) {
		a.findViewById(R.id.layer_btn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The layers' numbers from the bottom of the canvas up. */
	private static String stack(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.drawFrameLayout);
		String s = "";
		// Only children 1 to 3 of the frame are read, each cast to DrawingView, bottom child
		// first.
		for (int i = 1; i <= 3; i++) {
			s += ((DrawingView) frame.getChildAt(i)).getLayerNum();
		}
		return s;
	}

	/** The layer panel's row labels, top row first. */
	private static String rows(Dialog d) {
		// The empty string in front makes + join the three CharSequence labels as text.
		return "" + ((TextView) d.findViewById(R.id.layerNumText1)).getText()
				+ ((TextView) d.findViewById(R.id.layerNumText2)).getText()
				+ ((TextView) d.findViewById(R.id.layerNumText3)).getText();
	}
}
