/*
 * Feeds a grid of package thumbnails. getView inflates or reuses a row holding one ImageView. It
 * builds the image URL from the content host prefix plus the item's thumbnail path, and Picasso
 * loads it asynchronously. Each row it hands out is kept in mRecycleSet, so recycle() can later
 * pass all of them to RecycleUtils.recursiveRecycle.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.privilin.diy_icon.R;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.PackageList;

public class GridImagePackageAdapter extends BaseAdapter {


	private Fragment mFragment;

	private Context mContext;

	private ArrayList<PackageList> mList;
	private final String mode;

	/**
	 * Static, so every constructor call replaces the inflater used by all instances of this class.
	 */
	private static LayoutInflater mInflater;
	private boolean isLastPage = false;
	/**
	 * Rows handed out by getView; being a HashSet, it holds a reused row once however often that
	 * row is rebound.
	 */
	private Set<View> mRecycleSet = new HashSet<View>(); 

	public GridImagePackageAdapter(Fragment f,Context c, ArrayList<PackageList> adapterList,String mode) {
		mFragment = f;
		mContext = c;
		this.mList = adapterList;
		this.isLastPage = false;
		this.mode = mode;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	public boolean isLastPage() {
		return isLastPage;
	}

	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	public void recycle(){
		for (View v : mRecycleSet) {
			RecycleUtils.recursiveRecycle(v);
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the PackageList element stored there.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi;

		ViewHolder holder;

		vi = convertView;
		// A new row gets a ViewHolder stored as its tag, so later reuse of that row skips the
		// findViewById lookup.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.gridpackageitem, null);

			holder = new ViewHolder();

			holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.image.setVisibility(View.VISIBLE);
		
			try {
				
				if (mList != null && mList.size() > 0) {
					String imgPath = "http://contents.example" + mList.get(position).getThumbnailpath();//lay anh thumbnail
					
					// The URL goes on the image view's own tag, while the row view's tag keeps
					// holding the ViewHolder.
					holder.image.setTag(imgPath);
					Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.image);
					if (mList.size() - 1 == position && isLastPage == false) {

					}
					mRecycleSet.add(vi);

				}


			} catch (Exception e) {
				// The row is still returned after a failure, bound only as far as the steps above
				// got.
				e.printStackTrace();
			}



		return vi;
	}

	public static class ViewHolder {

		public ImageView image;
	}

}
