/*
 * Hosts a ViewPager of six tab fragments with a sliding tab strip whose titles are icons only. It
 * also opens a details screen for a picked user photo returned in an activity result.
 * onViewCreated sets up the pager before the tab colours, because the colorizer is set on the tab
 * layout created in setUpPager. SlidingPagerAdapter maps each position to a new fragment and to an
 * icon title. readIcons serializes a list of the installed launcher apps to a file.
 */
package jp.privilin.diy_icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.privilin.common.view.SlidingTabLayout;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.BitmapUtils;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.valueset.PInfoForSaving;

public class SlidingTabsBasicFragment extends BaseFragment {
	
	static final String TAG = "SlidingTabsBasicFragment";
	
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Category mapping field of the same type that SetWallpaper persists.
	 */
	private Map<String, PInfoForSaving> appCategoryMap = new HashMap<String, PInfoForSaving>();
	private Context mContext;
	private View mRootView;
	private SharedPreferences preferences;

	/**
	 * Scales the screen width in pixels, not the density, e.g. 0.5 on a 1080 px wide screen
	 * gives 540.
	 */
	public static int screenWidthFraction(Activity ac, double fraction) {
		float screenWidth = ac.getResources().getDisplayMetrics().widthPixels;

		// The cast truncates: 0.33 of 1000 px gives 330, and 333.9 becomes 333.
		return ((int) (screenWidth * fraction));
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_sample, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRootView = view;
		setUpPager(view);
		setUpTabColor();
	}
	
	private void setUpPager(View view) {
	    // Get the ViewPager and set it's PagerAdapter so that it can display items
	    mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
	    // The child fragment manager is used because the pages are nested inside this fragment.
	    mViewPager.setAdapter(new SlidingPagerAdapter(getChildFragmentManager()));

	    // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
	    // it's PagerAdapter set.
	    mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
	    
	    mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);

	    mSlidingTabLayout.setViewPager(mViewPager);
	}
	
	/**
	 * After each app the file is reopened and rewritten with the whole list so far, so after the
	 * loop it holds every app that was added. An IOException is only printed, and the loop goes on
	 * to the next app.
	 */
	private void readIcons() {
		PInfoForSaving newInfo;
		ArrayList<PInfoForSaving> res = new ArrayList<PInfoForSaving>();
		ObjectOutputStream outputStream;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list;
		PackageManager pm = mContext.getPackageManager();
		list = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo item : list) {
			try{

				newInfo =  new PInfoForSaving();
				newInfo.appname = item.loadLabel(pm).toString();
				newInfo.pname =  item.activityInfo.packageName;
				newInfo.classname =  item.activityInfo.name;
				Drawable icon =   item.activityInfo.loadIcon(mContext.getPackageManager());
				newInfo.icon = BitmapUtils.localIconPath(mContext, icon, newInfo.appname);
				res.add(newInfo);
				outputStream = new ObjectOutputStream(new FileOutputStream(DeviceInfo.getFileDirectoryForLocalIcons()));
				outputStream.writeObject(res);


				outputStream.flush();
				outputStream.close();

			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	private void setUpTabColor() {
	    // Set a TabColorizer to customize the indicator and divider colors.
	    mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

	        @Override
	        public int getIndicatorColor(int position) {
	            // Every tab uses the same indicator colour, whatever its position.
	            return getResources().getColor(R.color.darkpurpleselect);
	        }

	        @Override
	        public int getDividerColor(int position) {
	            return getResources().getColor(R.color.purple);
	        }
	    });
	}


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK result must carry an intent, because its data string is read three
                // times below.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
				HomeFragmentDetails fr = new HomeFragmentDetails();

                // Show the details screen for the picked user photo
				Bundle b = new Bundle();
				b.putBoolean("user_photo", true);
				b.putString("thumbnails", intent.getDataString());
				// The same URI is used for the thumbnail, path and image_s keys, since a picked
				// photo has only one source.
				b.putString("path", intent.getDataString());
				b.putString("image_s", intent.getDataString());
				b.putString("tag1", "User photo");
				fr.setArguments(b);
				transaction.replace(R.id.sample_content_fragment, fr);
				// Added to the back stack, so Back returns from the details screen to the tabs.
				transaction.addToBackStack(null);
				transaction.commit();
			}
	}
	
	@Override
	public void onDestroy() {
		if (isResumed()) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}

		System.gc();
		super.onDestroy();
	}
	
	private class SlidingPagerAdapter extends FragmentStatePagerAdapter {

	    /**
	     * @param fm
	     *   fragment manager for managing fragments
	     */
	    public SlidingPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        // Must match the cases in getItem and the six entries of imageResId; a larger count
	        // would make getPageTitle index past the array.
	        return 6;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	 BaseFragment fragment;
				    	 
	    	 switch (position) {
	         case 0: fragment = new HomeFragment(); break;
	         case 1: fragment = new SecondFragment(); break;
	         case 2: fragment = new ThirdFragment(); break;
	         case 3: fragment = new FourthFragment(); break;
	         case 4: fragment = new PackageFragment(); break;
	         case 5: fragment = new CategoryFragment(); break;
	         // Unreachable while getCount returns 6.
	         default: fragment = new HomeFragment(); break;
	         
		         }
	    
	    	 return fragment;
	    }
	    
	    private int [] imageResId = {
	            R.drawable.topmenu_icon_new, R.drawable.topmenu_icon_random, R.drawable.topmenu_icon_topdl, R.drawable.topmenu_icon_ranking,
	            R.drawable.topmenu_icon_package, R.drawable.topmenu_icon_theme};
	    

	    /**
	     * Return the title of the item at <code>position</code>. This is important as what this
	     * method returns is what is displayed in the {@link SlidingTabLayout}.
	     * <p/>
	     * The title is the tab's icon, drawn as an image span.
	     */
	    @Override
	    public CharSequence getPageTitle(int position) {
    		Drawable image = getResources().getDrawable(imageResId[position]);
    		Activity ac = getActivity();
    		int iconWidth = DrawingActivity.DpToPx(ac, 60);
    		int iconHeight = DrawingActivity.DpToPx(ac, 25);
    		// ImageSpan draws the drawable at its bounds, so the bounds must be set before the
    		// span is built.
    		image.setBounds(0, 0, iconWidth, iconHeight);

    
	     // replace blank spaces with image icon
	     SpannableString sb = new SpannableString(" ");
	     ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
	     sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     return sb;
	    
	    }

	}
	
}
