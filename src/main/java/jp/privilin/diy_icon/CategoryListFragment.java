/*
 * Shows a paged grid of icons for one category, picked by the fragment's "category" argument, in
 * either an official or a DIY mode. Any change of mode, a swipe or an empty list calls reloadData,
 * which resets the list and the page; loadNextPage fetches the following page. Both start a worker
 * thread that runs getOrdersForFollow, which downloads one XML page, SAX-parses it and posts the
 * items back to the UI thread. There a load number taken from loads drops stale results, a short
 * page sets the last-page flag, and callBackForFollow refreshes the grid. Tapping an item opens a
 * detail fragment and sends a preview-count request.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.devspark.appmsg.AppMsg;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.CategoryListGridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CategoryListFragment extends BaseFragment {

    private GridView gridview;
    private CategoryListGridImageAdapter adapter;
    private Context mContext;
    private SwipeRefreshLayout refresh;
    /**
     * Shared with the adapter, which gets this same list at creation, so clearing or appending
     * here changes what the grid shows. It is cleared in reloadData and onDestroy, and appended to
     * only in the runnable posted by getOrdersForFollow.
     */
    private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
    /**
     * One-based page number put into the query string; reloadData sets it to 1 and loadNextPage
     * raises it on its worker thread before the fetch.
     */
    private int page;
    /**
     * Set when a page brings fewer than 20 items, brings none, or fails; it is handed to the
     * adapter through setLastPage.
     */
    private boolean inLastPage;
    /** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
    private int loads = 0;
    private Button button1, button2;
    /**
     * Holds "official_mode" or "diy_mode"; any value other than "diy_mode" selects the official
     * URLs.
     */
    private String category, loadingMode = "official_mode";
    private TextView tv;
    private SharedPreferences preferences;

    @Override
    public void onAttach(Activity activity) {            
        super.onAttach(activity);
        // The application context is kept because it outlives the activity; it is used for the
        // package manager and given to the adapter.
        mContext = activity.getApplicationContext();
        NetworkChecker.checkNetWork(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container the fragment shows no view, so nothing is wired and no load
        // starts.
        if (container == null) {
            return null;
        }

        setHasOptionsMenu(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffc953")));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.categorylistfragment, container, false);
        // Any exception thrown while wiring the layout shows the error message at the top, and the
        // layout is still returned, possibly only partly set up.
        try {
            setView(rl, loadingMode);
        } catch (Exception e) {
            e.printStackTrace();
            AppMsg appMsg=AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        }              
        return rl;
    }

    /**
     * Stores the mode before anything else, because resetCategoryString, the button state and
     * reloadData all read loadingMode.
     */
    private void setView(RelativeLayout rl, String mode) {
        loadingMode = mode;
        tv = (com.neopixl.pixlui.components.textview.TextView) rl.findViewById(R.id.categoryString);
        // Must run before the adapter is built, since the adapter is handed the heading text that
        // this sets.
        resetCategoryString();            
        button1 = (Button) rl.findViewById(R.id.button1);            
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The chosen button turns unclickable and takes the lighter color while the other
                // is re-enabled, so tapping the active mode again does nothing.
                button1.setClickable(false);
                button2.setClickable(true);
                button1.setBackgroundColor(Color.parseColor("#ead3f3"));
                button2.setBackgroundColor(Color.parseColor("#d39fe8"));
                loadingMode = "diy_mode";
                resetCategoryString();                
                // Reloading after the mode change restarts at page 1 and bumps loads, so a load
                // still running for the old mode is discarded when it returns.
                reloadData();
            }
        });            
        button2 = (Button) rl.findViewById(R.id.button2);            
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                button1.setClickable(true);
                button2.setClickable(false);
                button1.setBackgroundColor(Color.parseColor("#d39fe8"));
                button2.setBackgroundColor(Color.parseColor("#ead3f3"));
                loadingMode = "official_mode";
                resetCategoryString();
                reloadData();
            }
        });        
        // a view made again on Back shows the kept mode, as the DIY button sets it
        if (loadingMode.equals("diy_mode")) {
            button1.setClickable(false);
            button1.setBackgroundColor(Color.parseColor("#ead3f3"));
            button2.setBackgroundColor(Color.parseColor("#d39fe8"));
        }
        ApplicationInfo app;
        String CHANNEL = null;
        try {
            // Reads the channel string from the application's manifest meta-data; a particular
            // channel value decides whether the two mode buttons are shown.
            app = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            CHANNEL = app.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The samsung distribution channel hides the DIY/official toggle
        if(CHANNEL.equals("samsung")){
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }else{
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
        }
        refresh = (SwipeRefreshLayout) rl.findViewById(R.id.refresh);
        refresh.setColorScheme(R.color.darkblue, R.color.darkgreen, R.color.darkpurple, R.color.darkorange);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        gridview = (GridView) rl.findViewById(R.id.gridViewList);            
        // The adapter gets this fragment, the shared list, a tag and the heading text as it stands
        // now; the text is passed as a String at creation.
        adapter = new CategoryListGridImageAdapter(this, mContext, allList, "CategoryListFragment", tv.getText().toString());
        // A view rebuilt on Back hands the new adapter the last-page state the fields kept, so
        // paging resumes where it stopped.
        adapter.setLastPage(inLastPage);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes allList directly. The item's server-relative paths are
                // joined to the content host, and both "name" and "tag1" carry the category
                // heading.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();
                HomeFragmentDetails fragment = new HomeFragmentDetails();
                Bundle bundle = new Bundle();
                bundle.putBoolean("square_icon", true);
                bundle.putString("name", tv.getText().toString());
                bundle.putString("tag1", tv.getText().toString());
                bundle.putString("thumbnails", "http://contents.iconapp.example" + allList.get(position).getThumbnailpath());
                bundle.putString("path", "http://contents.iconapp.example" + allList.get(position).getPath());
                bundle.putString("image_s", "http://contents.iconapp.example" + allList.get(position).getImage_s());                
                bundle.putString("uid", allList.get(position).getUid());
                bundle.putString("national_flag_s", "http://contents.iconapp.example" + allList.get(position).getNational_flag_s());
                // Concatenating with an empty string turns the download count into text for the
                // bundle.
                bundle.putString("downloadcount", "" + allList.get(position).getDownloadcount());
                fragment.setArguments(bundle);
                t.replace(R.id.sample_content_fragment, fragment);
                // Kept on the back stack so Back returns to this fragment; its fields survive, and
                // setView then reuses the loaded list.
                t.addToBackStack(null);
                t.commit();                    
                // The preview-count request for the tapped artwork is built from its id and sent
                // on its own task after the detail fragment is committed.
                String pathUrl = "http://www.iconapp.example/api/artworks/" + allList.get(position).getArtwork_id() + "/increase_previews_count";
                Uri.Builder builder = Uri.parse(pathUrl).buildUpon();
                AsyncHttpRequestKickUrl task = new AsyncHttpRequestKickUrl(getActivity(), allList.get(position).getArtwork_id());
                task.execute(builder);
            }
        });
        // allList, its mode, page and last page are fields that outlive the view, so a recreated
        // view reuses the items already loaded and fetches page 1 of the kept mode only when the list is empty.
        if (allList.size() == 0) {
            reloadData();
        }
    }

    /**
     * Maps the "category" argument to the server's category slug and sets the heading. The
     * arguments must hold a non-null "category" string, since each branch calls equals on it, and
     * any unmatched value falls through to "other". For example, "category_camera" gives the slug
     * "camera", which becomes the icon_categories/camera/official_icons/index.xml?p=1 path on the
     * first official load.
     */
    private void resetCategoryString() {
        if (getArguments().getString("category").equals("category_samsung")) {                
            // This branch sets its slug and heading as fixed strings rather than string resources;
            // every slug goes into the URL path exactly as written.
            category = "_is_samsung";
            tv.setText("GALAXY App User");
        } else if (getArguments().getString("category").equals("category_calculator")) {
            category = "calculator";
            tv.setText(R.string.category_calculator);
        } else if (getArguments().getString("category").equals("category_calendar")) {
            category = "calendar";
            tv.setText(R.string.category_calendar);
        } else if (getArguments().getString("category").equals("category_camera")) {
            category = "camera";
            tv.setText(R.string.category_camera);
        } else if (getArguments().getString("category").equals("category_compass")) {
            category = "campas";
            tv.setText(R.string.category_compass);
        } else if (getArguments().getString("category").equals("category_cook")) {
            category = "cook";
            tv.setText(R.string.category_cook);
        } else if (getArguments().getString("category").equals("category_face")) {
            category = "face";
            tv.setText(R.string.category_face);
        } else if (getArguments().getString("category").equals("category_facebook")) {
            category = "facebook";
            tv.setText(R.string.category_facebook);
        } else if (getArguments().getString("category").equals("category_google")) {
            category = "google";
            tv.setText(R.string.category_google);
        } else if (getArguments().getString("category").equals("category_insta")) {
            category = "instagram";
            tv.setText(R.string.category_insta);
        } else if (getArguments().getString("category").equals("category_line")) {
            category = "line";
            tv.setText(R.string.category_line);
        } else if (getArguments().getString("category").equals("category_mail")) {
            category = "mail";
            tv.setText(R.string.category_mail);
        } else if (getArguments().getString("category").equals("category_map")) {
            category = "map";
            tv.setText(R.string.category_map);
        } else if (getArguments().getString("category").equals("category_memo")) {
            category = "memo";
            tv.setText(R.string.category_memo);
        } else if (getArguments().getString("category").equals("category_message")) {
            category = "message";
            tv.setText(R.string.category_message);
        } else if (getArguments().getString("category").equals("category_music")) {
            category = "music";
            tv.setText(R.string.category_music);
        } else if (getArguments().getString("category").equals("category_phone")) {
            category = "phone";
            tv.setText(R.string.category_phone);
        } else if (getArguments().getString("category").equals("category_pinterest")) {
            category = "pinterest";
            tv.setText(R.string.category_pinterest);
        } else if (getArguments().getString("category").equals("category_safari")) {
            category = "browser";
            tv.setText(R.string.category_safari);
        } else if (getArguments().getString("category").equals("category_search")) {
            category = "search";
            tv.setText(R.string.category_search);
        } else if (getArguments().getString("category").equals("category_skype")) {
            category = "skype";
            tv.setText(R.string.category_skype);
        } else if (getArguments().getString("category").equals("category_trafic")) {
            category = "trafic";
            tv.setText(R.string.category_traffic);
        } else if (getArguments().getString("category").equals("category_tw")) {
            category = "tw";
            tv.setText(R.string.category_tw);
        } else if (getArguments().getString("category").equals("category_weather")) {
            category = "weather";
            tv.setText(R.string.category_weather);
        } else if (getArguments().getString("category").equals("category_youtube")) {
            category = "youtube";
            tv.setText(R.string.category_youtube);
        } else {
            category = "other";
            tv.setText("Other");
        }
    }

    /**
     * Runs on the UI thread from the buttons, the swipe and setView. Emptying the list and
     * invalidating the grid before the fetch starts clears the old items at once instead of
     * leaving them until the new page arrives.
     */
    private void reloadData() {
        page = 1;                                
        allList.clear();            
        gridview.invalidateViews();
        adapter.notifyDataSetInvalidated();        
        // Each reload takes a new number. For example, loads goes from 3 to 4, and a page-2 load
        // that captured 3 and returns later sees 3 != 4 and is dropped.
        final int load = ++loads;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingMode.equals("diy_mode")) {
                        // The page value is read when the thread runs; for a reload it is the 1
                        // set above.
                        getOrdersForFollow("http://www.iconapp.example/api/icon_categories/" + category + "/diy_icons/index.xml?p=" + page, load);
                    } else {
                        getOrdersForFollow("http://www.iconapp.example/api/icon_categories/" + category + "/official_icons/index.xml?p=" + page, load);
                    }
                } catch (Exception e) {
                    // Failures in the download and parse are caught inside getOrdersForFollow, so
                    // this handler only prints what escapes that method.
                    System.out.println("XML Pasing Excpetion = " + e);
                }
            }
        };
        // Each load gets a plain new thread that nothing cancels; stale results are filtered by
        // their load number instead.
        new Thread(r).start();
    }

    /**
     * Runs on a worker thread. The network read and the parse happen here, but every view and list
     * change is posted to the UI thread.
     */
    private void getOrdersForFollow(String url, final int load) {
        FollowShowXMLParser parsed = null;
        try {                    
            // The spinner is turned on at the start of every fetch, including swipe, mode switch
            // and next-page loads.
            // the spinner is a view: it turns on from the UI thread
            getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
            // A new SAX parser is made for every page, so no parser state is shared between
            // concurrent loads.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded XML
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("----------url= " + url);
            java.net.URL sourceUrl = new URL(url);
            FollowShowXMLParser parser = new jp.privilin.parser.FollowShowXMLParser();
            xr.setContentHandler(parser);
            // The stream is closed in the finally block even when parsing throws partway through.
            InputStream in = sourceUrl.openStream();
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            // This stays null unless both the download and the whole parse succeeded, which is how
            // the posted runnable tells failure from an empty page.
            parsed = parser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the download or parse throws, so the spinner is always stopped and
        // an empty list always leads to the error message; a load that a reload overtook leaves
        // both to the latest one and changes nothing.
        // The parsed items are read from this parser's own list; only a non-empty result is
        // appended to allList, on the UI thread in the same turn as the callback's notify.
        final FollowShowXMLParser parser = parsed;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Both this check and the increment in reloadData run on the UI thread, so loads
                // is compared without racing the counter.
                if (load != loads) {
                    return;
                }
                if (parser != null) {
                    if (parser.sitesAllList != null && parser.sitesAllList.size() > 0) {
                        allList.addAll(parser.sitesAllList);
                        // Twenty items is treated as a full page. For example, 20 items means more
                        // may follow, while 7 items ends paging; a total that is an exact multiple
                        // of 20 costs one more request, which comes back empty and then sets the
                        // flag.
                        if (parser.sitesAllList.size() < 20) {
                            inLastPage = true;
                        } else {
                            inLastPage = false;
                        }
                    } else {
                        // An empty page still goes on to the callback, which shows the error only
                        // when the whole list is empty; after earlier pages it just stops paging.
                        inLastPage = true;
                    }
                    adapter.setLastPage(inLastPage);
                } else {
                    // a failed load says so, and the list asks for no further page until a reload
                    inLastPage = true;
                    adapter.setLastPage(true);
                    refresh.setRefreshing(false);
                    AppMsg appMsg=AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                    return;
                }
                // The callback stops the spinner and notifies the adapter so the grid shows what
                // was just appended.
                callBackForFollow.run();
            }
        });
    }

    /**
     * Runs only on the UI thread, posted from getOrdersForFollow after a successful parse. An
     * empty overall list, meaning the first page had no items, shows the error message, and in
     * every case the adapter is told the data changed.
     */
    private Runnable callBackForFollow = new Runnable() {
        @Override
        public void run() {                    
            refresh.setRefreshing(false);
            if ((allList == null || allList.size() == 0)) {
                AppMsg appMsg=AppMsg.makeText(getActivity(), R.string.error, AppMsg.STYLE_ALERT);
                appMsg.setLayoutGravity(Gravity.TOP);
                appMsg.show();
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
     * Public entry for fetching the next page. It takes the current load number without bumping
     * it, so if a reload starts before this page returns, the page's items are discarded. The
     * spinner is switched off here and back on at the start of the fetch.
     */
    public void loadNextPage() {
        refresh.setRefreshing(false);
        final int load = loads;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The page is raised inside the thread before the URL is built; after a reload
                    // sets page to 1, the first call requests p=2.
                    page++;
                    if (loadingMode.equals("diy_mode")) {
                        getOrdersForFollow("http://www.iconapp.example/api/icon_categories/" + category + "/diy_icons/index.xml?p=" + page, load);
                    } else {
                        getOrdersForFollow("http://www.iconapp.example/api/icon_categories/" + category + "/official_icons/index.xml?p=" + page, load);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void onDestroy() {
        // A fragment still resumed at this point removes itself from its manager before releasing
        // its data.
        if (isResumed()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        try {            
            // If no view was ever built, for example because onCreateView returned early, the
            // adapter is null; the exception from that is caught and printed, and super.onDestroy
            // still runs.
            adapter.recycle();
            allList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only asks the runtime to collect garbage after the list and adapter are released; the
        // runtime may ignore it.
        System.gc();
        super.onDestroy();
    }
}
