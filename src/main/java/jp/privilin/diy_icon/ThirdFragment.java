/*
 * Shows a weekly ranking grid fetched as XML, with pull-to-refresh and navigation to a detail or
 * tag-search fragment. onCreateView styles the action bar, inflates the layout and calls setView.
 * setView wires the swipe-refresh, the grid adapter and the item click, and starts the first load
 * when the list is empty. Each load runs getOrdersForFollow on a background thread, which parses
 * with SAX and then hops to the UI thread to append to the shared allList and run
 * callBackForFollow. The loads counter ties every load to the list's latest fresh start, so a load
 * that a refresh has overtaken changes nothing.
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
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.RankGridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 3回目タブ内表示内容
 */
public class ThirdFragment extends BaseFragment
{
    /** コンテキスト */
    private Context mContext;

    /** ArrayList */
    private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();

    /** RankGridImageAdapter */
    private RankGridImageAdapter adapter;

    /** SwipeRefreshLayout */
    private SwipeRefreshLayout refresh;

    /** 最後まで読み込んだかのflag */
    private boolean inLastPage;

    /** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
    private int loads = 0;

    /**
     * アクティビティにアタッチされた時の処理
     */
    @Override
    public void onAttach(Activity activity) {
        // Only the application context is kept; the adapter is built with it in setView.
        super.onAttach(activity);
        //メインアクティビティからcontext取得
        mContext = activity.getApplicationContext();

        NetworkChecker.checkNetWork(activity);
    }

    /**
     * Viewに表示する内容
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so setView never runs and refresh,
        // gridview and adapter stay null.
        if (container == null) {
            return null;
        }

        setHasOptionsMenu(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //back key有効
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffc953")));

        final RelativeLayout rl =
            (RelativeLayout) inflater.inflate(R.layout.thirdfragment, container, false);
        // Any exception while wiring the views shows an error alert at the top, but the inflated
        // layout is still returned, possibly only partly wired.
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

    /**
     * Assigned in setView and read by the refresh listener, which only fires after setView has set
     * it.
     */
    private GridView gridview;

    /**
     * XMLparser&gridviewの設定
     */
    private void setView(RelativeLayout rl) {
        refresh = (SwipeRefreshLayout) rl.findViewById(R.id.refresh);
        refresh.setColorScheme(R.color.darkblue, R.color.darkgreen, R.color.darkpurple, R.color.darkorange);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the grid redrawn before loads is bumped, so the user
                // sees an empty grid at once. Example: the first load holds load 1; a pull makes
                // loads 2, and when load 1 finishes its check 1 != 2 drops its batch.
                allList.clear();

                gridview.invalidateViews();
                adapter.notifyDataSetInvalidated();
                final int load = ++loads;

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The fetch runs off the UI thread because it does network I/O; any
                            // exception escaping it is only printed.
                            getOrdersForFollow("http://www.app-service.example/api/stamps/rankings?period=week", load);
                        } catch (Exception e) {
                            System.out.println("XML Pasing Excpetion = " + e);
                        }
                    }
                }).start();
            }
        });

        gridview = (GridView) rl.findViewById(R.id.gridViewList);
        adapter = new RankGridImageAdapter(this, mContext, allList);

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                /** FragmentManager */
                FragmentManager fm = getActivity().getSupportFragmentManager();
                /** FragmentTransaction */
                FragmentTransaction t = fm.beginTransaction();

                /** HomeFragmentDetails */
                HomeFragmentDetails fragment = new HomeFragmentDetails();
                // A grid tap passes only the thumbnail path, prefixed with the content host;
                // showUserDetails passes more fields.
                String thumbnails = "http://contents.app-service.example" + allList.get(position).getThumbnailpath();

                Bundle bundle = new Bundle();
                bundle.putString("thumbnails", thumbnails);
                fragment.setArguments(bundle);

                // The detail replaces the shared content container and is put on the back stack,
                // so Back returns to this grid.
                t.replace(R.id.sample_content_fragment, fragment);
                t.addToBackStack(null);
                t.commit();
            }
        });

        // allList is a field, so when the same fragment instance rebuilds its view, for example
        // after Back, it keeps its items and skips this fetch.
        if (allList.size() == 0) {
            final int load = ++loads;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        getOrdersForFollow("http://www.app-service.example/api/stamps/rankings?period=week", load);
                    } catch (Exception e) {
                        System.out.println("XML Pasing Excpetion = " + e);
                    }
                }
            }).start();
        }
    }

    /**
     * XMLから一覧を取ってきて、UIスレッドでcallBackForFollowを実行する
     * @param urlStr URL
     * @param load the list's start that the load belongs to
     */
    private void getOrdersForFollow(String urlStr, final int load) {
        // Stays null on any failure below, which tells the UI step not to touch allList or the
        // last-page flag.
        FollowShowXMLParser parsed = null;
        try {
            // the spinner is a view: it turns on from the UI thread
            getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
            // SAXParserでXMLを解析する
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 外部エンティティは読み込まない
            xr.setEntityResolver(new EntityResolver() {
                // Every external entity resolves to empty input, so references in the document to
                // DTDs or other entities are never fetched.
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            System.out.println("----------url= " + urlStr);

            URL sourceUrl = new URL(urlStr);
            FollowShowXMLParser parser = new FollowShowXMLParser();
            xr.setContentHandler(parser);
            InputStream in = sourceUrl.openStream();
            // The stream is closed in finally, so it is released even when parsing throws.
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }
            // Set only after the whole parse succeeds; a parse error leaves it null, even if the
            // handler already collected some items.
            parsed = parser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached on success and on failure alike. The parser's own results are appended
        // to allList on the UI thread, in the same turn as the callback's notify, unless a refresh
        // has overtaken this load. A batch under 20 items, or none at all, marks the last page.
        // For example, 20 items means more may follow, while 12 items ends the list.
        final FollowShowXMLParser parser = parsed;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // An overtaken load also skips callBackForFollow, so it cannot turn off the
                // spinner that the newer load turned on.
                if (load != loads) {
                    return;
                }
                // On failure neither the list nor the last-page flag changes, but the callback
                // still runs and shows the error alert if the list is empty.
                if (parser != null) {
                    if (parser.sitesAllList != null && parser.sitesAllList.size() > 0) {
                        allList.addAll(parser.sitesAllList);
                        if (parser.sitesAllList.size() < 20) {
                            inLastPage = true;
                        } else {
                            inLastPage = false;
                        }
                    } else {
                        inLastPage = true;
                    }
                    // The adapter gets the same flag, so it can tell whether more items may
                    // follow.
                    adapter.setLastPage(inLastPage);
                }
                callBackForFollow.run();
            }
        });
    }

    /**
     * 読み込み完了後の画面更新
     */
    private Runnable callBackForFollow = new Runnable() {
        public void run() {
            // The spinner stops on every load that reaches this callback, whether it succeeded or
            // failed.
            refresh.setRefreshing(false);
            // An empty list after a load shows the error alert, whether the fetch failed or the
            // server returned no items.
            if (allList != null && allList.size() > 0) {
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
            // This notify runs in every branch, so the grid redraws even on the last page or after
            // an error.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 詳細画面を表示する
     * @param position gridviewのpostion
     */
    public void showUserDetails(int position) {
        /** FragmentManager */
        FragmentManager fm = getActivity().getSupportFragmentManager();
        /** FragmentTransaction */
        FragmentTransaction t = fm.beginTransaction();
        /** HomeFragmentDetails */
        HomeFragmentDetails fragment = new HomeFragmentDetails();
        // Path fields get the content host prefix, while uid, name and tag1 are passed as they
        // are.
        Bundle bundle = new Bundle();
        bundle.putString("thumbnails", "http://contents.app-service.example" + allList.get(position).getThumbnailpath());
        bundle.putString("path", "http://contents.app-service.example" + allList.get(position).getPath());
        bundle.putString("image_s", "http://contents.app-service.example" + allList.get(position).getImage_s());
        bundle.putString("uid", allList.get(position).getUid());
        bundle.putString("name", allList.get(position).getName());
        bundle.putString("tag1", allList.get(position).getTag1());
        bundle.putString("national_flag_s",
            "http://contents.app-service.example" + allList.get(position).getNational_flag_s());
        // Concatenating with an empty string turns the count into a String for the bundle.
        bundle.putString("downloadcount", allList.get(position).getDownloadcount() + "");
        fragment.setArguments(bundle);
        t.replace(R.id.sample_content_fragment, fragment);
        t.addToBackStack(null);
        t.commit();

        //プレビュー+1
        String sUrl = "http://www.app-service.example/api/artworks/" + allList.get(position).getArtwork_id() + "/increase_previews_count";
        // After the detail screen is committed, the preview-count request for this artwork is
        // started through AsyncHttpRequestKickUrl.
        Uri.Builder builder = Uri.parse(sUrl).buildUpon();
        AsyncHttpRequestKickUrl task =
            new AsyncHttpRequestKickUrl(getActivity(), allList.get(position).getArtwork_id());
        task.execute(builder);
    }

    /**
     * タグクリック
     * @param query string
     */
    public void btnTagOnClick(String query) {
        /** FragmentManager */
        FragmentManager fm = getActivity().getSupportFragmentManager();
        /** FragmentTransaction */
        FragmentTransaction t = fm.beginTransaction();
        /** SearchResultFragment */
        SearchResultFragment fragment = new SearchResultFragment();
        // A tag tap opens the search result screen with the tag as its query and adds it to the
        // back stack.
        Bundle bundle = new Bundle();
        bundle.putString("searchquery", query);
        fragment.setArguments(bundle);
        t.replace(R.id.sample_content_fragment, fragment);
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public void onDestroy() {

        // The fragment removes itself from its manager only while it is still resumed.
        if (isResumed()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        try {

            // If onCreateView returned early, adapter is null and the resulting exception is
            // caught and printed, so super.onDestroy still runs.
            adapter.recycle();
            allList.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        super.onDestroy();
    }

}
