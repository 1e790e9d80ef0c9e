// Stand-in for NewPopupMenu (not served here): a popup with a header and a row per item.
package com.selraro.android.lib.newpopupmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private Context mContext;
	private CharSequence mTitle;
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private List<MenuItem> mItems = new ArrayList<MenuItem>();
	private OnItemSelectedListener mListener;

	public PopupMenu(Context context) {
		mContext = context;
	}

	public void setHeaderTitle(CharSequence title) {
		mTitle = title;
	}

	// width in dp
	public void setWidth(int width) {
		mWidth = (int) (width * mContext.getResources().getDisplayMetrics().density);
	}

	public MenuItem add(int itemId, int titleRes) {
		MenuItem item = new MenuItem(itemId, titleRes);
		mItems.add(item);
		return item;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View root = inflater.inflate(R.layout.popup_menu, null);
		((TextView) root.findViewById(R.id.header_title)).setText(mTitle);
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.items);
		final PopupWindow window = new PopupWindow(root, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (final MenuItem item : mItems) {
			View row = inflater.inflate(R.layout.menu_list_item, rows, false);
			((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.mIcon);
			((TextView) row.findViewById(R.id.title)).setText(item.mTitleRes);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					window.dismiss();
					mListener.onItemSelected(item);
				}
			});
			rows.addView(row);
		}
		// a background lets a touch outside or Back close it
		window.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.panel_background));
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
