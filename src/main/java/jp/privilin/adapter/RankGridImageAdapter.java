/*
 * Binds a ranking grid of UserProfile rows for ThirdFragment. Each row shows a rank, an arrow with
 * the rank change, a country, a flag, a thumbnail, a name and up to nine tag buttons. getView
 * inflates a row once and keeps its views in a ViewHolder, then on every call resets the tag
 * buttons and rebinds everything from mList at that position. Taps on a tag button send that tag
 * to mFragment.btnTagOnClick, and taps on the thumbnail send the position to
 * mFragment.showUserDetails. Bound rows collect in mRecycleSet for recycle().
 */
package jp.privilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.privilin.diy_icon.R;
import jp.privilin.diy_icon.ThirdFragment;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class RankGridImageAdapter extends BaseAdapter {


	private ThirdFragment mFragment;

	private Context mContext;

	private ArrayList<UserProfile> mList;

	/**
	 * Static, so each new adapter replaces the inflater used by every instance of this class.
	 */
	private static LayoutInflater mInflater;
	/**
	 * Only stored and returned through the accessors; getView does not read it.
	 */
	private boolean isLastPage = false;
	/**
	 * Every row getView has returned; a reused row is held once, since the set ignores duplicates.
	 */
	private Set<View> mRecycleSet = new HashSet<View>(); 

	public RankGridImageAdapter(ThirdFragment f,Context c, ArrayList<UserProfile> adapterList) {
		mFragment = f;
		mContext = c;
		this.mList = adapterList;
		this.isLastPage = false;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isLastPage() {
		return isLastPage;
	}

	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	/**
	 * Passes each collected row to RecycleUtils.recursiveRecycle and leaves the set unchanged
	 * afterwards.
	 */
	public void recycle(){
		for (View v : mRecycleSet) {
			RecycleUtils.recursiveRecycle(v);
		}
	}
	
	@Override
	public int getCount() {
		// One row for each ranked stamp, on the last page too.
		return mList.size();
	}

	/**
	 * Returns the position itself rather than the UserProfile at that position.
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
		if (convertView == null) {
			// Runs only for a fresh row; the holder built below becomes the row's tag, so a reused
			// convertView skips all these lookups.
			vi = mInflater.inflate(R.layout.rankgriditem, null);
			holder = new ViewHolder();
			holder.textViewRank = (TextView) vi.findViewById(R.id.textViewRank);
			holder.textViewCountry = (TextView) vi.findViewById(R.id.textViewCountry);
			holder.imageViewArrow = (ImageView) vi.findViewById(R.id.imageViewArrow);
			holder.imageViewFlag = (ImageView) vi.findViewById(R.id.imageViewFlag);
			holder.textViewUpDown= (TextView) vi.findViewById(R.id.textViewUpDown);
			holder.category = (TextView) vi.findViewById(R.id.category);
			holder.image = (ImageView) vi.findViewById(R.id.image);

			holder.button1 = (Button) vi.findViewById(R.id.button1);
			holder.button2 = (Button) vi.findViewById(R.id.button2);
			holder.button3 = (Button) vi.findViewById(R.id.button3);
			holder.button4 = (Button) vi.findViewById(R.id.button4);
			holder.button5 = (Button) vi.findViewById(R.id.button5);
			holder.button6 = (Button) vi.findViewById(R.id.button6);
			holder.button7 = (Button) vi.findViewById(R.id.button7);
			holder.button8 = (Button) vi.findViewById(R.id.button8);
			holder.button9 = (Button) vi.findViewById(R.id.button9);


			vi.setTag(holder);

		
		
		
		
		
		} else {
			holder = (ViewHolder) vi.getTag();
		}


		// All nine buttons start hidden because a reused row may still show the previous user's
		// tags; the loop below turns on only those this user has.
		holder.button1.setVisibility(View.GONE);
		holder.button2.setVisibility(View.GONE);
		holder.button3.setVisibility(View.GONE);
		holder.button4.setVisibility(View.GONE);
		holder.button5.setVisibility(View.GONE);
		holder.button6.setVisibility(View.GONE);
		holder.button7.setVisibility(View.GONE);
		holder.button8.setVisibility(View.GONE);
		holder.button9.setVisibility(View.GONE);

		// A tag count of 3 gives 2, so indices 0 to 2 show buttons 1 to 3. A count of 0 gives -1,
		// and the loop does not run. Indices above 8 match no case, so at most nine buttons show.
		int lastTagIndex =mList.get(position).getTag_count()-1;

		//	Get Tags
		for(int index = 0; index <= lastTagIndex ; index++) {
			switch(index) {
			case 0: 
				String tagName = String.valueOf(mList.get(position).getTag1());
				holder.button1.setText(tagName);
				holder.button1.setVisibility(View.VISIBLE);
				//set event button 
				holder.button1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag1()));
					}});
				break;
			case 1: 
				String tagName2 = String.valueOf(mList.get(position).getTag2());
				holder.button2.setText(tagName2);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag2()));
					}});
				break;
			case 2: 
				String tagName3 = String.valueOf(mList.get(position).getTag3());
				holder.button3.setText(tagName3);
				holder.button3.setVisibility(View.VISIBLE);
				holder.button3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag3()));
					}});
				break;		
			case 3: 
				String tagName4 = String.valueOf(mList.get(position).getTag4());
				holder.button4.setText(tagName4);
				holder.button4.setVisibility(View.VISIBLE);
				holder.button4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag4()));
					}});
				break;	
			case 4: 
				String tagName5 = String.valueOf(mList.get(position).getTag5());
				holder.button5.setText(tagName5);
				holder.button5.setVisibility(View.VISIBLE);
				holder.button5.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag5()));
					}});
				break;	
			case 5: 
				String tagName6 = String.valueOf(mList.get(position).getTag6());
				holder.button6.setText(tagName6);
				holder.button6.setVisibility(View.VISIBLE);
				holder.button6.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag6()));
					}});
				break;	
			case 6: 
				String tagName7 = String.valueOf(mList.get(position).getTag7());
				holder.button7.setText(tagName7);
				holder.button7.setVisibility(View.VISIBLE);
				holder.button7.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag7()));
					}});
				break;	
			case 7: 
				String tagName8 = String.valueOf(mList.get(position).getTag8());
				holder.button8.setText(tagName8);
				holder.button8.setVisibility(View.VISIBLE);
				holder.button8.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag8()));
					}});
				break;	
			case 8: 
				String tagName9 = String.valueOf(mList.get(position).getTag9());
				holder.button9.setText(tagName9);
				holder.button9.setVisibility(View.VISIBLE);
				holder.button9.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vi) {
						mFragment.btnTagOnClick(String.valueOf(mList.get(position).getTag9()));
					}});
				break;					
			};
		}

		// Any exception from showUserDetails is caught here and not passed on.
		holder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vi) {
				try{
					mFragment.showUserDetails(position);
				}catch(Exception e){	

				}
			}
		});
		//End - Get tags


		String imgPath = "http://contents.example" + mList.get(position).getThumbnailpath();//lay anh thumbnail
		String national_flag_s = "http://contents.example" + mList.get(position).getNational_flag_s();//lay anh national_flag_s
		// A name that reads as "null" after String.valueOf, as a null object does, is shown as
		// Unknown user.
		String name = String.valueOf(mList.get(position).getName());
		int ranking_status = mList.get(position).getRanking_status();
		if (name.equals("null")) {
			name="Unknown user";
		}
		// Status 0 hides the change text and shows keeparrow. Status -3 shows "-3" with downarrow,
		// keeping its own sign. Status 2 shows "+2" with uparrow.
		if(ranking_status==0){
			holder.textViewUpDown.setVisibility(View.GONE);
			holder.imageViewArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.keeparrow));
		}else if(ranking_status<0){
			holder.textViewUpDown.setVisibility(View.VISIBLE);
			holder.textViewUpDown.setText(""+ranking_status+"");
			holder.imageViewArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.downarrow));
		}else {
			holder.textViewUpDown.setVisibility(View.VISIBLE);
			holder.textViewUpDown.setText("+"+ranking_status);
			holder.imageViewArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uparrow));
		}

		// A ranking of 5 reads "No 5".
		holder.textViewRank.setText("No "+mList.get(position).getRanking());
		holder.textViewCountry.setText(""+mList.get(position).getCountry()+"");
		holder.category.setText(name);
		// Picasso loads both images asynchronously; calling into() on a reused view replaces any
		// earlier request for that view, so an older user's image is not delivered into this row.
		Picasso.with(mFragment.getActivity()).load(national_flag_s).into(holder.imageViewFlag);
		Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.image);
		// Re-adding a reused row leaves the set unchanged.
		mRecycleSet.add(vi);



		return vi;
	}

	/**
	 * button1 to button9 match tag indices 0 to 8 in order.
	 */
	public static class ViewHolder {
		public ImageView imageViewArrow;
		public ImageView imageViewFlag;
		public ImageView image;
		public TextView textViewRank;
		public TextView textViewUpDown;
		public TextView textViewCountry;
		public TextView category;
		public Button button1;
		public Button button2;
		public Button button3;
		public Button button4;
		public Button button5;
		public Button button6;
		public Button button7;
		public Button button8;
		public Button button9;
	}

}
