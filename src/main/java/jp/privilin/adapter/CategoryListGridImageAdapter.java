/*
 * Grid adapter that shows each UserProfile's thumbnail, fetched with Picasso, under the same title
 * string for every cell. When the last row is bound and the last-page flag is false, it asks its
 * fragment, cast to CategoryListFragment, to load the next page. Every bound cell view goes into a
 * set so recycle() can release them together.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.privilin.diy_icon.CategoryListFragment;
import jp.privilin.diy_icon.R;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class CategoryListGridImageAdapter extends BaseAdapter {

	/**
	 * Static, so each constructor call replaces the inflater shared by all instances of this
	 * adapter.
	 */
	private static LayoutInflater mInflater;

	private ArrayList<UserProfile> mList;
	private Fragment mFragment;
	private Context mContext;

	// for freshness of pagination
	private boolean isLastPage = false;
	private final String title;
	/**
	 * Holds every cell view that was bound with data; reused views collapse into one entry, and
	 * recycle() walks them all.
	 */
	private Set<View> mRecycleSet = new HashSet<View>();
	private final String mode;



	public CategoryListGridImageAdapter(Fragment f,Context context, ArrayList<UserProfile> adapterList,String mode,String title) {
		mFragment = f;
		mContext = context;
		mList = adapterList;
		isLastPage =false;
		this.mode = mode;

		 this.title = title;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public boolean isLastPage() {
		return isLastPage;
	}
	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}
	public void recycle() {
		for(View view:mRecycleSet){
			 RecycleUtils.recursiveRecycle(view);
		}
	}

	public static class ViewHolder {
 	      public TextView name;
          public TextView category;
 	      public ImageView image;
 	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the boxed position, not the UserProfile at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		// Only a new cell is inflated and searched for its children; a reused view already carries
		// its ViewHolder in the tag.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.griditem, null);
			holder = new ViewHolder();
			 holder.name = (TextView) vi.findViewById(R.id.name);
             holder.category = (TextView) vi.findViewById(R.id.category);
			 holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
        holder.name.setVisibility(View.VISIBLE);
        // The category label is never shown in this grid, so a reused cell is always reset to
        // GONE.
        holder.category.setVisibility(View.GONE);

		holder.image.setVisibility(View.VISIBLE);

		try{
			// When the list is empty, getCount already returns 0; any exception below, including a
			// failed fragment cast, is caught so the cell is still returned.
			if (mList != null && mList.size() > 0) {
				// The thumbnail path is appended to a fixed image host prefix; the pagination
				// check below fires on the last row, e.g. position 19 of a 20-item list.
				String imgPath = "http://img.example" +mList.get(position).getThumbnailpath();
                holder.name.setText(title);
				holder.image.setTag(imgPath);
				Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.image);


				// if you get last position, you can refresh
				if(mList.size()-1 ==position &&!isLastPage){
					((CategoryListFragment) mFragment).loadNextPage();
				}
				mRecycleSet.add(vi);
			}

		}catch(Exception e){
			// The exception is only printed, and the possibly half-bound view is still returned.
			e.printStackTrace();
		}

		return vi;
	}
}
