// Stand-in for android-gif-drawable (native, can't load on the JVM): shows the first frame, still.
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

	/**
	 * Declares no IOException and takes a stream without mark support, unlike the library's
	 * constructor, which declares IOException and rejects such a stream.
	 */
	public GifDrawable(InputStream stream) {
		super(null, BitmapFactory.decodeStream(stream));
	}
}
