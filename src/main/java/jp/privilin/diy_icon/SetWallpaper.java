/*
 * Shows a style set's official icons in a grid, links each icon's category code to an installed
 * launcher app, and downloads a wallpaper and sends it to a crop screen. setView reads the "link"
 * and "allList" arguments, builds the category map through loadSystemIcons, and wires the grid and
 * the button. Tapping a cell stores its position and opens an app-picker dialog, whose positive
 * callback rebinds that category and saves the mapping again. The button downloads the image on a
 * new thread. callBack then runs on the UI thread to write the bitmap to external storage, start
 * the crop activity and empty the back stack.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.privilin.adapter.GridImageForSetIconsAdapter;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.DialogForFragmentAppList;
import jp.privilin.utils.DialogListener;
import jp.privilin.utils.HttpClient;
import jp.privilin.valueset.IconStyleSet;
import jp.privilin.valueset.OfficialIcon;
import jp.privilin.valueset.PInfo;
import jp.privilin.valueset.PInfoForSaving;

/**
 * Sets the Wallpaper.
 */
public class SetWallpaper extends BaseFragment implements DialogListener {
	
	private GridView gridview; // Grid View
	private Button setButton;
	private IconStyleSet allList;
	private String saveImagePath;
	private String link;
	private Context mContext;
	private ProgressBar mProgressBar;
	/**
	 * Keyed by the last dot-separated part of each launcher app's package name. The same map is
	 * handed to the adapter, so changes here show in the grid after notifyDataSetChanged.
	 */
	private Map<String, PInfo> appCategoryMap = new HashMap<String, PInfo>(); 
	/**
	 * The subset that DeviceInfo.saveToGson persists; its values carry the official icon image
	 * rather than the app's drawable.
	 */
	private Map<String, PInfoForSaving> appCategoryMapForSaving = new HashMap<String, PInfoForSaving>();
	/**
	 * Written on grid click and read in doPositiveClick, because the picker dialog does not pass
	 * back which cell opened it.
	 */
	private int selectIconPosition;
	/**
	 * Request code of the crop intent; it is sent through the activity, so the result reaches the
	 * activity rather than this fragment.
	 */
	public static final int ID_SET_BG_GALLERY = 1;
	/**
	 * Written by the download thread and read on the UI thread after callBack is posted.
	 */
	private Bitmap bgbitmap;
	private GridImageForSetIconsAdapter adapter;
	private ProgressDialog mDialog;
	private SharedPreferences preferences;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// inflate the view only when there is a container
		View v = null;
		
		// With no container the method returns null, and neither the action bar nor the grid is
		// set up.
		if (container != null ) {
			 
			    setHasOptionsMenu(true);
			    final ActionBar actionBar =  getActivity().getActionBar();
			    actionBar.setDisplayHomeAsUpEnabled(true);
			    actionBar.setDisplayShowHomeEnabled(false);
			    actionBar.setDisplayShowTitleEnabled(true);
			    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1a443d3d")));
			
			    v = inflater.inflate(R.layout.set_wallpaper, null);
			// An exception in setView is only printed, so the view is returned with whatever
			// wiring was done before the failure.
			try {
				setView(v,inflater);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return v;
	}

	
	/**
	 * Needs arguments holding "link" and "allList". allList and mProgressBar must be set before
	 * loadSystemIcons, which reads the first and hides the second.
	 */
	private void setView(View v, LayoutInflater inflater) {

		// get the args from the bundle
		link = getArguments().getString("link");
		allList = (IconStyleSet) getArguments().getSerializable("allList");
		mProgressBar = (ProgressBar) v.findViewById(R.id.mProgressBar);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
		mProgressBar.setIndeterminateDrawable(
				new FoldingCirclesDrawable.Builder(mContext).colors(
						getResources().getIntArray(R.array.rainbow))
						.build());
		
		// Must run before the adapter is built, because the adapter is handed appCategoryMap.
		loadSystemIcons();
		
		gridview = (GridView) v.findViewById(R.id.gridViewList);
		adapter = new GridImageForSetIconsAdapter(this, mContext, allList, appCategoryMap);
		gridview.setAdapter(adapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	selectIconPosition = position;
		    	showLocalApps();
		    }
		});
		
		setButton = (Button) v.findViewById(R.id.setButton);
		setButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
					// The network download runs off the UI thread; downloadWallpaper posts
					// callBack back when it is done.
					Thread thread = new Thread() {
						@Override
						public void run() {
							downloadWallpaper(link);
						}
					};
					thread.start();
				} catch (Exception e) {
					System.out.println("error " +e);
				}
			}
		});
	}

	/**
	 * Runs synchronously on the UI thread: it queries every launcher activity and fills
	 * appCategoryMap. When two apps share a key, the later one in the query result overwrites the
	 * earlier.
	 */
	private void loadSystemIcons() {
		PInfo newInfo;
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list;
		PackageManager pm = mContext.getPackageManager();
		list = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo item : list) {

			newInfo = new PInfo();
			newInfo.appname = item.loadLabel(pm).toString();
			newInfo.pname = item.activityInfo.packageName;
			newInfo.classname = item.activityInfo.name;
			newInfo.icon = item.activityInfo.loadIcon(mContext.getPackageManager());

			// For example "com.android.chrome" gives "chrome", which is then filed as "browser". A
			// name with no dot is used whole, since lastIndexOf returns -1 and substring(0) is the
			// full string.
			String s = newInfo.pname.substring(newInfo.pname.lastIndexOf('.') + 1);
			if (s.equals("chrome")) s = "browser";
			appCategoryMap.put(s, newInfo);
		}

		// Only official icons whose category code matches a key get a saved entry. The map is
		// saved once after the loop, empty too, so it replaces the previous set's map.
		for (OfficialIcon icon : allList.getOfficialIcons()) {
			if (appCategoryMap.containsKey(icon.getCategory().getCode())) {
				PInfo appInfo = appCategoryMap.get(icon.getCategory().getCode());
				PInfoForSaving info = new PInfoForSaving();
				info.appname = appInfo.appname;
				info.pname = appInfo.pname;
				info.classname = appInfo.classname;
				// The saved icon is the official set's original image, not the installed app's own
				// icon.
				info.icon = icon.getImage().getOriginal();
					appCategoryMapForSaving.put(icon.getCategory().getCode(), info);
			}
		}
		DeviceInfo.saveToGson(mContext, appCategoryMapForSaving);
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
	}

	private void showLocalApps() {
		try {
			DialogForFragmentAppList fr = DialogForFragmentAppList.newInstance();
			fr.setDialogListener(this);
			fr.show(getActivity().getFragmentManager(), "dialog");
		} catch (Exception e) {
			System.out.println("error " +e);
		}
	}

	/**
	 * Posted by downloadWallpaper with runOnUiThread, so setTheWallpaper always touches views on
	 * the UI thread.
	 */
	private Runnable callBack = new Runnable() {
		@Override
		public void run() {
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			setTheWallpaper();
		}
	};

	/**
	 * Runs on a background thread. If the user has left the screen when the download ends, there is
	 * no activity to post back to, and the result is dropped.
	 */
	public void downloadWallpaper(String photoUrl) {
		// Code to download the image
		bgbitmap = HttpClient.getImage(photoUrl);
		// getActivity returns null once the fragment is detached.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(callBack);
		}
	}

	/**
	 * Always writes to the fixed name wallpaper1.png, so each run overwrites the previous file.
	 */
	private void setTheWallpaper() {
		// Code to launch the crop intent
		// no picture when the download failed, no path when it could not be written
		saveImagePath = bgbitmap == null ? null : storeImage(bgbitmap, "wallpaper1.png");
		if (saveImagePath == null) {
			Toast.makeText(getActivity(), R.string.wallpaper_error, Toast.LENGTH_LONG).show();
			return;
		}
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Aspect ratio and output size both equal the screen size in pixels; a 1080 by 1920 screen
		// asks for a 1080:1920 crop, output at 1080 by 1920.
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		System.out.println("--------------DisplayMetrics.getWidth() =  "+ width);
		System.out.println("--------------DisplayMetrics.getHeight() =  "+ height);

		File file = new File(saveImagePath);
		Uri mFinalImageUri = Uri.fromFile(file);

		try {
			// When no installed activity handles this action, startActivityForResult throws
			// ActivityNotFoundException, which the catch below only logs.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(mFinalImageUri, "image/*");
			// Create desired size dynamically
			cropIntent.putExtra("crop", true);
			cropIntent.putExtra("aspectX", width);
			cropIntent.putExtra("aspectY", height);
			cropIntent.putExtra("outputX", width);
			cropIntent.putExtra("outputY", height);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("noFaceDetection", true);
			cropIntent.putExtra("scaleUpIfNeeded", true);
			// With return-data false the cropped image is written to the EXTRA_OUTPUT file instead
			// of being returned inside the result intent.
			cropIntent.putExtra("setWallpaper", false);
			cropIntent.putExtra("return-data", false);
			Uri output = newImageFile();
			if (output == null) {
				return; // no storage to crop into: createFile has said so
			}
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,output);
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
			getActivity().startActivityForResult(cropIntent, ID_SET_BG_GALLERY);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			int backstackcount = fm.getBackStackEntryCount();
			// Queues one pop for each current entry, which leaves the fragment manager at its
			// root.
			while (backstackcount-- > 0)
	            fm.popBackStack();
			
		} catch (ActivityNotFoundException e) {
			System.out.println("--------------Crop ActivityNotFoundException ");
		}
	}

	/**
	 * Returns null when writing failed.
	 */
	private String storeImage(Bitmap imageData, String filename) {
		// get path to external storage (SD card)
		String iconsStoragePath = Environment.getExternalStorageDirectory() + "/IconStyle/myImages/";
		// The result of mkdirs is not checked; if the folder cannot be made, opening the stream
		// throws FileNotFoundException and the method returns null.
		File sdIconStorageDir = new File(iconsStoragePath);

		// create storage directories, if they don't exist
		sdIconStorageDir.mkdirs();
		String path = null;

		try {
			path = iconsStoragePath + filename;
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				// Closed in finally, so the stream is released even when compress or flush throws.
				bos.close();
			}

		} catch (FileNotFoundException e) {
			System.out.println("--------------Error saving image file: =  "+path);
			e.printStackTrace();
			path = null;
		} catch (IOException e) {
			System.out.println("--------------Error saving image file: =  "+path);
			e.printStackTrace();
			path = null;
		}
		System.out.println("-------------- saving image file: =  " + path);
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop result is only logged here.
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("----------------SET Wallpaper onActivityResult = OK " + data.getDataString());
		}
	}
	
	/** Null without mounted storage. */
	public Uri newImageFile() {
        File file = createFile("ic_set_wallpaper.png");
        return file == null ? null : Uri.fromFile(file);
    }
	
	private File createFile(String name) {
        File file = null;
        if (isSDCARDMounted()) {
        	// Uses the app's own external files folder. An existing file is deleted first so that
        	// the crop screen gets a new, empty file.
        	file = new File(getActivity().getExternalFilesDir(null), name);

        	try {
        		if (file.exists()) {
        			file.delete();
        		}
        		file.createNewFile();
        	} catch (IOException e) {
        		Toast.makeText(getActivity(), "error_cannot_create_temp_file on SD card", Toast.LENGTH_LONG).show();
        	}
        } else {
        	Toast.makeText(getActivity(), "error_no_sd_card_present", Toast.LENGTH_LONG).show();
        }
        return file;
    }
	
	 private boolean isSDCARDMounted() {
	        // Only the fully mounted state counts; read-only media gives a different state and
	        // returns false.
	        return Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED);
    }

	@Override
	public void doPositiveClick() {
	}

	@Override
	public void doPositiveClick(PInfo info) {
		
		// Rebinds the category of the tapped icon to the app chosen in the dialog. The saved entry
		// for that category is then rebuilt and the whole map is persisted again.
		appCategoryMap.put(allList.getOfficialIcons().get(selectIconPosition).getCategory().getCode(), info);
		
		PInfo appInfo = appCategoryMap.get(allList.getOfficialIcons().get(selectIconPosition).getCategory().getCode());
		PInfoForSaving infoForSaving = new PInfoForSaving();
		infoForSaving.appname = appInfo.appname;
		infoForSaving.pname = appInfo.pname;
		infoForSaving.classname = appInfo.classname;
		infoForSaving.icon = allList.getOfficialIcons().get(selectIconPosition).getImage().getOriginal();
		appCategoryMapForSaving.put(allList.getOfficialIcons().get(selectIconPosition).getCategory().getCode(), infoForSaving);
		DeviceInfo.saveToGson(mContext, appCategoryMapForSaving);
		
		// Redraws the grid, which reads the shared appCategoryMap.
		adapter.notifyDataSetChanged();
							   
	}
	
	@Override
	public void doNegativeClick() {

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: // Respond to the action bar's Up/Home button
				FragmentManager fm = getActivity().getSupportFragmentManager();
	            int backstackcount = fm.getBackStackEntryCount();
	            // Up empties the whole back stack rather than popping a single screen.
	            while (backstackcount-- > 0)
	                fm.popBackStack();
	            break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (isResumed()) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
		try{
			if (bgbitmap != null) { // null when no wallpaper was downloaded
				bgbitmap.recycle();
			}
			// Inside the try, so that a failure here, such as adapter being null when setView
			// never ran, still lets super.onDestroy run.
			adapter.recycle();
			Crouton.cancelAllCroutons();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
