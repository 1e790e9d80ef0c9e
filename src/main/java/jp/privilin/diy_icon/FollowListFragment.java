/*
 * Shows one user's follow or follower list as a grid of profiles, loaded page by page from an XML
 * API, and opens a profile on tap. setView builds the grid over allList and starts the first load.
 * The first load, pull-to-refresh and loadNextPage each run getOrdersForFollow on a new thread.
 * That method fetches and parses a page, then on the UI thread appends it to allList and runs
 * callBackForFollow to stop the spinner and notify the adapter. mode and uid come from the
 * fragment arguments, and page and loadUrl hold the paging position. setView must run before any
 * load, since the loads use refresh, gridview and adapter.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.FollowListAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * followとfollwerのリスト一覧表示処理を行う FollowListFragment.java<BR>
 *
 */
public class FollowListFragment extends BaseFragment {

	private GridView gridview;
	private FollowListAdapter adapter;
	private String loadUrl;
	private String mode;
	private Context mContext;
	private SharedPreferences preferences;
	/**
	 * One-based page number put into the query string; loadNextPage raises it and a pull resets it
	 * to 1.
	 */
	private int page = 1;
	private boolean lastPage;
	/**
	 * Set true when the latest page held fewer than 20 entries, was empty or failed; it is handed
	 * to the adapter through setLastPage.
	 */
	private boolean inLastPage;
	@SuppressWarnings("unused")
	private AbstractCollection<UserProfile> allListForStamp;
	/**
	 * Handed to the adapter as its data list; every change to it in this class happens on the UI
	 * thread.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	private SwipeRefreshLayout refresh;
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		NetworkChecker.checkNetWork(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rl = null;
		// Without a container the fragment has no view, so it returns null and no load starts.
		if (container == null) {
			return rl;
		}
		setHasOptionsMenu(true);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#83dbe8")));
		rl = (RelativeLayout) inflater.inflate(R.layout.followlistfragment,
				container, false);
		// A failure while wiring the views is only printed, so the layout is still returned,
		// possibly with no adapter or first load.
		try {
			setView(rl);
		} catch (Exception e) {
			e.printStackTrace();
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
				// A pull empties the list and redraws the grid before loading, so old entries
				// vanish at once.
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// Taking a new number makes any load still running, including a page load, drop
				// its result. For example, the first load holds 1, a pull makes loads 2, and when
				// load 1 finishes its check finds 1 != 2 and adds nothing.
				final int load = ++loads;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Paging restarts at page 1 for the new list, so the URL ends with
							// &page=1.
							page = 1;
							if (mode.equals("follower")) {
								loadUrl = "http://www.photo-app.example/api/users/profile/followers?uid="
										+ getArguments().getString("uid")
										+ "&page=" + page;
							} else {
								loadUrl = "http://www.photo-app.example/api/users/profile/follow_list?uid="
										+ getArguments().getString("uid")
										+ "&page=" + page;
							}

							getOrdersForFollow(loadUrl, load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				}).start();
			}
		});
		// mode must be present in the arguments, since equals is called on it. "follower" selects
		// the followers endpoint, and any other value selects the follow list.
		mode = getArguments().getString("mode");
		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		adapter = new FollowListAdapter(this, mContext, allList,
				"FollowListFragment");
		gridview.setAdapter(adapter);
		
		if (mode.equals("follower")) {
			loadUrl = "http://www.photo-app.example/api/users/profile/followers?uid="
					+ getArguments().getString("uid") + "&page=" + page;
		} else {
			loadUrl = "http://www.photo-app.example/api/users/profile/follow_list?uid="
					+ getArguments().getString("uid") + "&page=" + page;
		}
		
		// A tap replaces this fragment with the tapped user's profile and adds the change to the
		// back stack, so Back returns to the list. The position indexes allList, the list the
		// adapter was given.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();
				UserProfilesFragment fragment = new UserProfilesFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", allList.get(position).getUid());
				fragment.setArguments(bundle);
				t.replace(R.id.sample_content_fragment, fragment);
				t.addToBackStack(null);
				t.commit();
			}
		});

		// The first load runs only when the list is empty, so a view rebuilt while this instance
		// still holds entries shows them without fetching again.
		if (allList.size() == 0) {
			final int load = ++loads;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getOrdersForFollow(loadUrl, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on a worker thread. Whatever happens, it ends by stopping the spinner on the UI thread,
	 * through callBackForFollow or, when the load failed, with the error, unless a refresh has
	 * overtaken the load.
	 */
	private void getOrdersForFollow(String loadUrl, final int load) {
		FollowShowXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			System.out.println("----------url= " + loadUrl);
			URL sourceUrl = new URL(loadUrl);

			FollowShowXMLParser parser = new FollowShowXMLParser();
			xr.setContentHandler(parser);

			// The stream is closed even when parsing throws. Any failure leaves parsed null, which
			// the UI step reports as an error.
			InputStream in = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			parsed = parser;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parsed result is read from this parser's own list. It is appended on the UI
		// thread, in the same turn as the callback's notify, so pages accumulate in allList; a
		// load that a refresh overtook changes nothing.
		final FollowShowXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (load != loads) {
					return;
				}
				if (parser != null) {
					if (parser.sitesAllList != null
							&& parser.sitesAllList.size() > 0) {
						allList.addAll(parser.sitesAllList);
						// fewer than 20 entries means this was the last page
						if (parser.sitesAllList.size() < 20) {
							// For example, a page of 20 entries leaves paging open, while a page
							// of 7 closes it.
							inLastPage = true;
						} else {
							inLastPage = false;
						}
					} else {
						inLastPage = true;
					}
					adapter.setLastPage(inLastPage);
				} else {
					// a failed load says so, and the list asks for no further page until a pull
					inLastPage = true;
					adapter.setLastPage(true);
					refresh.setRefreshing(false);
					Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
					return;
				}
				callBackForFollow.run();
			}
		});
	}

	/**
	 * Runs on the UI thread after a successful load and stops the spinner. If the list is still
	 * empty, for example when the first page had no entries, it shows a toast. In every case it
	 * ends by notifying the adapter, so the grid shows the appended entries.
	 */
	private Runnable callBackForFollow = new Runnable() {
		public void run() {
			refresh.setRefreshing(false);
			if (allList == null || allList.size() <= 0) {
				Toast.makeText(getActivity(), "NO FLOWWER", Toast.LENGTH_LONG).show();
			} else {
				if (!inLastPage) {
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Fetches the following page into the same list. It keeps the current loads number instead of
	 * taking a new one, so its result counts unless a pull starts a new list first. For example,
	 * after page 1 the page becomes 2 and the URL ends with &page=2.
	 */
	public void loadNextPage() {
		refresh.setRefreshing(false);
		page++;
		final int load = loads;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mode.equals("follower")) {
						loadUrl = "http://www.photo-app.example/api/users/profile/followers?uid="
								+ getArguments().getString("uid") + "&page="
								+ page;
					} else {
						loadUrl = "http://www.photo-app.example/api/users/profile/follow_list?uid="
								+ getArguments().getString("uid") + "&page="
								+ page;
					}
					getOrdersForFollow(loadUrl, load);
				} catch (Exception e) {
					System.out.println("XML Pasing Excpetion = " + e);
				}
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button pops the top back-stack entry when there is one; the item still goes on
		// to the superclass.
		case android.R.id.home:
			FragmentManager fm = this.getActivity()
					.getSupportFragmentManager();
			// バックスタックの存在を確認。
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The fragment removes itself only while resumed, then releases the adapter; a failed
		// recycle is printed and destruction goes on.
		if (isResumed())
			getFragmentManager().beginTransaction().remove(this).commit();
		try {
			adapter.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
