/*
 * Shows a paged grid of artwork entries read as XML from a server, with a stamp or icon category,
 * a popular, newest or picked-date sort, and pull-to-refresh. Every load runs on a new background
 * thread: getOrdersForFollow downloads and SAX-parses one page, then posts to the UI thread, which
 * appends the entries to allList and flags the last page. The loads counter rises on each fresh
 * start of the list, and a load whose captured value no longer matches is dropped, so an old slow
 * page cannot land in a newly cleared list. Fresh starts that go through loadNextPage set page to
 * 0 first, because loadNextPage adds one before building the request URL. Tapping an entry opens a
 * details fragment with that entry's fields and asks the server to count a preview.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.selraro.android.lib.newpopupmenu.MenuItem;
import com.selraro.android.lib.newpopupmenu.PopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.GridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.DatePickerFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeFragment extends BaseFragment {

	/** Constant fields */
	private static final int SORT_POPULAR = 0;
	/**
	 * Item ids of the sort popup; sortLoad switches on them, and SORT_DATE opens a date picker
	 * instead of loading.
	 */
	private static final int SORT_NEW = 1;
	private static final int SORT_DATE = 2;

	/** Member fields */
	static final String TAG = "HomeFragment";
	/**
	 * Application context taken in onAttach, used for the popup menu and the grid adapter.
	 */
	private Context mContext;
	/**
	 * The same list instance is handed to the adapter, so clear() and addAll() here change what
	 * the grid shows.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	private GridImageAdapter adapter;
	private TextView textViewSortMode;
	private GridView gridview;
	private SwipeRefreshLayout refresh;
	/**
	 * Set just before a load thread starts; the threads in sortLoad and loadNextPage read it when
	 * they run.
	 */
	private String loadUrl;
	private int anonymousFollowerCount = 0;
	/**
	 * True once a page brings fewer than 20 entries, none at all, or fails; handed to the adapter
	 * through setLastPage.
	 */
	boolean inLastPage = false;
	/**
	 * Number of the page last requested.
	 */
	private int page = 1;
	/**
	 * Holds "sort_popular", "sort_new" or a yyyy-MM-dd date; loadNextPage treats any other value
	 * as a date and shows it as is in the header.
	 */
	private String loadMode = "sort_popular";
	private Button button_sort_tab_stamp;
	private Button button_sort_tab_icon;
	/**
	 * "loadStamp" selects postlist.php and "loadIcon" selects diy_icons/all.xml when a URL is
	 * built.
	 */
	private String categoryMode = "loadStamp";
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The application context is kept rather than the activity, so this field does not hold
		// the activity itself.
		mContext = activity.getApplicationContext();
		NetworkChecker.checkNetWork(activity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no layout to fill, so no view is built.
		if (container == null) {
			return null;
		}

		setHasOptionsMenu(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar mActionBar = getActivity().getActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffc953")));

		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.homefragment, container, false);

		// Any exception while wiring the views is logged and shown as a top banner; the inflated
		// layout is still returned.
		try {
			setView(rl);
		} catch (Exception e) {
			e.printStackTrace();

			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
			appMsg.setLayoutGravity(Gravity.TOP);
			appMsg.show();
		}

		return rl;
	}

	private void setView(RelativeLayout rl) {
		button_sort_tab_stamp = (Button) rl.findViewById(R.id.button_sort_tab_stamp);
		button_sort_tab_stamp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The chosen tab stops taking clicks, so pressing it again cannot restart the
				// list; the other tab takes clicks again.
				button_sort_tab_stamp.setClickable(false);
				button_sort_tab_icon.setClickable(true);
				button_sort_tab_stamp.setBackgroundColor(Color.parseColor("#ffffff"));
				button_sort_tab_icon.setBackgroundResource(R.drawable.sort_tab_frame);

				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				categoryMode = "loadStamp";
				// Raising loads before the thread starts makes any load still in flight drop its
				// result.
				final int load = ++loads;
				new Thread(new Runnable() {
					public void run() {

						try {
							// Starts over at page 1 of the stamp list; later pages come through
							// loadNextPage, which adds loadMode's sort or date.
							page = 1;
							loadUrl = "http://www.iconshare.example/api/"
									+ "postlist.php?p=" + page;
							getOrdersForFollow(loadUrl, load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				}).start();
			}
		});

		button_sort_tab_icon = (Button) rl.findViewById(R.id.button_sort_tab_icon);
		button_sort_tab_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				button_sort_tab_stamp.setClickable(true);
				button_sort_tab_icon.setClickable(false);
				button_sort_tab_stamp.setBackgroundResource(R.drawable.sort_tab_frame);
				button_sort_tab_icon.setBackgroundColor(Color.parseColor("#ffffff"));

				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				categoryMode = "loadIcon";
				final int load = ++loads;
				new Thread(new Runnable() {
					public void run() {

						try {
							// Same fresh start as the stamp tab, against the icon list.
							page = 1;
							loadUrl = "http://www.iconshare.example/api/"
									+ "diy_icons/all.xml?page=" + page;
							getOrdersForFollow(loadUrl, load);
						} catch (Exception e) {
							System.out.println("XML Pasing Excpetion = " + e);
						}
					}
				}).start();
			}
		});

		refresh = (SwipeRefreshLayout) rl.findViewById(R.id.refresh);
		refresh.setColorScheme(R.color.darkblue, R.color.darkgreen, R.color.darkpurple, R.color.darkorange);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				allList.clear();
				gridview.invalidateViews();
				adapter.notifyDataSetInvalidated();
				// A refresh raises loads without capturing it, since loadNextPage captures the new
				// value itself.
				loads++;
				// page 1 of the list and sort that the header shows
				page = 0;
				loadNextPage();
			}
		});

		// a view rebuilt on Back shows the list's own category and sort
		if (categoryMode.equals("loadIcon")) {
			button_sort_tab_icon.setClickable(false);
			button_sort_tab_stamp.setBackgroundResource(R.drawable.sort_tab_frame);
			button_sort_tab_icon.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		textViewSortMode = (TextView) rl.findViewById(R.id.textViewSortMode);
		// Popular and newest use their string resources; a date sort shows the date text itself.
		textViewSortMode.setText(loadMode.equals("sort_popular") ? getString(R.string.sort_popular)
				: loadMode.equals("sort_new") ? getString(R.string.sort_new) : loadMode);

		ImageButton button = (ImageButton) rl.findViewById(R.id.categoryImage);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The popup is built anew on each tap.
				PopupMenu menu = new PopupMenu(mContext);
				menu.setHeaderTitle(getResources().getString(R.string.sort));
				menu.setWidth(250);
				menu.add(SORT_POPULAR, R.string.sort_popular).setIcon(getResources().getDrawable(R.drawable.heart_icon));
				menu.add(SORT_NEW, R.string.sort_new).setIcon(getResources().getDrawable(R.drawable.upload_icon));
				menu.add(SORT_DATE, R.string.sort_date).setIcon(getResources().getDrawable(R.drawable.date_icon));
				menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

					public void onItemSelected(MenuItem menuItem) {
						// The item id is one of the SORT_ constants passed to add() above.
						sortLoad(menuItem.getItemId());
					}
				});
				menu.show(getView());
			}
		});

		gridview = (GridView) rl.findViewById(R.id.gridViewList);
		adapter = new GridImageAdapter(this, mContext, allList, TAG);
		// Carries the last-page flag into an adapter rebuilt with the view.
		adapter.setLastPage(inLastPage);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction t = fm.beginTransaction();
				HomeFragmentDetails fragment = new HomeFragmentDetails();
				Bundle bundle = new Bundle();
				// The position indexes allList directly, in the order the adapter shows it; the
				// paths from the server are relative and get the content host prefixed.
				bundle.putInt("id", allList.get(position).getId());
				bundle.putInt("artwork_id", allList.get(position).getArtwork_id());
				bundle.putString("thumbnails", "http://contents.iconshare.example" + allList.get(position).getThumbnailpath());
				bundle.putString("path", "http://contents.iconshare.example" + allList.get(position).getPath());
				bundle.putString("image_s", "http://contents.iconshare.example" + allList.get(position).getImage_s());
				bundle.putString("uid", allList.get(position).getUid());
				bundle.putString("name", allList.get(position).getName());
				bundle.putString("tag1", allList.get(position).getTag1());
				bundle.putString("national_flag_s", "http://contents.iconshare.example" + allList.get(position).getNational_flag_s());
				bundle.putString("downloadcount", allList.get(position).getDownloadcount() + "");
				fragment.setArguments(bundle);
				t.replace(R.id.sample_content_fragment, fragment);
				// On the back stack, so Back returns here and rebuilds this view while the fields,
				// allList among them, keep their values.
				t.addToBackStack(null);
				t.commit();

				// kick the server to count a preview of this artwork
				String sUrl = "http://www.iconshare.example/api/"+"artworks/" + allList.get(position).getArtwork_id() + "/increase_previews_count";
				Uri.Builder builder = Uri.parse(sUrl).buildUpon();
				AsyncHttpRequestKickUrl task = new AsyncHttpRequestKickUrl(getActivity(),allList.get(position).getArtwork_id());
				task.execute(builder);
			}
		});

		// Loads the first page only when nothing is held, so a view rebuilt on Back shows the
		// entries already loaded.
		if (allList.size() == 0) {
			loads++;
			// page 1 of the list and sort that the header shows
			page = 0;
			loadNextPage();
		}

	}

	/**
	 * Popular and newest restart the list at page 1 directly, without loadNextPage; for example
	 * SORT_NEW with icons requests diy_icons/all.xml?sort=latest&page=1.
	 */
	private void sortLoad(int itemId) {
		if (itemId == SORT_DATE) {
			// the list starts again when a date is picked, so a cancel leaves it as it was
			sortDate();
			return;
		}
		// The spinner turns on at once, before the thread starts.
		refresh.setRefreshing(true);
		page = 1;
		allList.clear();
		gridview.invalidateViews();
		adapter.notifyDataSetInvalidated();
		// Captured after the clear so only this load may fill the emptied list.
		final int load = ++loads;

		switch (itemId) {
		case SORT_POPULAR:
			loadMode = "sort_popular";
			textViewSortMode.setText(R.string.sort_popular);
			if (categoryMode.equals("loadStamp")) {
				loadUrl = "http://www.iconshare.example/api/"+"postlist.php?p=" + page;
			} else {
				loadUrl = "http://www.iconshare.example/api/"+"diy_icons/all.xml?page=" + page;
			}

			new Thread(new Runnable() {
				public void run() {

					try {
						getOrdersForFollow(loadUrl, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			}).start();

			break;
		case SORT_NEW:
			loadMode = "sort_new";
			textViewSortMode.setText(R.string.sort_new);
			if (categoryMode.equals("loadStamp")) {
				loadUrl = "http://www.iconshare.example/api/"+"postlist.php?sort=latest&p=" + page;
			} else {
				loadUrl = "http://www.iconshare.example/api/"+"diy_icons/all.xml?sort=latest&page=" + page;
			}

			new Thread(new Runnable() {
				public void run() {
					try {
						getOrdersForFollow(loadUrl, load);
					} catch (Exception e) {
						System.out.println("XML Pasing Excpetion = " + e);
					}
				}
			}).start();

			break;
		default:
			break;
		}

	}

	/**
	 * Opens a date picker preset to today; the list is only restarted by ondate once a date is
	 * set.
	 */
	private void sortDate() {
		DatePickerFragment date = new DatePickerFragment();
		/** Creating a bundle object to pass currently set date to the fragment */
		Calendar calender = Calendar.getInstance();

		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, as DatePicker expects.
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);

		/** Setting the callback method to the fragment and showing the fragment */
		date.setCallBack(ondate);
		date.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * Restarts the list for the picked date; monthOfYear is zero-based, so 0 is formatted as month
	 * "01".
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			Calendar c = Calendar.getInstance();
			// set() keeps the current time of day, but only the date part is formatted.
			c.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = sdf.format(c.getTime());
			// loadNextPage sends this value as the date= parameter and shows it in the header.
			loadMode = formattedDate;
			allList.clear();
			gridview.invalidateViews();
			adapter.notifyDataSetInvalidated();
			loads++;
			// page 1 of that date, stamps or icons as the header shows
			page = 0;
			loadNextPage();
		}
	};

	/**
	 * Runs on a background thread and blocks on the network; parsed stays null on any failure,
	 * which the UI step treats as a failed load.
	 */
	private void getOrdersForFollow(String url, final int load) {
		FollowShowXMLParser parsed = null;
		try {
			// the spinner is a view: it turns on from the UI thread
			getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the downloaded XML
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("URL------------ " + url);
			URL sourceUrl = new URL(url);
			FollowShowXMLParser parser = new FollowShowXMLParser();
			xr.setContentHandler(parser);
			// The stream is closed in the finally block even when parsing throws.
			InputStream in = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			// Assigned only after the whole parse succeeds, so a half-filled parser is never used.
			parsed = parser;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// the list and its last page change on the UI thread, in the same turn as the callback's
		// notify; a load that a fresh start of the list overtook changes nothing
		final FollowShowXMLParser parser = parsed;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// For example, a load begun with loads at 3 is dropped if a refresh has since
				// raised it to 4.
				if (load != loads) {
					return;
				}
				if (parser != null) {
					if (null != parser.sitesAllList && parser.sitesAllList.size() > 0) {
						allList.addAll(parser.sitesAllList);
						// Fewer than 20 entries marks the last page: exactly 20 means more may
						// follow, while 19 ends the list.
						if (parser.sitesAllList.size() < 20) {
							inLastPage = true;
						} else {
							inLastPage = false;
						}
					} else {
						inLastPage = true;
					}
					adapter.setLastPage(inLastPage);
				} else {
					// a failed load says so, and the list asks for no further page until it starts again
					inLastPage = true;
					adapter.setLastPage(true);
					refresh.setRefreshing(false);
					AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
					appMsg.setLayoutGravity(Gravity.TOP);
					appMsg.show();
					return;
				}
				// Runs in this same UI turn, so it sees the entries just added.
				callBackForFollow.run();
			}
		});
	}

	/**
	 * Stops the spinner, shows the error banner when the list as a whole is empty, and tells the
	 * adapter that its data changed.
	 */
	private Runnable callBackForFollow = new Runnable() {
		public void run() {
			refresh.setRefreshing(false);
			if (null != allList && allList.size() > 0) {
				if (!inLastPage) {
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
			}
			adapter.notifyDataSetChanged();
		}
	};

	public void loadNextPage() {
		// The spinner is turned off here; getOrdersForFollow turns it on again from its thread.
		refresh.setRefreshing(false);
		// Fresh starts set page to 0, so they request page 1; after that, page 1 becomes a request
		// for page 2, and so on.
		page = page + 1;
		// Captured without raising loads, so the next page belongs to the current start of the
		// list.
		final int load = loads;

		if (loadMode.equals("sort_popular")) {
			textViewSortMode.setText(R.string.sort_popular);
			if (categoryMode.equals("loadStamp")) {
				loadUrl = "http://www.iconshare.example/api/"+"postlist.php?p=" + page;
			} else {
				loadUrl = "http://www.iconshare.example/api/"+"diy_icons/all.xml?page=" + page;
			}
		} else if (loadMode.equals("sort_new")) {
			textViewSortMode.setText(R.string.sort_new);
			if (categoryMode.equals("loadStamp")) {
				loadUrl = "http://www.iconshare.example/api/"+"postlist.php?sort=latest&p=" + page;
			} else {
				loadUrl = "http://www.iconshare.example/api/"+"diy_icons/all.xml?sort=latest&page=" + page;
			}
		} else {
			textViewSortMode.setText(loadMode);
			if (categoryMode.equals("loadStamp")) {
				loadUrl = "http://www.iconshare.example/api/"+"postlist.php?date=" + loadMode + "&p=" + page;
			} else {
				loadUrl = "http://www.iconshare.example/api/"+"diy_icons/all.xml?date=" + loadMode + "&page=" + page;
			}
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					getOrdersForFollow(loadUrl, load);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// A fragment still resumed is also removed from its manager.
		if (isResumed()) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}

		// Failures while recycling the adapter or clearing the list are only logged, so
		// super.onDestroy() still runs.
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
