/*
 * Shows a grid of artworks returned by a keyword search, fetched one page at a time as XML from a
 * remote search endpoint. setView wires the pull-to-refresh, the grid and its click handler, then
 * starts the first fetch if the list is empty. Each fetch runs on a worker thread in
 * getOrdersForFollow, which parses the response and posts to the UI thread to append results, set
 * the last-page flag and call callBackForFollow to redraw. The loads counter marks each fresh
 * start, so a fetch begun before the latest refresh is dropped instead of mixing old results into
 * the new list. The adapter calls back into loadNextPage, which reuses the current count and
 * fetches the next page.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.GridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SearchResultFragment extends BaseFragment {
	private Context mContext;
	private TextView textViewResult;
	private SharedPreferences preferences;
	private GridView gridview;
	private SwipeRefreshLayout refresh;
	/**
	 * Shared by reference with the adapter, so items appended here appear once the adapter is
	 * notified; it is only changed on the UI thread.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	/**
	 * The 1-based page number put into the request URL; refresh sets it back to 1 and loadNextPage
	 * moves it forward.
	 */
	private int page = 1;
	/**
	 * Rebuilt before every fetch; worker threads read it when they run, not when they are created.
	 */
	private String loadUrl;
	private GridImageAdapter adapter;
	/**
	 * Set true when a response has fewer than 20 items, has none, or fails; the adapter is given
	 * the same value.
	 */
	boolean inLastPage = false;
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context outlives the activity, and worker threads use it to read the
		// locale.
		mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Now check the network connectivity
		NetworkChecker.checkNetWork(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}
		setHasOptionsMenu(true);
		// setting the action bar
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#83dbe8")));
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.searchresultfragment, container, false);
		// Any failure while wiring the views, for example missing arguments, leaves the layout
		// empty and shows an error banner instead of crashing.
		try {
			setView(rl);
		} catch (Exception e) {
			e.printStackTrace();
			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
					AppMsg.STYLE_CONFIRM);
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
				// The list is cleared on the UI thread before any worker starts, so the grid
				// empties immediately and the new first page starts from nothing.
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// Taking a new count here makes any fetch still in flight stale. Example: the
				// first load holds 1, a pull raises loads to 2, and the first load's results are
				// then ignored.
				final int load = ++loads;
				Thread thread1 = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Page resets to 1 so the rebuilt URL asks for the first page again.
							page = 1;
							Thread thread = new Thread(new Runnable() {
								public void run() {
									try {
										String currentUID = preferences
												.getString("uid", "");
										String searchquery = getArguments()
												.getString("searchquery");
										String locale = mContext
												.getResources()
												.getConfiguration().locale
												.getCountry();
										String finalQuery;
										try {
											// Encoding keeps spaces and symbols in the query from
											// breaking the URL; if it fails, the raw text is used
											// as is.
											finalQuery = URLEncoder.encode(
													searchquery, "utf-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
											finalQuery = getArguments()
													.getString("searchquery");
										}
										loadUrl = "http://www.stamp-api.example/api/artworks/search.xml?uid="
												+ currentUID
												+ "&counterpart_type=Stamp"
												+ "&words="
												+ finalQuery
												+ "&locale="
												+ locale
												+ "&page=" + page;
										getOrdersForFollow(loadUrl, load);
									} catch (Exception e) {
										System.out
												.println("XML Pasing Excpetion = "
														+ e);
									}
								}
							});
							thread.start();
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				});
				thread1.start();
            }
        });

		// These values are read once to show the query and build the first-page URL; page is still
		// 1 at this point unless an earlier pass moved it.
		String currentUID = preferences.getString("uid", "");
		String searchquery = getArguments().getString("searchquery");
		String locale = mContext.getResources().getConfiguration().locale
				.getCountry();
		textViewResult = (TextView) rl.findViewById(R.id.textViewResult);
		textViewResult.setText(getResources()
				.getString(R.string.search_result) + ": " + searchquery);
		String finalQuery;
		try {
			finalQuery = URLEncoder.encode(searchquery, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			finalQuery = getArguments().getString("searchquery");
		}
		loadUrl = "http://www.stamp-api.example/api/artworks/search.xml?uid=" + currentUID
				+ "&counterpart_type=Stamp" + "&words="
				+ finalQuery + "&locale=" + locale + "&page=" + page;

		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		// The tag string is passed to the adapter along with this fragment, so the adapter can
		// call back into loadNextPage.
		adapter = new GridImageAdapter(this, mContext, allList,
				"SearchResultFragment");
		adapter.setLastPage(inLastPage);
		gridview.setAdapter(adapter);
		// A tap opens the details screen on top of this one and, separately, sends a request that
		// increases the artwork's preview count.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				FragmentManager fm = getActivity().getSupportFragmentManager();
				final FragmentTransaction t = fm.beginTransaction();
				HomeFragmentDetails fragment = new HomeFragmentDetails();
				Bundle bundle = new Bundle();
				// The item's paths are relative, so each one gets the content host as a prefix
				// before it is handed to the details screen.
				bundle.putString("thumbnails", "http://contents.stamp-api.example"
						+ allList.get(position).getThumbnailpath());
				bundle.putString("path", "http://contents.stamp-api.example"
						+ allList.get(position).getPath());
				bundle.putString("image_s", "http://contents.stamp-api.example"
						+ allList.get(position).getImage_s());
				bundle.putString("uid", allList.get(position).getUid());
				bundle.putString("name", allList.get(position).getName());
				bundle.putString("tag1", allList.get(position).getTag1());
				bundle.putString("national_flag_s", "http://contents.stamp-api.example"
						+ allList.get(position).getNational_flag_s());
				bundle.putString("downloadcount", ""
						+ allList.get(position).getDownloadcount());
				fragment.setArguments(bundle);
				t.replace(R.id.sample_content_fragment, fragment);
				// Putting the transaction on the back stack lets Back return to these results.
				t.addToBackStack(null);
				t.commit();
				String sUrl = "http://www.stamp-api.example/api/artworks/"
						+ allList.get(position).getArtwork_id()
						+ "/increase_previews_count";
				Uri uri = Uri.parse(sUrl);
				Uri.Builder ub = uri.buildUpon();
				AsyncHttpRequestKickUrl task = new AsyncHttpRequestKickUrl(
						getActivity(), allList.get(position).getArtwork_id());
				task.execute(ub);
			}
		});
		// If the list still holds items, for example when the view is built again for the same
		// fragment, they are shown without a new fetch.
		if (allList.size() == 0) {
			final int load = ++loads;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						getOrdersForFollow(loadUrl, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			});
			thread.start();
		}

	}

	/**
	 * Called only from worker threads because it opens a network stream. After parsing, it reads
	 * the parser's own sitesAllList and appends those items to allList on the UI thread.
	 */
	private void getOrdersForFollow(String loadUrl, final int load) {
		// It stays null if the request or the parse throws, and the UI step reads null as a failed
		// load.
		FollowShowXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			System.out.println("URL---------" + loadUrl);
			URL sourceUrl = new URL(loadUrl);
			FollowShowXMLParser parser = new FollowShowXMLParser();
			xr.setContentHandler(parser);
			// The stream is closed in finally, so it is released even when parsing throws.
			InputStream in = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			// This runs only after parsing finishes, so a partly parsed response is never used.
			parsed = parser;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted even when fetching or parsing threw, so the refresh indicator is always turned
		// off. The list and its last page change on the UI thread, in the same turn as the
		// callback's notify; a load that a refresh overtook changes nothing.
		final FollowShowXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// This drops a load begun before the latest refresh. It returns before the spinner
				// is stopped, and the newer load turns it off when it finishes.
				if (load != loads) {
					return;
				}
				if (parser != null) {
					if (parser.sitesAllList != null
							&& parser.sitesAllList.size() > 0) {
						allList.addAll(parser.sitesAllList);
						// A full page is 20 items. Example: page 1 returns 20, so more may follow;
						// page 2 returns 7, so the list stops asking.
						if (parser.sitesAllList.size() < 20) {
							inLastPage = true;
						} else
							inLastPage = false;
					} else
						inLastPage = true;
					adapter.setLastPage(inLastPage);
				} else {
					// a failed load says so, not "last page", and the list asks for no further
					// page until a pull starts it again at page 1
					inLastPage = true;
					adapter.setLastPage(true);
					refresh.setRefreshing(false);
					AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
							AppMsg.STYLE_ALERT);
					appMsg.setLayoutGravity(Gravity.TOP);
					appMsg.show();
					return;
				}
				callBackForFollow.run();
			}
		});
	}

	/**
	 * Runs only on the UI thread, after a successful parse has been applied to allList and
	 * inLastPage.
	 */
	private Runnable callBackForFollow = new Runnable() {
		public void run() {
			refresh.setRefreshing(false);
			if (allList != null && allList.size() > 0) {
				if (inLastPage == false) {
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// An empty list after a successful load means the search found nothing, reported
				// with an info banner.
				String msg = "last page";
				AppMsg appMsg = AppMsg.makeText(getActivity(), msg,
						AppMsg.STYLE_INFO);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
			}
			// The adapter is notified on every path, so the grid also redraws after a last, short
			// page.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reuses the current count without raising it, so this page counts as part of the current
	 * list; a pull that starts before it returns makes it stale.
	 */
	public void loadNextPage() {
		refresh.setRefreshing(false);
		// The page number is raised before the URL is built. If the fetch fails it is not lowered
		// back, so a pull is needed to start again.
		page++;
		final int load = loads;
		String currentUID = preferences.getString("uid", "");
		String searchQuery = getArguments().getString("searchquery");
		String finalQuery;
		try {
			finalQuery = URLEncoder.encode(searchQuery, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			finalQuery = getArguments().getString("searchquery");
		}
		String locale = mContext.getResources().getConfiguration().locale
				.getCountry();
		loadUrl = "http://www.stamp-api.example/api/artworks/search.xml?uid=" + currentUID
				+ "&counterpart_type=Stamp" + "&words=" + finalQuery
				+ "&locale=" + locale + "&page=" + page;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getOrdersForFollow(loadUrl, load);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Pops every entry on the back stack, so the up button returns to the root screen.
			int count = fm.getBackStackEntryCount();
			while (count-- > 0) {
				fm.popBackStack();
			}
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The fragment only removes itself while resumed; in any other state the manager is left
		// alone.
		if (isResumed())
			getFragmentManager().beginTransaction().remove(this).commit();
		try {
			// Releasing the adapter's resources and clearing the shared list ends its hold on the
			// loaded items; a failure here is logged so that super.onDestroy still runs.
			adapter.recycle();
			allList.clear();
			Crouton.cancelAllCroutons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

}
