/*
 * Grid adapter for a follow list: each cell shows a UserProfile's name, a rounded avatar and a
 * national flag, all images fetched with Picasso. Binding the last row while the last-page flag is
 * false calls loadNextPage on the owning FollowListFragment. Bound views are collected so
 * recycle() can release them in one pass.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.privilin.diy_icon.FollowListFragment;
import jp.privilin.diy_icon.R;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class FollowListAdapter extends BaseAdapter {

	/**
	 * Static, so each constructor call replaces the inflater shared by all instances of this
	 * adapter.
	 */
	private static LayoutInflater mInflater;

	private ArrayList<UserProfile> mList;
	private FollowListFragment mFragment;
	private Context mContext;

	// for freshness of pagination
	private boolean isLastPage = false;
	/**
	 * Every cell view bound with data; as a set, reused views appear once, and recycle() walks
	 * them all.
	 */
	private Set<View> mRecycleSet = new HashSet<View>();
	private final String mode;

	public FollowListAdapter(FollowListFragment f,Context context, ArrayList<UserProfile> adapterList,String mode) {
		mFragment = f;
		mContext = context;
		mList = adapterList;
		isLastPage =false;
		this.mode = mode;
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
 	      public ImageView imageFlag;
          public TextView category;
 	      public ImageView image;
 	}
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the boxed position rather than the UserProfile.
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
		// New cells are inflated and their children looked up once; reused views bring their
		// ViewHolder in the tag.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.griditemforfollow, null);
			holder = new ViewHolder();
            holder.category = (TextView) vi.findViewById(R.id.category);
			 holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.imageFlag= (ImageView) vi.findViewById(R.id.imageViewFlag);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
        // All three views are made visible on every bind, so a reused cell never keeps an earlier
        // visibility.
        holder.category.setVisibility(View.VISIBLE);

		holder.image.setVisibility(View.VISIBLE);
        holder.imageFlag.setVisibility(View.VISIBLE);

		try{
			if (mList != null && mList.size() > 0) {
				// Avatar and flag URLs are both built by appending the profile's paths to the same
				// image host prefix.
				String imgPath = "http://img.example" +mList.get(position).getImage_m();
                String national_flag_s = "http://img.example" +mList.get(position).getNational_flag_s();
				// String.valueOf turns a missing name into "null"
				String name = String.valueOf(mList.get(position).getName());
				// This check also catches a user whose name is the text null.
				if(name.equals("null")){
					name = "Unknown user";
				}
				holder.category.setText(name);

				holder.image.setTag(imgPath);
                // The flag image is loaded as delivered, without fit or transformation.
                Picasso.with(mFragment.getActivity()).load(national_flag_s).into(holder.imageFlag);
                // A new transformation is built on each bind: a 2dp white border and a 90dp corner
                // radius, with oval turned off.
                Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(2.0f)
                    .cornerRadiusDp(90)
                    .oval(false)
                    .build();
                // fit() resizes the avatar to the ImageView's measured bounds before the rounded
                // transformation is applied.
                Picasso.with(mFragment.getActivity()).load(imgPath).fit().transform(transformation).into(holder.image);

				// if you get last position, you can refresh
				if(mList.size()-1 ==position &&!isLastPage){
					// The fragment field is typed as FollowListFragment, so no cast is needed
					// here, unlike the other grid adapters.
					mFragment.loadNextPage();
				}
				mRecycleSet.add(vi);
			}

		}catch(Exception e){
			// The exception is only printed, and the view is returned as far as it was bound.
			e.printStackTrace();
		}
		return vi;
	}
}
