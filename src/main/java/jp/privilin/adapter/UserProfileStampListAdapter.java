/*
 * Shows a list of user profiles as rows of four thumbnail images, each row a reused layout whose
 * four image views are cached in a ViewHolder. getView maps row pos to list indices pos*4 through
 * pos*4+3, loads each thumbnail with Picasso from a fixed URL prefix plus the profile's thumbnail
 * path, and makes a tap open that profile through the owning fragment. When the last row is drawn
 * and the flags set by setIsLoading and setLastPage allow it, getView asks the fragment for the
 * next page; addNewData appends to the same list. Every row view returned is remembered so recycle
 * can release them together.
 */
package jp.privilin.adapter;

import android.content.Context;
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
import jp.privilin.diy_icon.UserProfilesFragment;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class UserProfileStampListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, so addNewData and the caller both change the data
	 * this adapter reads.
	 */
	private ArrayList<UserProfile> mList;
	private UserProfilesFragment mFragment;
	/**
	 * Static, so it is shared by all instances and each constructor call overwrites it.
	 */
	private static LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Every row view getView has returned; being a set, a reused convertView handed back again is
	 * stored once.
	 */
	private Set<View> mRecycleSet = new HashSet<View>();
	/**
	 * While true, drawing the last row does not request another page.
	 */
	private boolean isLoading ;
	int loadCount = 0;
	/**
	 * Once true, reaching the last row never triggers loadNextPage again.
	 */
	private boolean isLastPage = false;
	public UserProfileStampListAdapter(UserProfilesFragment stampFragment, Context context,
			ArrayList<UserProfile> adapterList) {
		mFragment = stampFragment;
		mContext = context;
		mList = adapterList;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setLastPage(boolean b){
		isLastPage = b;
	}
	public void setIsLoading(boolean b){
		isLoading = b;
	}
	
	/**
	 * Appends after existing entries, so indices of thumbnails already shown, and hence their
	 * rows, stay the same.
	 */
	public void addNewData(ArrayList<UserProfile> adapterList){
		mList.addAll(adapterList);
	}
	
	/**
	 * Passes each remembered row view to RecycleUtils.recursiveRecycle; the set keeps its entries
	 * afterwards.
	 */
	public void recycle(){
		for(View v : mRecycleSet){
			RecycleUtils.recursiveRecycle(v);
		}
	}
	
	/**
	 * Example: 9 profiles give (9+3)/4 = 3 rows, the third holding only index 8; an empty list
	 * gives 0 rows.
	 */
	@Override
	public int getCount() {
		// 4 items per row; a partially filled last row still counts
		return (mList.size() + 3) / 4;
	}

	/**
	 * Returns the row position itself as a boxed Integer, not a profile.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;
		// 一度も作成されたことがない
		// メモリ上にまだ展開されていない場合
		if (null == vi) {

			// XMLファイルのレイアウトをView型に変換
			vi = mInflater.inflate(R.layout.list_item, null);
			// Caches the four image views once per inflated row so a reused row skips the
			// findViewById lookups.
			holder = new ViewHolder();

			holder.imageView1 = (ImageView) vi.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView) vi.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView) vi.findViewById(R.id.imageView3);
			holder.imageView4 = (ImageView) vi.findViewById(R.id.imageView4);

			// レイアウトにtagを設定して再利用できる状態にしておく
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// All four slots are hidden first because a reused row may still show images and listeners
		// from another row; only slots backed by a profile are made visible below.
		holder.imageView1.setVisibility(View.GONE);
		holder.imageView2.setVisibility(View.GONE);
		holder.imageView3.setVisibility(View.GONE);
		holder.imageView4.setVisibility(View.GONE);

		// Highest valid index; it is -1 for an empty list, so no slot condition below can pass.
		int lastPosition = mList.size() - 1;
		// Slot k of row pos holds index pos*4+k; with 9 profiles, row 2 fills only this first slot
		// with index 8 and leaves the other three hidden.
		if (lastPosition >= (pos * 4)) {
			final UserProfile profile = mList.get(pos * 4);
			String imgPath = "http://media.example" + profile.getThumbnailpath();
			holder.imageView1.setTag(imgPath);
			// Picasso replaces any earlier load into the same ImageView, so a reused row does not
			// end up with a stale thumbnail from its previous position.
			Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.imageView1);
			holder.imageView1.setVisibility(View.VISIBLE);
			// profile is final and captured per bind, so a tap opens the profile bound most
			// recently; rebinding replaces this listener.
			holder.imageView1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFragment.showHomeFragmentDetails(profile);
				}
			});
		}
		if (lastPosition >= (pos * 4 + 1)) {
			final UserProfile profile = mList.get((pos * 4) + 1);
			String imgPath = "http://media.example" + profile.getThumbnailpath();
			holder.imageView2.setTag(imgPath);
			Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.imageView2);
			holder.imageView2.setVisibility(View.VISIBLE);

			holder.imageView2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFragment.showHomeFragmentDetails(profile);
				}
			});
		}
		if (lastPosition >= (pos * 4 + 2)) {
			final UserProfile profile = mList.get((pos * 4) + 2);
			String imgPath = "http://media.example" + profile.getThumbnailpath();
			holder.imageView3.setTag(imgPath);
			Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.imageView3);
			holder.imageView3.setVisibility(View.VISIBLE);
			holder.imageView3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFragment.showHomeFragmentDetails(profile);
				}
			});
		}
		if (lastPosition >= (pos * 4 + 3)) {
			final UserProfile profile = mList.get((pos * 4) + 3);
			String imgPath = "http://media.example" + profile.getThumbnailpath();
			holder.imageView4.setTag(imgPath);
			Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.imageView4);
			holder.imageView4.setVisibility(View.VISIBLE);
			holder.imageView4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFragment.showHomeFragmentDetails(profile);
				}
			});
		}
		// getCount()-1 == pos marks the last row; with 9 profiles that is row 2. getView may run
		// for that row several times, and only isLoading stops repeated calls.
		if (!isLoading && !isLastPage) {
			// 最後の行を表示したら次のページを読み込む
			if (getCount() - 1 == pos) {
				System.out.println("----------------loadNextPage-------------------------- ");
				
				mFragment.loadNextPage();
			}
		}
		// Recorded on every call, whether the view was just inflated or reused.
		mRecycleSet.add(vi);
		return vi;
	}

	/**
	 * Holds the four image views of one row, stored as the row view's tag.
	 */
	public static class ViewHolder {

		public ImageView imageView1;

		public ImageView imageView2;

		public ImageView imageView3;

		public ImageView imageView4;

	}

}
