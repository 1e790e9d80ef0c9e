/*
 * Gets bitmaps by download, by rendering a Drawable, or by decoding a file with subsampling, and
 * writes a drawable as PNG into the app's files directory.
 */
package jp.privilin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	// The saved icon paths are the official icons' image URLs, so this downloads.
	public static Bitmap loadBitmap(String path) {
		return HttpClient.getImage(path);
	}

	// Saves the icon as <files>/<name>.png and returns that path.
	public static String localIconPath(Context context, Drawable icon, String name) throws IOException {
		Bitmap bitmap = toBitmap(icon);
		// An existing file with the same name is overwritten.
		File file = new File(context.getFilesDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	// Draws any drawable (an app's icon) into a bitmap.
	public static Bitmap toBitmap(Drawable d) {
		if (d instanceof BitmapDrawable) {
			// The drawable's own bitmap comes back, not a copy.
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without a size, such as colours, report -1, and createBitmap rejects sizes
		// below 1, hence the minimum of 1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, c.getWidth(), c.getHeight());
		d.draw(c);
		return b;
	}

	// Decodes the file, halving its size while both sides stay at least width x height.
	public static Bitmap decodeFileImage(File file, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int scale = 1;
		// Example: a 1000x800 file with a 200x200 request gives scale 2, then 4 (250x200), then
		// stops because 1000 / 8 = 125 is below 200.
		while (opts.outWidth / (scale * 2) >= width && opts.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
