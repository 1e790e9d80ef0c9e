/*
 * Shows a grid of stamp search results that it downloads as XML, one page at a time. setView
 * builds the header, picks the query and the first page URL, then starts a worker thread.
 * getOrdersForFollow downloads and parses a page on that thread. It then moves to the UI thread,
 * appends the items to allList and runs callBackForFollow. A pull to refresh clears the list and
 * starts again at page 1, and the public loadNextPage fetches the following page. The counter
 * loads is shared by all these paths, and page, loadUrl and searchquery are written from both
 * worker threads and the UI thread.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.privilin.adapter.GridImageAdapter;
import jp.privilin.parser.FollowShowXMLParser;
import jp.privilin.utils.AsyncHttpRequestKickUrl;
import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RecommendFragment extends BaseFragment {
	/**
	 * The one list the adapter shows. Items are added only on the UI thread, and item clicks index
	 * into it by grid position.
	 */
	private ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	private GridImageAdapter adapter;
	/**
	 * One-based page number placed in the URL. A refresh's worker resets it to 1 and loadNextPage
	 * increments it.
	 */
	private int page = 1;		
	private Context mContext;
	private SharedPreferences preferences;
	private GridView gridview;
	private SwipeRefreshLayout refresh;
	
	private TextView textViewResult;
	
	private String searchquery;
	private String loadUrl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		// The application context, not the activity, is kept, because worker threads later read
		// resources through it.
		mContext = activity.getApplicationContext();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
        NetworkChecker.checkNetWork(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, so setView never runs and refresh, gridview
		// and adapter stay null.
		if (container == null) {
			return null;
		}		
        setHasOptionsMenu(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);		
        ColorDrawable colorDrawable = new ColorDrawable(
        		Color.parseColor("#83dbe8"));
        actionBar.setBackgroundDrawable(colorDrawable);
        RelativeLayout rl = 
            (RelativeLayout)inflater.inflate(
                R.layout.recommendfragment, container, false);
   		// If setView throws, the partly set up layout is still returned and an error alert is
   		// shown at the top.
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
	
   	/**
   	 * Set by each finished load: true when a page had fewer than 20 items, none at all, or failed.
   	 * It is passed to adapter.setLastPage and decides the first notify in callBackForFollow.
   	 */
   	boolean inLastPage = false;    	
	/** Counts the list's fresh starts: a load begun before the latest start adds nothing. */
	private int loads = 0;

	private void setView(RelativeLayout rl) {
		
		refresh = (SwipeRefreshLayout)rl.findViewById(R.id.refresh);
    	refresh.setColorScheme(R.color.darkblue,
                R.color.darkgreen,
                R.color.darkpurple,
                R.color.darkorange);
    	refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {							
				// The grid is emptied before the new request so old cells vanish at once. loads is
				// raised here on the UI thread, so an older load is dropped when it returns.
				// Example: the first load holds 1, a pull makes loads 2, and when load 1 finishes
				// 1 != 2, so nothing is appended.
				allList.clear();
				gridview.invalidateViews(); 
		        adapter.notifyDataSetInvalidated();
		        final int load = ++loads;
		        new Thread(new Runnable() {
		            @Override public void run() {
		            	try {	
		            		page = 1;
		            		String currentUID = preferences
		            			.getString("uid", "");
		            		String locale =
				                mContext.getResources()
				                    .getConfiguration().locale.getCountry();                        
				            String finalQuery = null;
				            try {
				                // Encodes the query for the words parameter, so "cute kitty"
				                // becomes "cute+kitty". UTF-8 must be supported by every Java
				                // platform, so the fallback to the raw argument is not reached in
				                // practice.
				                finalQuery = URLEncoder.encode(searchquery, "utf-8");
				            } catch (UnsupportedEncodingException e) {
				                e.printStackTrace();
				                finalQuery = getArguments().getString("searchquery");
				            }
				            
		            		// Example: uid "abc", words "cute", country "US" and page 1 give
		            		// ...search.xml?uid=abc&counterpart_type=Stamp&words=cute&locale=US&page=1.
		            		// If no uid is stored, the uid value is empty.
		            		loadUrl = "http://www.stamp-service.example/api/artworks/search.xml?"
					    			+"uid="+currentUID+"&counterpart_type=Stamp&words="
					    			+finalQuery+"&locale="
					    			+locale+"&page="+page;
		            		getOrdersForFollow(loadUrl, load);
		            	} catch (Exception e) {
		            		System.out.println("XML Pasing Excpetion = " + e);
		            	}
		            }
		        }).start();
			}
		});
    	    
		// This may be null. In that case the else branch below replaces it with a random word.
		searchquery = getArguments().getString("searchquery");
		String currentUID = preferences.getString("uid", "");
		String locale =
            mContext.getResources()
                .getConfiguration().locale.getCountry();    
		
	    String thumbnails = getArguments().getString("thumbnails");
	    String image_s = getArguments().getString("image_s");
	    String name = getArguments().getString("name");
	    
    	RelativeLayout relativeLayoutTitle = 
    		(RelativeLayout)rl.findViewById(R.id.relativeLayoutTitle);
		
		// The header is used only when both query and name are passed. Even then it is hidden for
		// the name "square_icon".
		if (searchquery != null && name != null) {			
			if ("square_icon".equals(name)) {
				relativeLayoutTitle.setVisibility(View.GONE);
			}
			else {
				relativeLayoutTitle.setVisibility(View.VISIBLE);
			}
			// Opens UserProfilesFragment for the uid argument in the content container. The
			// transaction is added to the back stack, so Back returns here.
			relativeLayoutTitle.setOnClickListener(
		    		new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
			    	FragmentManager fm = 
		    			getActivity().getSupportFragmentManager();
					FragmentTransaction t = fm.beginTransaction();
				    UserProfilesFragment fragment = 
				    	new UserProfilesFragment();
				    Bundle bundle = new Bundle();
				    bundle.putString("uid", 
				    		getArguments().getString("uid"));
				    fragment.setArguments(bundle);
				    t.replace(R.id.sample_content_fragment, fragment);
				    t.addToBackStack(null);
				    t.commit();
				}
			});
		    ImageView imageViewStamp = 
		    		(ImageView)rl.findViewById(R.id.imageViewStamp);
		    ImageView imageViewAvatar = 
		    		(ImageView)rl.findViewById(R.id.imageViewAvatar);
		    TextView textViewName = 
		    		(TextView)rl.findViewById(R.id.textViewName);
		    
		    textViewName.setText(name);
		    Picasso.with(mContext).load(thumbnails).into(imageViewStamp);	
		    // Draws the avatar as an oval with a 1dp white border. fit() scales the image to the
		    // ImageView's size.
		    Transformation transformation = new RoundedTransformationBuilder()
			    .borderColor(Color.WHITE)
			    .borderWidthDp(1)
			    .cornerRadiusDp(1)
			    .oval(true)
			    .build();
			Picasso.with(mContext).load(image_s)
				.fit().transform(transformation).into(imageViewAvatar);
			}
		else {
			relativeLayoutTitle.setVisibility(View.GONE);
			// nextInt(6) yields 0 to 5, one value per case, so the default branch is never taken.
			int randomNum = new Random().nextInt(6);
			switch (randomNum) {
				case 0: 
					searchquery = "emoji";
				break;
				case 1: 
					searchquery = "cute";
				break;
				case 2: 
					searchquery = "kitty";
				break;
				case 3: 
					searchquery = "disney";
				break;
				case 4: 
					searchquery = "illustrator";
				break;
				case 5: 
					searchquery = "facebook";
				break;
				default:
					searchquery = "cute";
				break;			
			}
		}
		
		textViewResult = (TextView)rl.findViewById(R.id.textViewResult);	
		String done = getResources().getString(R.string.set_done);
		// The label is the set_done string followed by the raw, unencoded query.
		textViewResult.setText(done+searchquery);
	    
        String finalQuery = null;
        try {
            finalQuery = URLEncoder.encode(searchquery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalQuery = getArguments().getString("searchquery");
        }
        
		loadUrl = "http://www.stamp-service.example/api/artworks/search.xml?"
    			+"uid="+currentUID+"&counterpart_type=Stamp&words="
    			+finalQuery+"&locale="
    			+locale+"&page="+page;
		    			
	    gridview = (GridView) rl.findViewById(R.id.gridViewList);
		// The adapter works over allList itself, so appending to that list and notifying is how
		// new items appear.
		adapter = new GridImageAdapter(this, mContext, allList,"RecommendFragment");
	    gridview.setAdapter(adapter);
	    
	    // Copies the tapped item into arguments for HomeFragmentDetails, prefixing each path with
	    // the contents host. It then sends a request to that artwork's increase_previews_count
	    // endpoint on an AsyncHttpRequestKickUrl task.
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View v,
	        		int position, long id) {
	    		FragmentManager fm = getActivity().getSupportFragmentManager();
			    FragmentTransaction t = fm.beginTransaction();
			    HomeFragmentDetails fragment = new HomeFragmentDetails();
			    Bundle bundle = new Bundle();
			    bundle.putString("thumbnails", "http://contents.stamp-service.example"+allList.get(position).getThumbnailpath());
			    bundle.putString("path", "http://contents.stamp-service.example"+allList.get(position).getPath());
			    bundle.putString("image_s", "http://contents.stamp-service.example"+allList.get(position).getImage_s());
			    bundle.putString("uid", allList.get(position).getUid());
			    bundle.putString("name", allList.get(position).getName());
			    bundle.putString("tag1", allList.get(position).getTag1());
			    bundle.putString("national_flag_s", "http://contents.stamp-service.example"+allList.get(position).getNational_flag_s());
			    // The count becomes a string through concatenation with "".
			    bundle.putString("downloadcount", allList.get(position).getDownloadcount()+"");			    
			    fragment.setArguments(bundle);
			    t.replace(R.id.sample_content_fragment, fragment);
			    t.addToBackStack(null);
			    t.commit();
			    
	            String sUrl = "http://www.stamp-service.example/api/artworks/"
	    				+allList.get(position).getArtwork_id()
	    				+"/increase_previews_count";
		        Uri.Builder builder = Uri.parse(sUrl).buildUpon();    
	            new AsyncHttpRequestKickUrl(
		    			getActivity(), 
		    			allList.get(position).getArtwork_id()).execute(
		    				new Uri.Builder[] { builder });    			    
				
	        }
	    });
	    
	    // The first load starts only when the list is empty. When the view is rebuilt while
	    // allList still holds items, for example after returning from the back stack, no request
	    // is sent.
	    if (allList.size()==0) {
	    	 final int load = ++loads;
	    	 new Thread(new Runnable() {
			      @Override public void run() {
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
     * Runs on a worker thread and blocks on the network. load is the value loads had when this
     * load began.
     */
    private void getOrdersForFollow(String loadUrl, final int load) {
    	FollowShowXMLParser parsed = null;
    	try {
        // the spinner is a view: it turns on from the UI thread
        getActivity().runOnUiThread(new Runnable() { public void run() { refresh.setRefreshing(true); } });
        /* Get a SAXParser from the SAXParserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance(); 
        SAXParser sp = spf.newSAXParser(); 	
        /* Get the XMLReader of the SAXParser we created. */
        XMLReader xr = sp.getXMLReader();
        /* Resolve every external entity to empty content. */
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        
        /* Create a new ContentHandler and apply it to the XML-Reader */
        System.out.println("URL---------"+loadUrl);
        URL sourceUrl = new URL(loadUrl);
        FollowShowXMLParser parser = new FollowShowXMLParser();
  	    xr.setContentHandler(parser);
        
        /* Parse the xml-data from our URL. */
        InputStream in = sourceUrl.openStream();
        // The stream is closed even when parsing throws. That exception then reaches the outer
        // catch with parsed still null.
        try {
            xr.parse(new InputSource(in));
        } finally {
            in.close();
        }
        // Only a parse that finishes completely counts, so a half-read response is treated as a
        // failure.
        parsed = parser;
      } catch (Exception e) { 
        e.printStackTrace();
      }
    	// This sits outside the try, so the spinner is stopped even when the download or parse
    	// fails, which says so; a load that a refresh overtook changes nothing.
    	// Results come back in this parser's own list. A page with fewer than 20 items, or none
    	// at all, marks the last page; exactly 20 means more may follow. The list changes on the
    	// UI thread, in the same turn as the callback's notify.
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
            	  if (parser.sitesAllList.size() < 20) {
            		 inLastPage = true;
            	  }
            	  else {
            		 inLastPage = false;
            	  }
              }
              else {
            	  inLastPage = true;
              }
              adapter.setLastPage(inLastPage);
            }
            else {
              // a failed load says so, not "last page", and the list asks for no further page
              // until a pull starts it again at page 1
              inLastPage = true;
              adapter.setLastPage(true);
              refresh.setRefreshing(false);
              AppMsg appMsg = AppMsg.makeText(getActivity(),
                  R.string.error, AppMsg.STYLE_ALERT);
              appMsg.setLayoutGravity(Gravity.TOP);
              appMsg.show();
              return;
            }
    	    // Runs in the same UI task as the addAll above, so the adapter never sees the list
    	    // changed without a notify.
    	    callBackForFollow.run();
    	  }
    	});
     }
    
  /**
   * Stops the spinner and shows a "last page" notice while the list is still empty. The final
   * notify runs in every case, so items appended on the last page are shown too.
   */
  private Runnable callBackForFollow = new Runnable() {
      @Override
      public void run() {
          refresh.setRefreshing(false);
			if (allList != null && allList.size() > 0 ){
            	if (!inLastPage) {
            		try {
            			adapter.notifyDataSetChanged();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
            	}
           }
            else {
            	// Reached after a successful load leaves the list empty, such as a search with no
            	// results at all.
            	String msg = "last page";
	            AppMsg appMsg = AppMsg.makeText(getActivity(), 
		        		msg, AppMsg.STYLE_INFO);
	        	appMsg.setLayoutGravity(Gravity.TOP);
			    appMsg.show();
            }
            adapter.notifyDataSetChanged();
      }
  };
  
  /**
   * Uses the current loads value without raising it, so a refresh started during this request
   * makes its result be dropped. page is raised before the request and stays raised if the load
   * fails. Example: page 2 becomes 3, and the URL ends in page=3.
   */
  public void loadNextPage() {
	  	// The worker turns the spinner back on when the download starts.
	  	refresh.setRefreshing(false);
	  	page++;					  	
	  	final int load = loads;
		String currentUID = preferences.getString("uid", "");
	    
        String finalQuery = null;
        try {
            finalQuery = URLEncoder.encode(searchquery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalQuery = getArguments().getString("searchquery");
        }
	    
	    String locale =
            mContext.getResources()
                .getConfiguration().locale.getCountry();                
		loadUrl = "http://www.stamp-service.example/api/artworks/search.xml?"
			+"uid="+currentUID+"&counterpart_type=Stamp&words="
			+finalQuery+"&locale="
			+locale+"&page="+page;					    		  
	  	new Thread(new Runnable() {
	        @Override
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
public boolean onOptionsItemSelected(MenuItem item) {
	 switch (item.getItemId()) {
      case android.R.id.home:
          FragmentManager fm = getActivity().getSupportFragmentManager();
          // Counts the back-stack entries once and pops that many times, so with 3 entries all 3
          // are popped and the first screen shows.
          for(int i = fm.getBackStackEntryCount(); i > 0; i--){
        	  fm.popBackStack();
          }               
      break;
      default:
      break;
	 }
	 // The parent's result is returned, so this handler does not report the home item as consumed.
	 return super.onOptionsItemSelected(item);
}

@Override
  public void onDestroy() {
	  // While still resumed, the fragment removes itself through its own transaction.
	  if (isResumed()) {
	    FragmentManager manager = getFragmentManager();
	    FragmentTransaction trans = manager.beginTransaction();
	    trans.remove(this);
	    trans.commit();
	  }
	  // adapter is null when no view was built, and the catch keeps that case from stopping
	  // super.onDestroy.
	  try {
		  adapter.recycle();
		  allList.clear();
      	Crouton.cancelAllCroutons();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  // This only asks the VM to collect garbage; it may do nothing.
	  System.gc();
	  super.onDestroy();
  }
 
}
