/*
 * A ListView with only the constructor used for XML inflation; it adds no behaviour of its own.
 */
package jp.privilin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// The profile screen's list, inflated from its layout.
public class QuickReturnListView extends ListView {

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
