/*
 * Walks a view tree depth-first, children before their parent, clearing ImageView drawables and
 * every view's background.
 */
package jp.privilin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleUtils {

	// Drops the drawables of a view tree so their bitmaps can be freed. Bitmaps are not
	// recycled here, because Picasso may still hold them in its cache.
	public static void recursiveRecycle(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// Every view, group or leaf, loses its background, not only image views.
		view.setBackgroundDrawable(null);
	}
}
