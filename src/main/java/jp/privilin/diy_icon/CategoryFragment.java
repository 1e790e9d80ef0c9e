/*
 * Builds a menu of category tiles: creating the view sets up the action bar, inflates the layout
 * and wires a click listener on each tile. The wallpaper tile and every named category tile
 * replace the R.id.sample_content_fragment container with a new fragment and add the change to the
 * back stack, so Back returns here; the photo album tile opens an image picker through the parent
 * fragment. An intro panel stays visible until its button is tapped, and that choice is kept in
 * default shared preferences. Any exception while wiring tiles is caught and shown as an alert at
 * the top instead of ending view creation.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.devspark.appmsg.AppMsg;

import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.NetworkChecker;

public class CategoryFragment extends BaseFragment {
	/**
	 * Request code sent with the picker intent; onActivityResult here does not compare against it.
	 */
	private static final int SELECT_PHOTO_FROM_PHOTO_ALBUM = 100;
	/**
	 * Application context, so it stays valid beyond the activity this fragment is attached to.
	 */
	private Context mContext;
	SharedPreferences preferences;

	/**
	 * Runs before onCreateView, which relies on mContext and preferences being set here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		NetworkChecker.checkNetWork(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null container means there is no place to attach the view, so no layout is inflated.
		if (container == null) {
			return null;
		}

		setHasOptionsMenu(true);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffc953")));

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.categoryfragment, container, false);

		// An exception from setView, for example a layout view missing or of another type, still
		// returns the partly wired layout along with the alert.
		try {
			setView(relativeLayout);
		} catch (Exception e) {
			e.printStackTrace();
			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
					AppMsg.STYLE_ALERT);
			appMsg.setLayoutGravity(Gravity.TOP);
			appMsg.show();
		}

		return relativeLayout;
	}

	/**
	 * Sets up the intro panel first, then looks up each tile by id and attaches its click action.
	 */
	private void setView(RelativeLayout relativeLayout) {
		checkWallIntro(relativeLayout);

		LinearLayout linearLayoutCategory_wallpaper =  (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_wallpaper);
		linearLayoutCategory_wallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openWallpaper();
			}
		});

		LinearLayout linearLayoutCategory_photoalbum = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_photoalbum);
		linearLayoutCategory_photoalbum
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openAlbum();
					}
				});

		LinearLayout linearLayoutCategory_samsung = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_samsung);
		// The tile is visible only for one market channel value; the listener is still set, but a
		// GONE view receives no taps. If marketChannel returns null, equals throws and the catch
		// in onCreateView shows the error alert.
		if (DeviceInfo.marketChannel(mContext).equals("samsung")) {	
			linearLayoutCategory_samsung.setVisibility(View.VISIBLE);
		} else {
			linearLayoutCategory_samsung.setVisibility(View.GONE);
		}
		linearLayoutCategory_samsung
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openCategoryList("category_samsung");
					}
				});
		// From here each tile differs only in the key string it puts into the bundle for
		// CategoryListFragment.
		LinearLayout linearLayoutCategory_calculator = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_calculator);
		linearLayoutCategory_calculator
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_calculator");
					}
				});

		LinearLayout linearLayoutCategory_calendar = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_calendar);
		linearLayoutCategory_calendar
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_calendar");
					}
				});

		LinearLayout linearLayoutCategory_camera = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_camera);
		linearLayoutCategory_camera
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_camera");
					}
				});

		LinearLayout linearLayoutCategory_compass = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_compass);
		linearLayoutCategory_compass
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_compass");
					}
				});

		LinearLayout linearLayoutCategory_cook = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_cook);
		linearLayoutCategory_cook
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_cook");
					}
				});

		LinearLayout linearLayoutCategory_face = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_face);
		linearLayoutCategory_face
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_face");
					}
				});

		LinearLayout linearLayoutCategory_facebook = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_facebook);
		linearLayoutCategory_facebook
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_facebook");
					}
				});

		LinearLayout linearLayoutCategory_google = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_google);
		linearLayoutCategory_google
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_google");
					}
				});

		LinearLayout linearLayoutCategory_insta = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_insta);
		linearLayoutCategory_insta
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_insta");
					}
				});

		LinearLayout linearLayoutCategory_line = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_line);
		linearLayoutCategory_line
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_line");
					}
				});

		LinearLayout linearLayoutCategory_mail = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_mail);
		linearLayoutCategory_mail
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_mail");
					}
				});

		LinearLayout linearLayoutCategory_map = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_map);
		linearLayoutCategory_map
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_map");
					}
				});

		LinearLayout linearLayoutCategory_memo = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_memo);
		linearLayoutCategory_memo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_memo");
					}
				});

		LinearLayout linearLayoutCategory_message = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_message);
		linearLayoutCategory_message
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_message");
					}
				});

		LinearLayout linearLayoutCategory_music = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_music);
		linearLayoutCategory_music
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_music");
					}
				});

		LinearLayout linearLayoutCategory_phone = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_phone);
		linearLayoutCategory_phone
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_phone");
					}
				});

		LinearLayout linearLayoutCategory_pinterest = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_pinterest);
		linearLayoutCategory_pinterest
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_pinterest");
					}
				});

		LinearLayout linearLayoutCategory_safari = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_safari);
		linearLayoutCategory_safari
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_safari");
					}
				});

		LinearLayout linearLayoutCategory_search = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_search);
		linearLayoutCategory_search
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_search");
					}
				});

		LinearLayout linearLayoutCategory_skype = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_skype);
		linearLayoutCategory_skype
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_skype");
					}
				});

		LinearLayout linearLayoutCategory_trafic = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_trafic);
		linearLayoutCategory_trafic
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_trafic");
					}
				});

		LinearLayout linearLayoutCategory_tw = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_tw);
		linearLayoutCategory_tw
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_tw");
					}
				});

		LinearLayout linearLayoutCategory_weather = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_weather);
		linearLayoutCategory_weather
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_weather");
					}
				});

		// Last tile; adding one needs a matching view id in the categoryfragment layout plus its
		// own key string.
		LinearLayout linearLayoutCategory_youtube = (LinearLayout) relativeLayout
				.findViewById(R.id.linearLayoutCategory_youtube);
		linearLayoutCategory_youtube
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCategoryList("category_youtube");
					}
				});
	}

	/**
	 * Shows the intro panel unless the stored value is exactly "YES"; a missing entry reads as the
	 * empty default, so the panel is shown.
	 */
	private void checkWallIntro(RelativeLayout relativeLayout){
		final RelativeLayout wall_intro = (RelativeLayout) relativeLayout
				.findViewById(R.id.wall_intro);
		// Fetched again here, giving the button's listener below the same preferences instance it
		// writes to.
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(preferences.getString("button_wallpaper_read", "").equals("YES")){
			wall_intro.setVisibility(View.GONE);
		}else{
			Button buttonRead =(Button) relativeLayout
					.findViewById(R.id.button_wallpaper_read);
			// The listener is attached only while the panel is shown; tapping hides it at once and
			// stores "YES" so later views skip it.
			buttonRead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					wall_intro.setVisibility(View.GONE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("button_wallpaper_read", "YES");
					// commit writes synchronously and returns a success flag, which is ignored
					// here.
					editor.commit();					
				}
			});
		}
	}
	
	/**
	 * Replaces this fragment in the content container with the wallpaper list and adds the change
	 * to the back stack.
	 */
	private void openWallpaper() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();

		WallpaperListFragment fragment = new WallpaperListFragment();
		t.replace(R.id.sample_content_fragment, fragment);
		t.addToBackStack(null);
		t.commit();
	}

	private void openAlbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		getParentFragment().startActivityForResult(
				Intent.createChooser(intent, "Select Picture"),
				SELECT_PHOTO_FROM_PHOTO_ALBUM);
	}

	/**
	 * Passes the category key under "category" in the arguments bundle, then swaps the new
	 * fragment into the same container as openWallpaper with a back stack entry.
	 */
	private void openCategoryList(String category) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();

		CategoryListFragment fragment = new CategoryListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		fragment.setArguments(bundle);
		t.replace(R.id.sample_content_fragment, fragment);
		t.addToBackStack(null);
		t.commit();
	}

	/**
	 * Any request with RESULT_OK is logged without checking the request code, and data is assumed
	 * non-null when the result is OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			System.out.println("----------------onActivityResult = OK "
					+ data.getDataString());

		}
	}

	/**
	 * Removes itself from its fragment manager only if it is still resumed, then requests a
	 * garbage collection before the normal destroy.
	 */
	@Override
	public void onDestroy() {
		if (this.isResumed())
			getFragmentManager().beginTransaction().remove(this).commit();
		System.gc();
		super.onDestroy();
	}
}
