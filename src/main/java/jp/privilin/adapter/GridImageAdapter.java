/*
 * Grid adapter that binds UserProfiles to cells showing a thumbnail, a user name and a localized
 * category label. The name falls back to a localized unknown label in light grey for missing or
 * placeholder users. The category is found by matching the profile's tag1 against a fixed list of
 * icon path fragments, and the label is hidden when none match. On the last row, unless the
 * last-page flag is set, the mode string picks which fragment type to cast to before calling
 * loadNextPage. Bound views are collected so recycle() can release them together.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.graphics.Color;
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

import jp.privilin.diy_icon.HomeFragment;
import jp.privilin.diy_icon.R;
import jp.privilin.diy_icon.RecommendFragment;
import jp.privilin.diy_icon.SearchResultFragment;
import jp.privilin.diy_icon.SecondFragment;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class GridImageAdapter extends BaseAdapter {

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
	/**
	 * Every cell view bound with data, kept once each so recycle() can release them together.
	 */
	private Set<View> mRecycleSet = new HashSet<View>();
	/**
	 * Must equal one of four fragment class names checked in getView, or no next page is ever
	 * requested.
	 */
	private final String mode;

	public GridImageAdapter(Fragment f,Context context, ArrayList<UserProfile> adapterList,String mode) {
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
 	      public TextView name;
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
		// Inflate and look up children only for a new cell; reused views carry their ViewHolder in
		// the tag.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.griditem, null);
			holder = new ViewHolder();
			 holder.category = (TextView) vi.findViewById(R.id.category);
             holder.name = (TextView) vi.findViewById(R.id.name);
			 holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
        // Visibility is reset here because a reused cell may have had its category hidden by the
        // fallback branch below.
        holder.category.setVisibility(View.VISIBLE);

		holder.image.setVisibility(View.VISIBLE);

		try{
			if (mList != null && mList.size() > 0) {
				String imgPath = "http://img.example" +mList.get(position).getThumbnailpath();
				// String.valueOf turns a null name or tag1 into the text null, so the equals and
				// contains checks below never see a null string.
				String name = String.valueOf(mList.get(position).getName());
				String category= String.valueOf(mList.get(position).getTag1());
				
				// A missing name, or one containing the unknowuser_ placeholder, shows the
				// localized unknown label in light grey.
				if(name.equals("null")){
					name = mContext.getResources().getString(R.string.unknown);
					holder.name.setText(name);
					holder.name.setTextColor(Color.parseColor("#c4c4c4"));
				}
				else if (name.contains("unknowuser_")) {
					name = mContext.getResources().getString(R.string.unknown);
					holder.name.setText(name);
					holder.name.setTextColor(Color.parseColor("#c4c4c4"));
				}
				else{
					// Every branch sets the text colour, because a reused cell would otherwise
					// keep the grey of an unknown user.
					holder.name.setText(name);	
					holder.name.setTextColor(Color.parseColor("#484848"));
				}
				// tag1 is matched by substring in this fixed order and the first match wins; for
				// example, a tag1 of x/camera/icon shows the camera label.
				if(category.contains("calculator/icon")){
					category = mContext.getResources().getString(R.string.category_calculator);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("calendar/icon")){
					category = mContext.getResources().getString(R.string.category_calendar);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("camera/icon")){
					category = mContext.getResources().getString(R.string.category_camera);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("compass/icon")){
					category = mContext.getResources().getString(R.string.category_compass);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("cook/icon")){
					category = mContext.getResources().getString(R.string.category_cook);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("face/icon")){
					category = mContext.getResources().getString(R.string.category_face);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("facebook/icon")){
					category = mContext.getResources().getString(R.string.category_facebook);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("google/icon")){
					category = mContext.getResources().getString(R.string.category_google);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("instagram/icon")){
					category = mContext.getResources().getString(R.string.category_insta);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("line/icon")){
					category = mContext.getResources().getString(R.string.category_line);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("mail/icon")){
					category = mContext.getResources().getString(R.string.category_mail);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("map/icon")){
					category = mContext.getResources().getString(R.string.category_map);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("memo/icon")){
					category = mContext.getResources().getString(R.string.category_memo);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("messsage/icon")){
					category = mContext.getResources().getString(R.string.category_message);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("music/icon")){
					category = mContext.getResources().getString(R.string.category_music);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("phone/icon")){
					category = mContext.getResources().getString(R.string.category_phone);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("pinterest/icon")){
					category = mContext.getResources().getString(R.string.category_pinterest);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("browser/icon")){
					category = mContext.getResources().getString(R.string.category_safari);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("search/icon")){
					category = mContext.getResources().getString(R.string.category_search);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("skype/icon")){
					category = mContext.getResources().getString(R.string.category_skype);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("traffic/icon")){
					category = mContext.getResources().getString(R.string.category_traffic);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("twitter/icon")){
					category = mContext.getResources().getString(R.string.category_tw);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("weather/icon")){
					category = mContext.getResources().getString(R.string.category_weather);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else if(category.contains("youtube/icon")){
					category = mContext.getResources().getString(R.string.category_youtube);
					holder.category.setText(category);
					holder.category.setVisibility(View.VISIBLE);
				}
				else{
					// No fragment matched, including a null tag1 that became the text null, so the
					// label is hidden instead of showing the previous row's category.
					holder.category.setVisibility(View.GONE);
				}
				// The image carries its URL as a tag before Picasso loads it asynchronously.
				holder.image.setTag(imgPath);
				Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.image);

				// if you get last position, you can refresh
				if(mList.size()-1 ==position &&!isLastPage){
					 // The four mode checks are separate ifs, but the names differ, so at most one
					 // loadNextPage call is made; a wrong cast is caught below.
					 if(mode.equals("HomeFragment")){
						 
						 ((HomeFragment) mFragment).loadNextPage();
					}
					 if(mode.equals("SecondFragment")){
						 
						 ((SecondFragment) mFragment).loadNextPage();
					}
					 if(mode.equals("SearchResultFragment")){
						 
						 ((SearchResultFragment) mFragment).loadNextPage();
					}
					 if(mode.equals("RecommendFragment")){
						 
						 ((RecommendFragment) mFragment).loadNextPage();
					}
				}  
				// Only cells that reached this point with data are recorded for recycle().
				mRecycleSet.add(vi);
			}

		}catch(Exception e){
			// The exception is only printed, and the partly bound view is still returned.
			e.printStackTrace();
		}

		return vi;
	}
}
