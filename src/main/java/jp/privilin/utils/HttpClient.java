/*
 * Fetches a URL with a blocking stream read and decodes the body as a bitmap, so callers must run
 * it off the main thread.
 */
package jp.privilin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpClient {

	// Downloads and decodes an image. Returns null on a network error or undecodable data.
	public static Bitmap getImage(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			System.out.println("getImage error " + e);
			return null;
		}
	}
}
