// Stand-in for PixlUI's TextView (not served here): a plain TextView.
package com.neopixl.pixlui.components.textview;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

	/**
	 * attrs reach only the platform TextView, so PixlUI's own attributes, such as its typeface,
	 * are not applied as the library would apply them.
	 */
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
