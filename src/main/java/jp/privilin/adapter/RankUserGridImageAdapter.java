/*
 * Binds a ranking grid of users for FourthFragment. Each row shows a rank, an arrow with the rank
 * change, a country and flag, a name, the user's medium image and up to eight stamp thumbnails.
 * getView reuses rows through a ViewHolder tag, hides every stamp view, then shows and loads one
 * view per stamp the user has. Picasso fetches each image from the content host prefix plus the
 * profile's path. All binding sits in one try block, and bound rows gather in mRecycleSet for
 * recycle().
 */
package jp.privilin.adapter;

import android.content.Context;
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

import jp.privilin.diy_icon.FourthFragment;
import jp.privilin.diy_icon.R;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.UserProfile;

public class RankUserGridImageAdapter extends BaseAdapter {


	private FourthFragment mFragment;

	private Context mContext;

	private ArrayList<UserProfile> mList;

	/**
	 * Static, so each new adapter replaces the inflater shared by all instances of this class.
	 */
	private static LayoutInflater mInflater;
	/**
	 * Rows returned by getView, each held once however often it is reused.
	 */
	private Set<View> mRecycleSet = new HashSet<View>(); 

	public RankUserGridImageAdapter(FourthFragment f,Context c, ArrayList<UserProfile> adapterList) {
		mFragment = f;
		mContext = c;
		this.mList = adapterList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Passes every collected row to RecycleUtils.recursiveRecycle; the set itself is kept as is.
	 */
	public void recycle(){
		for (View v : mRecycleSet) {
			RecycleUtils.recursiveRecycle(v);
		}
	}
	
	@Override
	public int getCount() {
		// One row for each ranked user.
		return mList.size();
	}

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
			vi = mInflater.inflate(R.layout.rankusergriditem, null);
			holder = new ViewHolder();
			holder.textViewRank = (TextView) vi.findViewById(R.id.textViewRank);
			holder.textViewCountry = (TextView) vi.findViewById(R.id.textViewCountry);
			holder.imageViewArrow = (ImageView) vi.findViewById(R.id.imageViewArrow);
			holder.imageViewFlag = (ImageView) vi.findViewById(R.id.imageViewFlag);
			holder.textViewUpDown= (TextView) vi.findViewById(R.id.textViewUpDown);
			holder.category = (TextView) vi.findViewById(R.id.category);
			holder.image = (ImageView) vi.findViewById(R.id.image);

			// Eight stamp slots, matched in order to the switch cases 0 to 7 below.
			holder.button1 = (ImageView) vi.findViewById(R.id.button1);
			holder.button2 = (ImageView) vi.findViewById(R.id.button2);
			holder.button3 = (ImageView) vi.findViewById(R.id.button3);
			holder.button4 = (ImageView) vi.findViewById(R.id.button4);
			holder.button5 = (ImageView) vi.findViewById(R.id.button5);
			holder.button6 = (ImageView) vi.findViewById(R.id.button6);
			holder.button7 = (ImageView) vi.findViewById(R.id.button7);
			holder.button8 = (ImageView) vi.findViewById(R.id.button8);


			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}


		// Hidden first so a reused row shows none of the previous user's stamps; the loop reveals
		// only this user's.
		holder.button1.setVisibility(View.GONE);
		holder.button2.setVisibility(View.GONE);
		holder.button3.setVisibility(View.GONE);
		holder.button4.setVisibility(View.GONE);
		holder.button5.setVisibility(View.GONE);
		holder.button6.setVisibility(View.GONE);
		holder.button7.setVisibility(View.GONE);
		holder.button8.setVisibility(View.GONE);

		// An exception anywhere in this block is printed, and the row is returned bound only as
		// far as it got, so parts may still show the previous row's data.
		try{
		// getStamp_count() images show: a count of 2 fills stamps 1 and 2. Only indices 0 to 7
		// have cases, so at most eight show.
		int stampCount =mList.get(position).getStamp_count();

		//	Get stamps
		for(int index = 0; index < stampCount ; index++) {
			switch(index) {
			case 0: 
				// Stamp index i takes its path from getStamp_thumbnailpath numbered i+1, joined to
				// the content host prefix, and loads into button i+1.
				String stampPath1 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath1();//lay anh sticker thumbnail

				//get each stamp thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath1).into(holder.button1);
				holder.button1.setVisibility(View.VISIBLE);
				break;
			case 1: 
				String stampPath2 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath2();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath2).into(holder.button2);

				holder.button2.setVisibility(View.VISIBLE);
				break;				
			case 2: 
				String stampPath3 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath3();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath3).into(holder.button3);
				holder.button3.setVisibility(View.VISIBLE);
				break;	

			case 3: 
				String stampPath4 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath4();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath4).into(holder.button4);
				holder.button4.setVisibility(View.VISIBLE);
				break;	

			case 4: 
				String stampPath5 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath5();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath5).into(holder.button5);
				holder.button5.setVisibility(View.VISIBLE);
				break;
			case 5: 
				String stampPath6 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath6();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath6).into(holder.button6);
				holder.button6.setVisibility(View.VISIBLE);
				break;	
			case 6: 
				String stampPath7 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath7();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath7).into(holder.button7);
				holder.button7.setVisibility(View.VISIBLE);
				break;
			case 7: 
				String stampPath8 = "http://contents.example" + mList.get(position).getStamp_thumbnailpath8();//lay anh sticker thumbnail
				Picasso.with(mFragment.getActivity()).load(stampPath8).into(holder.button8);
				holder.button8.setVisibility(View.VISIBLE);
				break;					

			};
		}



		// The main image comes from getImage_m, where the stamp ranking grid uses the thumbnail
		// path.
		String imgPath = "http://contents.example" + mList.get(position).getImage_m();//lay anh thumbnail
		String national_flag_s = "http://contents.example" + mList.get(position).getNational_flag_s();//lay anh national_flag_s
		String name = String.valueOf(mList.get(position).getName());
		int ranking_status = mList.get(position).getRanking_status();
		// A null name turned to text by String.valueOf reads "null" and is shown as Unknown user.
		if (name.equals("null")) {
			name="Unknown user";
		}
		// Status 0 hides the change text and shows keeparrow. Status -4 shows "-4" with downarrow.
		// Status 1 shows "+1" with uparrow.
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

		// A ranking of 12 reads "No 12".
		holder.textViewRank.setText("No "+mList.get(position).getRanking());
		holder.textViewCountry.setText(""+mList.get(position).getCountry()+"");
		holder.category.setText(name);

		// Loads run asynchronously; into() on a reused view replaces that view's earlier request,
		// so an older user's image is not delivered here.
		Picasso.with(mFragment.getActivity()).load(national_flag_s).into(holder.imageViewFlag);
		Picasso.with(mFragment.getActivity()).load(imgPath).into(holder.image);
		// Reached only when binding did not throw, so a failed row is not added to the set.
		mRecycleSet.add(vi);
		
		}catch(Exception e){
			e.printStackTrace();
		}


		return vi;
	}

	/**
	 * button1 to button8 are ImageViews for stamp indices 0 to 7.
	 */
	public static class ViewHolder {
		public ImageView imageViewArrow;
		public ImageView imageViewFlag;
		public ImageView image;
		public TextView textViewRank;
		public TextView textViewUpDown;
		public TextView textViewCountry;
		public TextView category;
		public ImageView button1;
		public ImageView button2;
		public ImageView button3;
		public ImageView button4;
		public ImageView button5;
		public ImageView button6;
		public ImageView button7;
		public ImageView button8;
	}

}
