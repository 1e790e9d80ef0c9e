/*
 * Shows a grid of icon style sets fetched as XML for the device locale, and opens a details
 * fragment for the tapped set. The first view build and every swipe-to-refresh each start a worker
 * thread that calls getOrders with a fresh load number. getOrders parses the feed, then on the UI
 * thread appends the parsed sets to allList, which the grid adapter shares, and runs callBack to
 * stop the spinner and redraw. allList, inLastPage and loads change only on the UI thread, so a
 * stale load is detected there by comparing numbers.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.devspark.appmsg.AppMsg;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.GridImagePackageAdapter;
import jp.privilin.parser.PackageListXMLParser;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.PackageList;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PackageFragment extends BaseFragment {

	private static final int SELECT_PHOTO_FROM_PHOTO_ALBUM = 100;
	private boolean inLastPage;
	private ArrayList<PackageList> allList = new ArrayList<PackageList>();
	private GridImagePackageAdapter adapter;
	private GridView gridview;
	private Context mContext;
	SharedPreferences preferences;
	private SwipeRefreshLayout refresh;
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		NetworkChecker.checkNetWork(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nowhere to attach the view, so none is built and no load
		// starts, since loading begins in setView.
		if (container == null) {
			return null;
		}

		setHasOptionsMenu(true);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#ffc953")));

		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.packagefragment, container, false);
		// A failure while wiring the views shows an alert at the top instead of ending the
		// fragment; the partly set up layout is still returned.
		try {
			setView(rl);
		} catch (Exception e) {
			e.printStackTrace();

			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
					AppMsg.STYLE_ALERT);
			appMsg.setLayoutGravity(Gravity.TOP);
			appMsg.show();
		}

		return rl;
	}

	private void setView(RelativeLayout rl) {

		refresh = (SwipeRefreshLayout) rl.findViewById(R.id.refresh);
		refresh.setColorScheme(R.color.darkblue, R.color.darkgreen,
				R.color.darkpurple, R.color.darkorange);

		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is emptied and the grid redrawn before the new load begins, so old sets
				// vanish at once and the new results are appended to an empty list.
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// A new number here makes any earlier load still running stale: if the first load
				// holds 1 and this refresh takes 2, the first load's result is dropped when it
				// finishes, because 1 no longer equals loads.
				final int load = ++loads;
				new Thread(new Runnable() {
					public void run() {
						try {
							String locale = DeviceInfo.getLocale();
							String url = "http://www.icon-style.example/api/icon_style_sets.xml?locale="
									+ locale;
							getOrders(url, load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				}).start();
			}
		});

		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		// The adapter gets allList itself, so appending to the list and then notifying the adapter
		// is how the grid shows new sets.
		adapter = new GridImagePackageAdapter(this, mContext, allList,
				"PackageFragment");
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();

				PackageFragmentDetails fragment = new PackageFragmentDetails();

				Bundle bundle = new Bundle();
				// Each field of the tapped set is copied as a string; "" + value turns a null
				// field into the text "null". The details fragment reads id, title, description
				// and the path keys, and none of the counts.
				bundle.putString("id", "" + allList.get(position).getId());
				bundle.putString("title",
						"" + allList.get(position).getTitle());
				bundle.putString("description",
						"" + allList.get(position).getDescription());
				bundle.putString("path", ""
						+ allList.get(position).getPath());
				bundle.putString("thumbnailpath", ""
						+ allList.get(position).getThumbnailpath());
				bundle.putString("icon_path", ""
						+ allList.get(position).getIcon_path());
				bundle.putString("icon_thumbnailpath", ""
						+ allList.get(position).getIcon_thumbnailpath());
				bundle.putString("device_preview_path", ""
						+ allList.get(position).getDevice_preview_path());
				bundle.putString(
						"device_preview_thumbnailpath",
						""
								+ allList.get(position)
										.getDevice_preview_thumbnailpath());
				bundle.putString("previews_count",
						""
								+ allList.get(position)
										.getPreviews_count());
				bundle.putString("downloads_count", ""
						+ allList.get(position).getDownloads_count());
				// The key "allList" holds the official icon count, and "official_walls_count"
				// holds the walls count.
				bundle.putString("allList", ""
						+ allList.get(position).getOfficial_icons_count());
				bundle.putString("official_walls_count",
						""
								+ allList.get(position).getWalls_count());
				bundle.putString(
						"official_wall_path_0",
						""
								+ allList.get(position).getWall_path0());
				bundle.putString(
						"official_wall_thumbnailpath_0",
						""
								+ allList.get(position)
										.getWall_thumbnailpath0());

				fragment.setArguments(bundle);

				// Adding to the back stack lets Back return to this grid; the fragment instance
				// and its allList survive while its view is rebuilt.
				t.replace(R.id.sample_content_fragment, fragment);
				t.addToBackStack(null);
				t.commit();
			}
		});

		// Loading only when the list is empty means a view rebuilt on return from the details
		// keeps the sets already fetched instead of loading them again.
		if (allList.size() == 0) {
			final int load = ++loads;
			new Thread(new Runnable() {
				public void run() {
					try {
						String locale = DeviceInfo.getLocale();
						String url = "http://www.icon-style.example/api/icon_style_sets.xml?locale="
								+ locale;
						getOrders(url, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on a worker thread, so the network and parsing stay off the UI thread; every change to
	 * views or shared fields is posted back with runOnUiThread. parsed stays null if any step
	 * fails, including connection and parse errors.
	 */
	private void getOrders(String url, final int load) {
		PackageListXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are never fetched.
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			System.out.println("----------url= " + url);

			URL sourceUrl = new URL(url);
			PackageListXMLParser parser = new PackageListXMLParser();
			xr.setContentHandler(parser);
			InputStream in = sourceUrl.openStream();
			try {
				// The stream is closed whether or not parsing throws.
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			// The sets themselves are read below from the static
			// PackageListXMLParser.sitesAllList; parsed only marks that this parse finished.
			parsed = parser;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// the list and its last page change on the UI thread, in the same turn as the callback's
		// notify; a load that a refresh overtook changes nothing
		final PackageListXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (load != loads) {
					return;
				}
				// On failure parser is null, so the list and the last page flag stay unchanged and
				// only callBack runs, which alerts if the list is still empty.
				if (parser != null) {
					if (PackageListXMLParser.sitesAllList != null
							&& PackageListXMLParser.sitesAllList.size() > 0) {
						allList.addAll(PackageListXMLParser.sitesAllList);
						// Fewer than 20 sets in one response marks the last page: 12 sets give
						// true, 20 give false. An empty or missing list also counts as the last
						// page.
						if (PackageListXMLParser.sitesAllList.size() < 20) {
							inLastPage = true;
						} else {
							inLastPage = false;
						}
					} else {
						inLastPage = true;
					}
					adapter.setLastPage(inLastPage);
				}
				callBack.run();
			}
		});
	}

	/**
	 * Runs on the UI thread after each load that was not overtaken: it always stops the spinner,
	 * alerts when the list is still empty, and refreshes the grid.
	 */
	private Runnable callBack = new Runnable() {

		@Override
		public void run() {
			refresh.setRefreshing(false);
			if (allList != null && allList.size() > 0) {
				// Inside the check the grid is notified only when more pages may follow; the
				// notify after the branch runs in every case.
				if (!inLastPage) {
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
						AppMsg.STYLE_ALERT);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any successful result is logged, and the result is
		// not used otherwise.
		if (resultCode == Activity.RESULT_OK) {
			System.out.println("----------------onActivityResult = OK "
					+ data.getDataString());
		}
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
