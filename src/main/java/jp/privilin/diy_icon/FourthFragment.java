/*
 * Shows a grid of popular users fetched from a fixed ranking endpoint and opens a profile on tap.
 * setView builds the grid over allList and starts the first load. The first load and each pull run
 * getOrdersForFollow on a new thread. That method parses the XML with FollowShowXMLParser, then on
 * the UI thread appends the entries and runs callBackForFollow, which stops the spinner and either
 * notifies the adapter or shows an error. loads numbers each start of the list, so a result from
 * an older start is dropped.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import jp.privilin.adapter.RankUserGridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 写真投稿人気ユーザー一覧を表示させる処理を行う FourthFragment.java<BR>
 *
 */
public class FourthFragment extends BaseFragment {

	private GridView gridview;
	private RankUserGridImageAdapter adapter;
	private Context mContext;
	private SwipeRefreshLayout refresh;
	/**
	 * Handed to the adapter as its data list; every change to it here happens on the UI thread.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity.getApplicationContext();
		NetworkChecker.checkNetWork(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rl = null;
		// Without a container there is no view, so null is returned and nothing loads.
		if (container == null) {
			return rl;
		}
		setHasOptionsMenu(true);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#ffc953")));
		rl = (RelativeLayout) inflater.inflate(R.layout.fourthfragment,
				container, false);
		// A failure while wiring the views is printed and shown as a top alert, and the layout is
		// still returned.
		try {
			setView(rl);
		} catch (Exception e) {
			e.printStackTrace();
			AppMsg appMsg = AppMsg.makeText(getActivity(),
					R.string.error, AppMsg.STYLE_ALERT);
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
				// The list is cleared and redrawn before the reload, so the old ranking vanishes
				// at once.
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// A new number makes a load from an earlier start, if still running, add nothing
				// when it finishes.
				final int load = ++loads;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The first load and every pull use the same query, so a pull replaces
							// the list with a fresh copy of the ranking.
							String rankingUrl = "http://www.photo-app.example/api/users/profile/popularity_rankings?period=day&stamps=8&sort=latest";
							getOrdersForFollow(rankingUrl, load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				}).start();
			}
		});
		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		adapter = new RankUserGridImageAdapter(this, mContext, allList);
		gridview.setAdapter(adapter);
		
		// A tap replaces this fragment with the tapped user's profile, kept on the back stack; the
		// position indexes allList, the list the adapter was given.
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

		// The load runs only when the list is empty, so a rebuilt view reuses entries this
		// instance still holds.
		if (allList.size() == 0) {
			final int load = ++loads;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String rankingUrl = "http://www.photo-app.example/api/users/profile/popularity_rankings?period=day&stamps=8&sort=latest";
						getOrdersForFollow(rankingUrl, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			}).start();
		}
	}

	private void getOrdersForFollow(String url, final int load) {
		FollowShowXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			System.out.println("URL------------ " + url);
			URL sourceUrl = new URL(url);
			FollowShowXMLParser parser = new FollowShowXMLParser();
			xr.setContentHandler(parser);
			// The stream is closed even if parsing throws; any failure leaves parsed null.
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
		// Unlike the follow list, there is no paging or last-page flag here. All parsed
		// entries are appended in one pass, on the UI thread in the same turn as the callback's
		// notify; a load that a refresh overtook changes nothing.
		final FollowShowXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (load != loads) {
					return;
				}
				// A failed or empty result appends nothing but still runs the callback, which then
				// shows the error alert if the list is empty.
				if (parser != null && parser.sitesAllList != null
						&& parser.sitesAllList.size() > 0) {
					allList.addAll(parser.sitesAllList);
				}
				callBackForFollow.run();
			}
		});
	}

	/**
	 * Runs on the UI thread. After a pull whose result was empty, the list stays empty, so the
	 * spinner stops and the alert shows instead of a notify.
	 */
	private Runnable callBackForFollow = new Runnable() {
		public void run() {
			refresh.setRefreshing(false);
			if (allList == null || allList.size() == 0) {
				AppMsg appMsg = AppMsg.makeText(getActivity(),
						R.string.error, AppMsg.STYLE_ALERT);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
			} else {
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// The fragment removes itself only while resumed, then releases the adapter and empties
		// the list; a failure there is printed and destruction goes on.
		if (isResumed())
			getFragmentManager().beginTransaction().remove(this).commit();
		try {
			adapter.recycle();
			allList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
