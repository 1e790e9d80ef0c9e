/*
 * Creates blank ARGB bitmaps and draws one bitmap centred onto another, changing the base in
 * place.
 */
package jp.privilin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// Wallpaper helpers
public class BitmapHelper {

	// A transparent bitmap of the given size.
	public static Bitmap createNewBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	// Draws overlay centred on base and returns base.
	public static Bitmap overlayIntoCentre(Bitmap base, Bitmap overlay) {
		// Canvas needs a mutable base, which createNewBitmap gives. Example: a 100x100 base and a
		// 60x40 overlay draw the overlay at (20, 30).
		Canvas canvas = new Canvas(base);
		canvas.drawBitmap(overlay, (base.getWidth() - overlay.getWidth()) / 2f,
				(base.getHeight() - overlay.getHeight()) / 2f, null);
		return base;
	}
}
