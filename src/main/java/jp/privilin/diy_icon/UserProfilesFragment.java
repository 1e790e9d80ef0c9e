/*
 * Shows one user's profile: a header with name, counts, follow button, avatar, background and four
 * follower and four following thumbnails, above a paged list of that user's stamps. onCreateView
 * calls setSortBarView and setHeader, and setHeader starts a thread that fetches the profile XML.
 * getOrdersForFollow parses the XML with SAX and posts the result to the UI thread, where
 * callBackForFollow fills the header through setTopDesign. setTopDesign then calls
 * setStampListView, which attaches the list and fetches stamp page 1 through the same parse path.
 * loadUserStampProfileMode decides whether a parse result feeds the header or the stamp list, and
 * the loads counter lets reloadView and loadNextPage discard results from loads they have
 * overtaken.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.UserProfileStampListAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestGifBackground;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.AsyncHttpRequestUrl;
import jp.privilin.utils.ImagePreview;
import jp.privilin.utils.QuickReturnListView;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import pl.droidsonroids.gif.GifImageView;

/**
 * Network fetches and XML parsing run on plain threads started for each load; their results reach
 * the views through the runOnUiThread call in getOrdersForFollow.
 */
public class UserProfilesFragment extends ListFragment {

	/**
	 * Set in onAttach, so it is null until the fragment is attached; the preferences, Picasso and
	 * the progress drawable all use it.
	 */
	Context mContext;
	
    private QuickReturnListView mListView;
    private SwipeRefreshLayout refresh;

    private UserProfileStampListAdapter adapter;
    private ProgressBar mProgressBar;

    private View mHeader;

    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    private int mState = STATE_ONSCREEN;
    private int mScrollY;
    private int mMinRawY = 0;
    private TranslateAnimation anim;
    private int mQuickReturnHeight;
    private int mCachedVerticalScrollRange;

    /**
     * Filled on the loader thread by the profile load; setTopDesign reads only its first entry,
     * and setStampListView empties it once the header is built.
     */
    private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
    /**
     * Stamps from every page fetched in the current sort, appended on the UI thread;
     * setStampListView and reloadView empty it whenever a fresh start begins.
     */
    private ArrayList<UserProfile> allListForStamp = new ArrayList<UserProfile>();
    /**
     * Page number of the latest stamp request: 1 after onCreateView or reloadView, and one higher
     * after each loadNextPage call.
     */
    private int page;
    /**
     * True while the profile header is loading and false from setStampListView on;
     * getOrdersForFollow and callBackForFollow use it to send a result to the header or to the
     * stamp list.
     */
    private boolean loadUserStampProfileMode = true;
    /**
     * Latest URL built; the loader threads write it and read it back when they start fetching.
     */
    private String loadUrl;
    /** Counts the stamp list's fresh starts: a load begun before the latest start adds nothing. */
    private int loads = 0;

    private ImageView imageViewPreview;

    private RelativeLayout relativeLayoutPreview;
    private Button buttonClosePreview;

    private Button buttonFollow;
    /**
     * Follow state as buttonFollow shows it; each tap flips it and sends the matching request, and
     * setTopDesign sets it to true when the profile reports the viewer already follows.
     */
    private boolean followOnClick = false;

    private TextView textViewName;
    private TextView textViewPhotoCount;
    private TextView textViewViewCount;
    private TextView textViewFollower;
    private TextView textViewFollowing;

    private GifImageView gifImageView;
    private ImageButton imageViewAvatar;
    /**
     * Full-size avatar URL set by setTopDesign; until then it is null, so an earlier tap on the
     * avatar passes a null path to ImagePreview.
     */
    private String imageAvatar_L;

    private ImageView imageViewArrowL;
    private ImageView imageViewArrowR;

    /**
     * Current sort, "popular" or "date"; loadNextPage builds its URL from it, so later pages keep
     * the sort of the last sort button.
     */
    private String loadMode;

    private ImageView imageViewFollower1;
    private ImageView imageViewFollower2;
    private ImageView imageViewFollower3;
    private ImageView imageViewFollower4;
    private ImageView imageViewfollowing1;
    private ImageView imageViewfollowing2;
    private ImageView imageViewfollowing3;
    private ImageView imageViewfollowing4;

    private LinearLayout linearLayoutFollower;
    private LinearLayout linearLayoutFollowing;

    /**
     * Set when a stamp page comes back empty; callBackForFollow then shows the last-page message,
     * and reloadView clears it.
     */
    private boolean lastPage = false;

    private SharedPreferences preferences;
    /**
     * Set by reloadView and cleared by callBackForFollow once page 1 of that reload has been
     * handled.
     */
    private boolean reloadPage = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context lives on after the activity; everything later that needs a
        // context reads this field.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // With no container there is nothing to attach to, so the method returns null and starts
        // no load.
        if (container != null) {
            setHasOptionsMenu(true);
            ActionBar ab = getActivity().getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1a443d3d")));

            // Every new view, including one made again on Back, starts at page 1 in popular order.
            page = 1;
            lastPage = false;
            loadMode = "popular";
            preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

            view = inflater.inflate(R.layout.fragment, null);

            // Must come after preferences is set, because the loader thread started in setHeader
            // reads the viewer's uid from it.
            setSortBarView( view,  inflater);
        }
        return view;
    }

    private void setSortBarView(View view, LayoutInflater inflater) {

        // The header is inflated separately; setStampListView adds it to the list as a header
        // view, so it scrolls with the stamps.
        mHeader = inflater.inflate(R.layout.header, null);
        // A new view always begins by loading the profile, even when this fragment comes back from
        // the back stack.
        loadUserStampProfileMode = true;

        mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(
                mContext).colors(getResources().getIntArray(R.array.rainbow))
                .build());

        //preview
        relativeLayoutPreview = (RelativeLayout)view.findViewById(R.id.relativeLayoutPreview);
        imageViewPreview = (ImageView)view.findViewById(R.id.imageViewPreview);
        buttonClosePreview = (Button)view.findViewById(R.id.buttonClosePreview);
        // Closing hides the overlay only; imageViewPreview keeps whatever image it held.
        buttonClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                relativeLayoutPreview.setVisibility(View.INVISIBLE);
            }
        });

        setHeader();
    }

    private void setHeader(){
        //header

        linearLayoutFollower = (LinearLayout)mHeader.findViewById(R.id.linearLayoutFollower);
        // Opens FollowListFragment for this profile's uid in follower mode and puts it on the back
        // stack; Back makes a new view here, which loads the profile again.
        linearLayoutFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();

                FollowListFragment fragment = new FollowListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", getArguments().getString("uid"));
                bundle.putString("mode", "follower");
                fragment.setArguments(bundle);

                t.replace(R.id.sample_content_fragment, fragment);
                t.addToBackStack(null);
                t.commit();
            }
        });

        linearLayoutFollowing= (LinearLayout)mHeader.findViewById(R.id.linearLayoutFollowing);
        // Same as the follower panel, but FollowListFragment is opened in following mode.
        linearLayoutFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();

                FollowListFragment fragment = new FollowListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", getArguments().getString("uid"));
                bundle.putString("mode", "following");
                fragment.setArguments(bundle);

                t.replace(R.id.sample_content_fragment, fragment);
                t.addToBackStack(null);
                t.commit();
            }
        });

        buttonFollow = (Button)mHeader.findViewById(R.id.buttonFollow);
        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's look changes before the request is sent, and this handler does not
                // wait for the request's outcome.
                followOnClick = ! followOnClick;

                if(followOnClick){
                    buttonFollow.setBackgroundResource(R.xml.shape_corners_background_onclick);
                    buttonFollow.setTextColor(Color.parseColor("#ffffff"));
                    buttonFollow.setText(R.string.followed);
                    buttonFollow.setTextSize(9);
                    setFollowed();
                }else{
                    buttonFollow.setBackgroundResource(R.xml.shape_corners_background);
                    buttonFollow.setTextColor(Color.parseColor("#67ac35"));
                    buttonFollow.setText(R.string.follow);
                    buttonFollow.setTextSize(14);
                    setUnFollowed();
                }

            }
        });

        gifImageView=(GifImageView)mHeader.findViewById(R.id.gifImageViewBG);
        imageViewAvatar = (ImageButton)mHeader.findViewById(R.id.imageViewAvatar);
        // Shows the full-size avatar stored by setTopDesign.
        imageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(getActivity(), ImagePreview.class);
                myIntent.putExtra("path",imageAvatar_L);
                getActivity().startActivity(myIntent);
            }
        });

        imageViewArrowL = (ImageView)mHeader.findViewById(R.id.imageViewArrowL);
        imageViewArrowR = (ImageView)mHeader.findViewById(R.id.imageViewArrowR);

        imageViewFollower1 = (ImageView)mHeader.findViewById(R.id.imageViewFollower1);
        imageViewFollower2 = (ImageView)mHeader.findViewById(R.id.imageViewFollower2);
        imageViewFollower3 = (ImageView)mHeader.findViewById(R.id.imageViewFollower3);
        imageViewFollower4 = (ImageView)mHeader.findViewById(R.id.imageViewFollower4);

        imageViewfollowing1 = (ImageView)mHeader.findViewById(R.id.imageViewFollowing1);
        imageViewfollowing2 = (ImageView)mHeader.findViewById(R.id.imageViewFollowing2);
        imageViewfollowing3 = (ImageView)mHeader.findViewById(R.id.imageViewFollowing3);
        imageViewfollowing4 = (ImageView)mHeader.findViewById(R.id.imageViewFollowing4);

        textViewName = (TextView)mHeader.findViewById(R.id.textViewName);
        textViewPhotoCount = (TextView)mHeader.findViewById(R.id.textViewPhotoCount);
        textViewViewCount = (TextView)mHeader.findViewById(R.id.textViewViewCount);
        textViewFollower = (TextView)mHeader.findViewById(R.id.textViewFollower);
        textViewFollowing = (TextView)mHeader.findViewById(R.id.textViewFollowing);

        Button buttonPopular = (Button)mHeader.findViewById(R.id.buttonPopular);
        // Restarts the stamp list at page 1 in popular order; the left arrow marks the active
        // sort.
        buttonPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView("popular");

                imageViewArrowL.setVisibility(View.VISIBLE);
                imageViewArrowR.setVisibility(View.INVISIBLE);
            }
        });

        // Restarts the stamp list at page 1 in date order, which reloadView requests with
        // sort=latest; the right arrow marks the active sort.
        Button buttonDate = (Button)mHeader.findViewById(R.id.buttonDate);
        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView("date");

                imageViewArrowL.setVisibility(View.INVISIBLE);
                imageViewArrowR.setVisibility(View.VISIBLE);
            }
        });

        // A new load number makes any stamp load still running from an earlier view of this
        // fragment drop its result.
        final int load = ++loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The viewer's own uid from default preferences, or empty if none is stored;
                    // it goes out as follower_uid next to the profile's uid, and followers=4 and
                    // followees=4 match the four thumbnails of each kind.
                    String currentUID = preferences.getString("uid", "" );

                    loadUrl = "http://www.api-host.example/api/users/profile/show.xml?followers=4&followees=4&uid="
                            + getArguments().getString("uid")
                            + "&follower_uid="
                            + currentUID;

                    getOrdersForFollow(loadUrl, load);
                } catch (Exception e) {
                    // If this throws before getOrdersForFollow runs, nothing is posted to the UI
                    // thread and the progress bar stays visible.
                    System.out.println("XML Pasing Excpetion = " + e);
                }
            }
        }).start();
    }

    /**
     * Sends the unfollow request with the viewer as uid and this profile as target_uid;
     * AsyncHttpRequestUrl runs it, and nothing here reads its outcome.
     */
    private void setUnFollowed() {
        String currentUID = preferences.getString("uid", "" );

        String sUrl = "http://www.api-host.example/api/users/profile/unfollow" +
                "?uid=" + currentUID +"&target_uid=" + getArguments().getString("uid");
        AsyncHttpRequestUrl task = new AsyncHttpRequestUrl(
                UserProfilesFragment.this.getActivity());
        task.mainActivity = getActivity();
        task.execute(sUrl);
    }

    /**
     * Works like setUnFollowed, but against the follow endpoint.
     */
    private void setFollowed() {

        String currentUID = preferences.getString("uid", "" );

        String sUrl = "http://www.api-host.example/api/users/profile/follow" +
                "?uid=" + currentUID +"&target_uid=" + getArguments().getString("uid");
        AsyncHttpRequestUrl task = new AsyncHttpRequestUrl(
                UserProfilesFragment.this.getActivity());
        task.mainActivity = getActivity();
        task.execute(sUrl);
    }

    /**
     * Runs on a loader thread: it fetches url, parses it with FollowShowXMLParser, and hands the
     * outcome to the UI thread, where load is checked against loads before anything changes.
     */
    private void getOrdersForFollow(String url, final int load) {
        FollowShowXMLParser stamps = null;
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                // With external entities off, the parser does not fetch files or URLs that the
                // document names.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser may not support these features; parsing goes on without them
                e.printStackTrace();
            }
            System.out.println("----------url= " + url);
            URL sourceUrl = new URL(url);
            FollowShowXMLParser parser = new FollowShowXMLParser();
            xr.setContentHandler(parser);
            // The finally block closes the stream even when parsing throws.
            InputStream in = sourceUrl.openStream();
            try {
                xr.parse(new InputSource(in));
            } finally {
                in.close();
            }

            // In profile mode the entries go into allList straight from this thread; in stamp mode
            // the parser is kept for the UI thread, so a failed stamp fetch leaves stamps null.
            if(loadUserStampProfileMode){
                allList.addAll(parser.sitesAllList);
            }else{
                stamps = parser;
            }

        } catch (Exception e) {
            // A network or parse failure lands here; in profile mode allList stays as it was, and
            // in stamp mode stamps stays null.
            e.printStackTrace();
        }

        // the stamp list and the adapter's flags change on the UI thread, in the same turn as its
        // notify; a load that a sort or a new view overtook changes nothing
        final FollowShowXMLParser parser = stamps;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Example: a page-2 request takes load 3; if a sort button is tapped before it
                // returns, loads becomes 4 and this result is dropped.
                if (load != loads) {
                    return;
                }
                // The parser is non-null only for a stamp page that parsed without error.
                if (parser != null) {

                    if ((parser.sitesAllList != null)
                            && (0 < parser.sitesAllList.size())) {

                        adapter.setIsLoading(true);
                        adapter.setLastPage(false);

                        allListForStamp.addAll(parser.sitesAllList);

                    } else {
                        // An empty page, such as page 5 of a user with four pages, ends the list;
                        // callBackForFollow reports it as the last page, or as no stamp when
                        // nothing came before.
                        lastPage = true;
                        adapter.setLastPage(true);
                    }
                } else if (!loadUserStampProfileMode) {
                    // a failed page of stamps says so, not "no stamp" or the stamps before, and the
                    // list asks for no further page until a sort starts it again
                    adapter.setLastPage(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    AppMsg appMsg = AppMsg.makeText(getActivity(),
                            R.string.error,
                            AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                    return;
                }
                // In profile mode the parser is always null here, so a failed profile fetch still
                // reaches callBackForFollow with allList empty.
                callBackForFollow.run();
            }
        });
    }

    /**
     * Runs only on the UI thread, from the runnable posted by getOrdersForFollow after the load
     * check.
     */
    private Runnable callBackForFollow = new Runnable() {
        @Override
        public void run() {

            mProgressBar.setVisibility(View.INVISIBLE);

            if(loadUserStampProfileMode){
                try {
                    // With allList empty, allList.get(0) in setTopDesign throws and lands in the
                    // catch below, which shows the error; the stamp list is then never set up.
                    setTopDesign();
                }catch(Exception e){
                    e.printStackTrace();
                    //ERROR
                    AppMsg appMsg = AppMsg.makeText(getActivity(),
                            R.string.error,
                            AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                }
            }else{
                // allListForStamp is never null; the size test tells a list holding stamps from an
                // empty first page.
                if ((allListForStamp != null)
                        && (0 < allListForStamp.size())) {

                    adapter.setIsLoading(false);

                    try {

                        if ((page == 1) && (reloadPage)) {
                            reloadPage = false;
                        }

                        // Reached when a later page came back empty while earlier stamps remain:
                        // the stamps stay and the last-page message is shown.
                        if (lastPage) {

                            AppMsg appMsg = AppMsg.makeText(getActivity(),
                                    getResources().getString(R.string.last_page),
                                    AppMsg.STYLE_CONFIRM);
                            appMsg.setLayoutGravity(Gravity.TOP);
                            appMsg.show();
                        }

                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    // Only an empty result with no earlier stamps, such as an empty page 1, ends
                    // up here.
                    AppMsg appMsg = AppMsg.makeText(getActivity(),
                            getResources().getString(R.string.no_stamp),
                            AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                }
            }

        }
    };

    /**
     * Fills the header from the first profile entry and then starts the stamp list; it must run on
     * the UI thread after the profile load, and it throws when allList is empty.
     */
    private void setTopDesign(){

        //set DesignView
        textViewName.setText(""+allList.get(0).getName());
        textViewPhotoCount.setText(""+allList.get(0).getStamps());
        textViewViewCount.setText(""+allList.get(0).getDownload_count());
        textViewFollower.setText(""+allList.get(0).getFollowers());
        textViewFollowing.setText(""+allList.get(0).getFriendships());

        // Only switches to followed; any other value keeps whatever followOnClick already held. If
        // getFollowed returns null, equals throws and callBackForFollow shows the error.
        if(allList.get(0).getFollowed().equals("true")){
            followOnClick = true;
        }

        if(followOnClick){
            buttonFollow.setBackgroundResource(R.xml.shape_corners_background_onclick);
            buttonFollow.setTextColor(Color.parseColor("#ffffff"));
            buttonFollow.setText(R.string.followed);
            buttonFollow.setTextSize(9);
        }else{
            buttonFollow.setBackgroundResource(R.xml.shape_corners_background);
            buttonFollow.setTextColor(Color.parseColor("#67ac35"));
            buttonFollow.setText(R.string.follow);
            buttonFollow.setTextSize(14);
        }

        // Image paths from the profile are joined to the contents host; a null path is joined as
        // the text null.
        imageAvatar_L = "http://contents.api-host.example"+allList.get(0).getImage_l();

        if(allList.get(0).getBackground_image_m() == null){
            Random rnd = new Random();
            // nextInt(5) + 1 gives 1 to 5, so 1 shows gifbg2 and 5 shows gifbg1; a random built-in
            // animation is shown when the profile has no background.
            int randInt = rnd.nextInt(5) + 1;
            switch (randInt) {
                case 0:
                    gifImageView.setImageResource(R.drawable.gifbg1);
                    break;
                case 1:
                    gifImageView.setImageResource(R.drawable.gifbg2);
                    break;
                case 2:
                    gifImageView.setImageResource(R.drawable.gifbg3);
                    break;
                case 3:
                    gifImageView.setImageResource(R.drawable.gifbg4);
                    break;
                case 4:
                    gifImageView.setImageResource(R.drawable.gifbg5);
                    break;
                case 5:
                    gifImageView.setImageResource(R.drawable.gifbg1);
                    break;
                default:
                    gifImageView.setImageResource(R.drawable.gifbg3);
                    break;
            }
        }else{

            String bgGif = "http://contents.api-host.example"+allList.get(0).getBackground_image_m();
            // A URL containing .gif anywhere goes to AsyncHttpRequestGifBackground together with
            // the header view; every other image is loaded into gifImageView by Picasso.
            if(bgGif.indexOf(".gif") != -1){
                final Uri.Builder builder = Uri.parse(bgGif).buildUpon();

                AsyncHttpRequestGifBackground task = new AsyncHttpRequestGifBackground(mHeader, bgGif);
                task.execute(builder);
            }else{
                Picasso.with(mContext).load(bgGif).into(gifImageView);
            }
        }

        // The avatar is fitted to its view, then given a 3dp white border and 90dp corners.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(3)
                .cornerRadiusDp(90)
                .oval(false)
                .build();

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getImage_m())
                .fit()
                .transform(transformation)
                .into(imageViewAvatar);

        // The follower and following thumbnails share this thinner style: a 1dp border and 25dp
        // corners.
        Transformation transformation1 = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(25)
                .oval(false)
                .build();

        //set friends
        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollower_image_s0())
                .fit()
                .transform(transformation1)
                .into(imageViewFollower1);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollower_image_s1())
                .fit()
                .transform(transformation1)
                .into(imageViewFollower2);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollower_image_s2())
                .fit()
                .transform(transformation1)
                .into(imageViewFollower3);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollower_image_s3())
                .fit()
                .transform(transformation1)
                .into(imageViewFollower4);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollowee_image_s0())
                .fit()
                .transform(transformation1)
                .into(imageViewfollowing1);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollowee_image_s1())
                .fit()
                .transform(transformation1)
                .into(imageViewfollowing2);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollowee_image_s2())
                .fit()
                .transform(transformation1)
                .into(imageViewfollowing3);

        Picasso.with(mContext)
                .load("http://contents.api-host.example"+allList.get(0).getFollowee_image_s3())
                .fit()
                .transform(transformation1)
                .into(imageViewfollowing4);

        // Called last, so the stamp list starts only after the header is filled; if anything above
        // throws, the list is never set up and adapter stays null.
        setStampListView();
    }

    /**
     * Attaches the header and a new adapter to the list, then fetches stamp page page through the
     * same loader path as the profile.
     */
    private void setStampListView(){

        // From here on, getOrdersForFollow treats each result as a stamp page.
        loadUserStampProfileMode = false;
        allList.clear();
        // a view made again (Back to this profile) fetches page 1 again: the stamps it held go first
        allListForStamp.clear();

        mListView = (QuickReturnListView)getListView();
        mListView.setClickable(false);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The header is added before the adapter is set, as ListView requires on older platform
        // versions.
        mListView.addHeaderView(mHeader);

        adapter = new UserProfileStampListAdapter(this, mContext, allListForStamp);

        setListAdapter(adapter);

        // A new load number, so results still in flight from earlier loads are dropped.
        final int load = ++loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // page is read when the thread runs; it is 1 here on a new view.
                    loadUrl = "http://www.api-host.example/api/users/profile/stamps?" +
                            "uid="
                            + getArguments().getString("uid") +
                            "&page=" + page;

                    getOrdersForFollow(loadUrl, load);
                } catch (Exception e) {
                    System.out.println("XML Pasing Excpetion = " + e);
                }
            }
        }).start();
    }

    /**
     * Restarts the stamp list from page 1 in the given sort; any mode other than "popular" means
     * date order, requested with sort=latest.
     */
    private void reloadView(String mode){
        reloadPage = true;

        page = 1;
        lastPage = false;
        allList.clear();
        allListForStamp.clear();
        adapter.notifyDataSetChanged();
        // A new number makes every earlier load, including a next-page request still in flight,
        // drop its result.
        final int load = ++loads;

        mProgressBar.setVisibility(View.VISIBLE);

        if(mode.equals("popular")){
            loadMode = "popular";
            loadUrl = "http://www.api-host.example/api/users/profile/stamps?" +
                    "uid="
                    + getArguments().getString("uid") +
                    "&page=" + page;
        }else{
            loadMode = "date";
            loadUrl = "http://www.api-host.example/api/users/profile/stamps?" +
                    "uid="
                    + getArguments().getString("uid") +
                    "&page=" + page +
                    "&sort=latest";
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getOrdersForFollow(loadUrl, load);
                } catch (Exception e) {
                    System.out.println("XML Pasing Excpetion = " + e);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }).start();

    }

    /**
     * Fetches the page after the latest one in the current sort and appends it. Example: after
     * reloadView("date") and one call, the URL ends with page=2&sort=latest.
     */
    public void loadNextPage() {

        mProgressBar.setVisibility(View.INVISIBLE);
        page++;
        // Not incremented: a next page belongs to the current run, so only a later sort or a new
        // view discards it.
        final int load = loads;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(loadMode.equals("popular")){
                        loadUrl = "http://www.api-host.example/api/users/profile/stamps?" +
                                "uid="
                                + getArguments().getString("uid") +
                                "&page=" + page;
                    }else{
                        loadUrl = "http://www.api-host.example/api/users/profile/stamps?" +
                                "uid="
                                + getArguments().getString("uid") +
                                "&page=" + page +
                                "&sort=latest";
                    }

                    getOrdersForFollow(loadUrl, load);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The bar stays visible until callBackForFollow or the error path in getOrdersForFollow
        // hides it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the detail view for one stamp with full URLs built from its paths, and separately asks
     * the server to count a preview of that artwork.
     */
    public void showHomeFragmentDetails(UserProfile profile) {
        // Create new fragment and transaction
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        HomeFragmentDetails fragment = new HomeFragmentDetails();
        Bundle bundle = new Bundle();
        bundle.putString("thumbnails", "http://contents.api-host.example"+profile.getThumbnailpath());
        bundle.putString("path", "http://contents.api-host.example"+profile.getPath());
        bundle.putString("image_s", "http://contents.api-host.example"+profile.getImage_s());
        bundle.putString("uid", profile.getUid());
        bundle.putString("name", profile.getName());
        bundle.putString("tag1", profile.getTag1());
        bundle.putString("national_flag_s", "http://contents.api-host.example"+profile.getNational_flag_s());
        // The download count is passed as a string, so HomeFragmentDetails reads every argument
        // with getString.
        bundle.putString("downloadcount", ""+profile.getDownloadcount());
        fragment.setArguments(bundle);

        t.replace(R.id.sample_content_fragment, fragment);
        t.addToBackStack(null);
        t.commit();

        // commit only schedules the transaction, so this count request goes out without waiting
        // for the detail view.
        String sUrl = "http://www.api-host.example/api/artworks/" +profile.getArtwork_id() +
                "/increase_previews_count";

        final Uri.Builder builder = Uri.parse(sUrl).buildUpon();

        AsyncHttpRequestKickUrl task = new AsyncHttpRequestKickUrl(getActivity(), profile.getArtwork_id());
        task.execute(builder);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Each popBackStack call queues one pop, so one call per entry empties the back
                // stack; with two entries it pops twice. The method still returns super's result
                // afterwards.
                for(int i = fm.getBackStackEntryCount();i > 0;i--){
                    fm.popBackStack();
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {

        // The fragment removes itself only when its view goes away while it is resumed.
        if (isResumed()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        // adapter is null when the stamp list was never set up; this catch covers that case as
        // well as any failure in recycle.
        try {
            adapter.recycle();
            setListAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // System.gc only asks the runtime to collect; it does not ensure anything is freed.
        System.gc();

        super.onDestroyView();
    }
}
