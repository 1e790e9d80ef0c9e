/*
 * Binds an array of CategoryData to grid cells inflated from layoutId. A recycled cell is reused
 * when the grid offers one, and its image and text are refilled for the position on every call.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.privilin.diy_icon.R;
import jp.privilin.utils.CategoryData;

/**
 * Category grid of the drawing screen: each cell of layoutId shows the category's image and
 * label. getItem returns the CategoryData.
 */
public class CategoryGridViewAdapter extends ArrayAdapter<CategoryData> {

	private final int layoutId;

	public CategoryGridViewAdapter(Context context, int layoutId, CategoryData[] list) {
		super(context, layoutId, list);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating against parent without attaching gives the cell the grid's layout params,
			// while the grid adds the view itself.
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		// Both child views are set on every call, so a recycled cell never keeps an earlier
		// category's picture or label. The layout must contain categoryImage and categoryString.
		CategoryData data = getItem(position);
		((ImageView) view.findViewById(R.id.categoryImage)).setImageResource(data.categoryImageId);
		((TextView) view.findViewById(R.id.categoryString)).setText(data.categoryStringId);
		return view;
	}
}
