/*
 * Shows a grid of random stamps fetched as XML from a remote endpoint, appending a new batch each
 * time the adapter asks for more. setView wires the pull-to-refresh, the grid and its click
 * handler, then starts the first fetch if the list is empty. Each fetch parses on a worker thread
 * in getOrdersForFollow and posts to the UI thread, which appends the items, sets the last-batch
 * flag and redraws through callBackForFollow. The loads counter marks each fresh start, so a fetch
 * begun before the latest refresh is dropped.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import java.net.URL;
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

public class SecondFragment extends BaseFragment  {
	private Context mContext;
	private GridView gridview;
	/**
	 * Shared by reference with the adapter, and changed only on the UI thread.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();

	private GridImageAdapter adapter;
	/**
	 * False until a response has fewer than 20 items, has none, or fails; the adapter is given the
	 * same value.
	 */
	private boolean inLastPage;
	private SwipeRefreshLayout refresh;
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context outlives the activity and is handed to the adapter.
		mContext = activity.getApplicationContext();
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
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#ffc953")));
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.secondfragment, container, false);
		// A failure while wiring the views leaves the layout empty and shows an error banner
		// instead of crashing.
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
				// The list is cleared on the UI thread before the worker starts, so the grid
				// starts over from nothing.
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// A new count makes any fetch still in flight stale, so its items are not added to
				// the cleared list.
				final int load = ++loads;
				
				Thread thread1 = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The same endpoint is used for every batch; it takes no page number,
							// so each call simply returns another set.
							getOrdersForFollow("http://www.stamp-api.example/api/stamps/random", load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				});
				thread1.start();
            }
        });
		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		// The tag string is passed to the adapter along with this fragment, so the adapter can
		// call back into loadNextPage.
		adapter = new GridImageAdapter(this, mContext, allList,
				"SecondFragment");
		adapter.setLastPage(inLastPage);
		gridview.setAdapter(adapter);
		// A tap opens the details screen on the back stack and sends a request that increases the
		// artwork's preview count.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				final FragmentTransaction t = fm.beginTransaction();
				HomeFragmentDetails fragment = new HomeFragmentDetails();
				Bundle bundle = new Bundle();
				// The item's paths are relative, so each one gets the content host as a prefix.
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
		// If the list still holds items for this same fragment, they are shown again without a new
		// fetch.
		if (allList.size() == 0) {
			final int load = ++loads;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						getOrdersForFollow("http://www.stamp-api.example/api/stamps/random", load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			});
			thread.start();
		}

	}

	/**
	 * Must run on a worker thread because it opens a network stream. After parsing, it reads the
	 * parser's own sitesAllList. Fewer than 20 items marks the last page.
	 */
	private void getOrdersForFollow(String url, final int load) {
		// It stays null when fetching or parsing throws, and the UI step reads null as a failure.
		FollowShowXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			System.out.println("----------url= " + url);
			URL sourceUrl = new URL(url);
			FollowShowXMLParser parser = new FollowShowXMLParser();
			xr.setContentHandler(parser);
			// The stream is closed in finally, even if parsing throws.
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
		// Posted even after a failed fetch, so the refresh indicator always stops. The list and
		// its last page change on the UI thread, in the same turn as the callback's notify; a load
		// that a fresh start of the list overtook changes nothing.
		final FollowShowXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Drops a load begun before the latest refresh. It returns before the spinner is
				// stopped, which the newer load handles.
				if (load != loads) {
					return;
				}
				if (parser != null) {
					if (parser.sitesAllList != null
							&& parser.sitesAllList.size() > 0) {
						allList.addAll(parser.sitesAllList);
						// A full batch is 20 items. Example: 20 keeps loading open, while 12 marks
						// the end.
						if (parser.sitesAllList.size() < 20) {
							inLastPage = true;
						} else
							inLastPage = false;
					} else
						inLastPage = true;
					adapter.setLastPage(inLastPage);
				} else {
					// a failed load says so, and the grid asks for no further batch until a pull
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
	 * Runs on the UI thread after a successful parse has been applied. Unlike the search screen,
	 * an empty result here is reported as an error.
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
				AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error,
						AppMsg.STYLE_ALERT);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
			}
			// The adapter is notified on every path, so a short last batch is drawn as well.
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Reuses the current count without raising it, so this batch counts as part of the current
	 * list; a pull that starts before it returns makes it stale.
	 */
	public void loadNextPage() {
		refresh.setRefreshing(false);
		final int load = loads;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getOrdersForFollow("http://www.stamp-api.example/api/stamps/random", load);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onDestroy() {
		// The fragment only removes itself while resumed.
		if (isResumed())
			getFragmentManager().beginTransaction().remove(this).commit();
		try {
			// A failure while releasing the adapter is logged, so super.onDestroy still runs.
			adapter.recycle();
			allList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

}
