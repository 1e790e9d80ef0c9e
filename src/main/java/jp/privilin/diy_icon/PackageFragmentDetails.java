/*
 * Shows one icon style set whose fields arrive as string arguments from the grid. Paths become
 * full addresses by prefixing the content host; four thumbnails load into image buttons that each
 * open ImagePreview with the matching full-size image, and title and description fill two text
 * views. A worker thread fetches the set's JSON by id into allList. The two download buttons pass
 * that set and the first wallpaper's address to SetWallpaper, and do nothing until it has loaded.
 * Home clears the whole back stack.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.squareup.picasso.Picasso;

import java.io.DataInputStream;
import java.net.URI;

import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.ImagePreview;
import jp.privilin.valueset.IconStyleSet;
import jp.privilin.valueset.IconStyleSetGen;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PackageFragmentDetails extends BaseFragment {

	private Context mContext;
	SharedPreferences preferences;
	// written by the loading thread, read by the buttons on the UI thread
	private volatile IconStyleSet allList;
	/**
	 * These are set from the arguments in setView; every one but id, title and description holds a
	 * full address made from the content host and the passed path.
	 */
	private String theId;
	private String theTitle;
	private String theDescription;
	private String thePath;
	private String theThumbnailpath;
	private String theIcon_path;
	private String theIcon_thumbnailpath;
	private String theDevice_preview_path;
	private String theDevice_preview_thumbnailpath;
	private String theWall_path0;
	private String theWall_thumbnailpath0;
	private String loadUrl;
	private Button buttonDownload;
	private Button buttonDownloadBottom;

	private ImageButton imageButton1;
	private ImageButton imageButton5;
	private ImageButton imageButton6;
	private ImageButton imageButton7;
	private ProgressBar mProgressBar;
	private TextView textView;
	private TextView textView5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is made and no load starts; the view is inflated with no
		// parent.
		View v = null;
		if (container != null) {
			setHasOptionsMenu(true);

			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);

			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#1a443d3d")));

			v = inflater.inflate(R.layout.headerforpackage, null);

			// Failures while wiring the views are only printed, leaving the fragment with a partly
			// set up view.
			try {
				setView(v, inflater);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return v;
	}

	private void setView(View v, LayoutInflater inflater) {

		mProgressBar = (ProgressBar) v.findViewById(R.id.mProgressBar);
		// The bar starts hidden; its indeterminate animation uses the colors of the rainbow array
		// resource.
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.INVISIBLE);

		mProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(
				mContext).colors(
				getResources().getIntArray(R.array.rainbow)).build());

		theId = getArguments().getString("id");
		theTitle = getArguments().getString("title");
		theDescription = getArguments().getString("description");
		// A passed path of "/a/b.png" gives the host followed by "/a/b.png"; a missing argument
		// gives the host followed by "null".
		thePath = "http://contents.icon-style.example"
				+ getArguments().getString("path");
		theThumbnailpath = "http://contents.icon-style.example"
				+ getArguments().getString("thumbnailpath");
		theIcon_path = "http://contents.icon-style.example"
				+ getArguments().getString("icon_path");
		theIcon_thumbnailpath = "http://contents.icon-style.example"
				+ getArguments().getString("icon_thumbnailpath");
		theDevice_preview_path = "http://contents.icon-style.example"
				+ getArguments().getString("device_preview_path");
		theDevice_preview_thumbnailpath = "http://contents.icon-style.example"
				+ getArguments().getString("device_preview_thumbnailpath");
		theWall_path0 = "http://contents.icon-style.example"
				+ getArguments().getString("official_wall_path_0");
		theWall_thumbnailpath0 = "http://contents.icon-style.example"
				+ getArguments().getString("official_wall_thumbnailpath_0");

		// The set is fetched off the UI thread. loadUrl is built in this thread before loadIcons
		// reads it, so an id of "42" requests the address ending in "42.json".
		new Thread(new Runnable() {
			public void run() {
				try {
					loadUrl = "http://www.icon-style.example/api/icon_style_sets/"
							+ theId + ".json";
					loadIcons();
				} catch (Exception e) {
					System.out.println("JSON Pasing Excpetion = " + e);
				}
			}
		}).start();
		
		buttonDownload = (Button) v.findViewById(R.id.buttonDownload);
		buttonDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allList == null) {
					return; // the set has not loaded (yet): there is nothing to set
				}

				// The details are replaced in the same container and added to the back stack, so
				// Back returns to this screen.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();

				SetWallpaper fragment = new SetWallpaper();

				Bundle bundle = new Bundle();
				bundle.putString("link", theWall_path0);
				// The whole loaded set travels as a Serializable with the first wallpaper's
				// address; the null check above keeps this button inert until loadIcons has stored
				// the set.
				bundle.putSerializable("allList", allList);
				fragment.setArguments(bundle);

				t.replace(R.id.sample_content_fragment, fragment);
				t.addToBackStack(null);
				t.commit();
			}
		});
		
		buttonDownloadBottom = (Button) v
				.findViewById(R.id.buttonDownloadBottom);
		// This does the same as the top download button, with the same wait for the loaded set.
		buttonDownloadBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (allList == null) {
					return; // the set has not loaded (yet): there is nothing to set
				}

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();

				SetWallpaper fragment = new SetWallpaper();

				Bundle bundle = new Bundle();
				bundle.putString("link", theWall_path0);
				bundle.putSerializable("allList", allList);
				fragment.setArguments(bundle);

				t.replace(R.id.sample_content_fragment, fragment);
				t.addToBackStack(null);
				t.commit();
			}
		});

		imageButton1 = (ImageButton) v.findViewById(R.id.imageButton1);
		imageButton5 = (ImageButton) v.findViewById(R.id.imageButton5);
		imageButton6 = (ImageButton) v.findViewById(R.id.imageButton6);
		imageButton7 = (ImageButton) v.findViewById(R.id.imageButton7);

		textView = (TextView) v.findViewById(R.id.categoryString);
		textView.setText(theDescription);

		textView5 = (TextView) v.findViewById(R.id.textView5);
		textView5.setText(theTitle);

		// Picasso loads each thumbnail off the UI thread and scales it to fit its button without
		// cropping.
		Picasso.with(mContext).load(theThumbnailpath).fit().centerInside()
				.into(imageButton1);

		Picasso.with(mContext).load(theWall_thumbnailpath0).fit()
				.centerInside().into(imageButton5);

		Picasso.with(mContext).load(theIcon_thumbnailpath).fit().centerInside()
				.into(imageButton6);

		Picasso.with(mContext).load(theDevice_preview_thumbnailpath).fit()
				.centerInside().into(imageButton7);

		imageButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each image button opens the full-size image, not the thumbnail it shows.
				Intent myIntent = new Intent(getActivity(), ImagePreview.class);
				myIntent.putExtra("path", thePath);
				getActivity().startActivity(myIntent);
			}
		});

		imageButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), ImagePreview.class);
				myIntent.putExtra("path", theWall_path0);
				getActivity().startActivity(myIntent);
			}
		});

		imageButton6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), ImagePreview.class);
				myIntent.putExtra("path", theIcon_path);
				getActivity().startActivity(myIntent);
			}
		});

		imageButton7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), ImagePreview.class);
				myIntent.putExtra("path", theDevice_preview_path);
				getActivity().startActivity(myIntent);
			}
		});
	}

	private void loadIcons() {
		// Runs on the worker thread started in setView. Only a 200 response is parsed into
		// allList; any other status or an exception leaves it null, and the connection manager is
		// shut down in every case.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet();
			request.setURI(new URI(loadUrl));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				allList = IconStyleSetGen.get(new DataInputStream(response
						.getEntity().getContent()));
			}
		} catch (Exception e) {
			System.out.println("JSON Pasing Excpetion = " + e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		// getActivity() is null once the fragment is detached, and then no message is posted.
		if (allList == null) {
			// as the set list does, the user is told that it could not be loaded
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AppMsg appMsg = AppMsg.makeText(activity, R.string.error, AppMsg.STYLE_ALERT);
						appMsg.setLayoutGravity(Gravity.TOP);
						appMsg.show();
					}
				});
			}
			return;
		}
		// Logs the number of official icons in the loaded set.
		System.out.println("--------------JSON Count  = "
				+ allList.getOfficialIcons().size());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// popBackStack is queued rather than run at once, so the count is read once and that
			// many pops are requested; with two entries, two pops return to the first screen.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			int entryCount = fm.getBackStackEntryCount();
			while (entryCount-- > 0) {
				fm.popBackStack();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// A resumed fragment removes itself with a transaction before its destruction continues.
		if (isResumed()) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
		System.gc();
		super.onDestroy();
	}
}
