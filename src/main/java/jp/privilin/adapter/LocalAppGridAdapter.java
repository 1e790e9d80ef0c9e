/*
 * Shows PInfo entries as TextView cells built in code. Each cell draws the app icon as a top
 * compound drawable at a fixed 48dp, with the app name below it.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.privilin.valueset.PInfo;

/**
 * Grid of installed apps for the app picker. A cell is one TextView: the app's icon above its
 * name.
 */
public class LocalAppGridAdapter extends ArrayAdapter<PInfo> {

	private final int iconSize;

	public LocalAppGridAdapter(Context context, ArrayList<PInfo> list) {
		// Resource id 0 is passed because getView never inflates; it builds the TextView itself.
		super(context, 0, list);
		// This is 48dp in pixels. At density 2.0 it is 96, and the padding in getView becomes 96 /
		// 6 = 16 px.
		iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(getContext());
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setPadding(0, iconSize / 6, 0, iconSize / 6);
			view.setLines(2);
		}
		PInfo info = getItem(position);
		// setCompoundDrawables draws at the drawable's own bounds, so they are set here. This
		// changes the bounds of the icon object held in the PInfo.
		info.icon.setBounds(0, 0, iconSize, iconSize);
		view.setCompoundDrawables(null, info.icon, null, null);
		view.setText(info.appname);
		return view;
	}
}
