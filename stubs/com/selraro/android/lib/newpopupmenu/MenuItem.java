// Stand-in for NewPopupMenu's item (not served here): one row of a PopupMenu.
package com.selraro.android.lib.newpopupmenu;

import android.graphics.drawable.Drawable;

public class MenuItem {

	int mItemId;
	int mTitleRes;
	Drawable mIcon;

	MenuItem(int itemId, int titleRes) {
		mItemId = itemId;
		mTitleRes = titleRes;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public int getItemId() {
		return mItemId;
	}
}
