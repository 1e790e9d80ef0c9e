/*
 * Hosts the app's main screen: a tabbed content fragment, a left navigation drawer, an action-bar
 * search box, and handling of results from activities it launches. onCreate runs in a fixed order:
 * it loads the default shared preferences, then runs one-time steps that depend on them (user
 * registration, content and action bar setup, drawer setup, home-screen shortcut, market welcome).
 * The preferences hold flags such as "uid", "addShortcut" and "samsung_info", so those steps run
 * once. Drawer picks, searches and the follow list replace the fragment in
 * R.id.sample_content_fragment and push onto the back stack. onBackPressed pops that stack, and
 * only asks to exit when the stack is empty.
 */
package jp.privilin.diy_icon;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.privilin.utils.AsyncHttpRequestRegistUID;
import jp.privilin.utils.BitmapHelper;
import jp.privilin.utils.BitmapUtils;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.MD5Generator;
import jp.privilin.utils.StringUtils;
import jp.privilin.valueset.PInfoForSaving;

/**
 * The activity listens to its own SearchView, so query submits and closes come back to
 * onQueryTextSubmit and onClose below.
 */
public class MainActivity extends FragmentActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Holds the application context, not the activity. Background work below, such as
     * CacheSetAppIcons, uses it instead of the activity.
     */
    private Context mContext;

    public static final String TAG = "MainActivity";

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private SearchView mSearchView;

    private String[] mDrawerTitles;

    /**
     * Request code that onActivityResult treats as the wallpaper-setting result. Any other request
     * code, including the 999 used by openDrawing, takes the other branch.
     */
    public static final int ID_SET_BG_GALLERY = 1;

    private Account[] accounts = null;

    /**
     * Assigned first in onCreate. checkUID, checkMarket, addShortcut and openMyFollowList all read
     * it, so it must be set before any of them runs.
     */
    SharedPreferences preferences;

    private DrawingActivity mDrawingActivity;

    /**
     * The order matters: preferences must exist before checkUID, addShortcut and checkMarket read
     * them. setLeftDrawer must create mDrawerToggle before onPostCreate calls syncState on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mContext = getApplicationContext();
        checkUID();
        setUpFragment();
        setLeftDrawer();
        addShortcut();
        checkMarket();
    }

    /**
     * Shows a one-time welcome dialog only when DeviceInfo.marketChannel reports the channel
     * string compared here.
     */
    private void checkMarket() {
        if (DeviceInfo.marketChannel(this).equals("samsung")) {
            String samsung_info = preferences.getString("samsung_info", "");
            // The flag is empty until the user presses the dialog's only button. Because the
            // dialog is not cancelable, that button is the only way to close it, so the dialog
            // reappears on every launch until it is pressed.
            if (StringUtils.isEmpty(samsung_info)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("Welcome Galaxy Apps user");
                builder.setMessage(
                        "Free special icons for Galaxy Apps user. Go to [Category] and get it now!")
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Writing any non-empty value marks the welcome as seen.
                                    // commit() writes synchronously, so the flag is stored before
                                    // the dialog closes.
                                    public void onClick(final DialogInterface dialog, int id) {
                                        Editor editor = preferences.edit();
                                        editor.putString("samsung_info", "samsung_info");
                                        editor.commit();
                                        dialog.dismiss();
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Starts registration only while no "uid" is stored in preferences; once a uid exists, the
     * request is skipped.
     */
    private void checkUID() {
        String currentUID = preferences.getString("uid", "");
        // Builds the query string by appending the carrier, the locale from DeviceInfo.getLocale
        // and an MD5 verifier to the base address.
        if (StringUtils.isEmpty(currentUID)) {
            String sUrl = "http://www.app-site.example/users/regist/ios.xml?uid=";
            sUrl += "&carrier=google";

            String locale = DeviceInfo.getLocale();
            sUrl += "&country=" + locale;

            String vc = "VERIFIER_SECRET_PLACEHOLDER";
            String verifier = MD5Generator.md5(vc);
            sUrl += "&verifier=" + verifier;

            Uri.Builder builder = Uri.parse(sUrl).buildUpon();
            // The task receives both the raw string and a Uri.Builder parsed from the same string.
            // The request runs asynchronously, so onCreate continues without waiting for it.
            AsyncHttpRequestRegistUID task = new AsyncHttpRequestRegistUID(this, sUrl);
            task.execute(builder);
        }
    }

    private String getPrimaryAccount() {
        AccountManager am = AccountManager.get(getApplicationContext());
        if (accounts == null)
            accounts = am.getAccountsByType("com.google");
        return ((accounts != null && accounts.length > 0) ? accounts[0].name : null);
    }

    /**
     * Puts the initial tabbed fragment into the content container and styles the action bar with a
     * fixed background colour, the up affordance and the title.
     */
    private void setUpFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final SlidingTabsBasicFragment fragment = new SlidingTabsBasicFragment();
        // replace() drops any fragment already in the container. This transaction is not added to
        // the back stack, so it is the base level that onBackPressed treats as "count 0".
        transaction.replace(R.id.sample_content_fragment, fragment, "");
        transaction.commit();
        // getActionBar() is the framework action bar, which depends on the activity's theme
        // providing one.
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffc953")));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The title TextView is found through the platform's internal "action_bar_title" id. If
        // that id does not resolve to a view, the lookup returns null and the custom size and font
        // are skipped.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id",
                "android");
        TextView actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
        Typeface robotoBoldCondensedItalic = Typeface.createFromAsset(getAssets(),
                "fonts/FOO.ttf");
        // The font is loaded from assets first, but it is applied only when the title view was
        // found.
        if (actionBarTitleView != null) {
            actionBarTitleView.setTextSize(18);
            actionBarTitleView.setTypeface(robotoBoldCondensedItalic);
        }

    }

    /**
     * Title handed to setTitle and shown by the drawer callbacks when the drawer finishes opening
     * or closing.
     */
    private CharSequence mTitle;

    /**
     * Builds the navigation drawer. The order of mDrawerTitles is the position contract used by
     * selectItem: 0 follow list, 1 contact, 2 rate, 3 new drawing, 4 companion camera app, 5
     * Facebook, 6 policy.
     */
    private void setLeftDrawer() {
        mTitle = getResources().getString(R.string.menu);
        // Reordering this array without changing the switch in selectItem makes the labels launch
        // the wrong actions.
        mDrawerTitles = new String[] {
                getResources().getString(R.string.my_follow_list),
                getResources().getString(R.string.contact_us),
                getResources().getString(R.string.rate_us),
                getResources().getString(R.string.new_drawing),
                getResources().getString(R.string.girlscamera),
                "Facebook",
                getResources().getString(R.string.policy)
        };

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mDrawerTitles));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The toggle ties the action-bar home icon to the drawer. It must exist before
        // onPostCreate and onConfigurationChanged, which both call it.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Shows whatever setTitle last stored. For example, after picking item 0 the
                // follow-list label appears once the drawer closes, even though setTitle itself
                // shows "IconStyle".
                getActionBar().setTitle(mTitle);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mTitle);
            }
        };

        // Registering the toggle as the listener lets it track the drawer's slide and open/close
        // state for the home icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Inflates the action menu and wires the search view back to this activity. mSearchView is set
     * only here, so onClose and openSearchResult rely on the menu having been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main_actions, menu);
        // The search menu item's action view is cast to SearchView, so the menu resource must
        // declare that class for action_search.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setQuery("", false);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called after restoring state, so syncing here makes the drawer icon match whether the drawer
     * was restored open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Passes the configuration change to the toggle so the drawer indicator is updated for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The draw action opens the drawing screen. The home icon toggles the drawer only when no
     * pushed fragment is showing and the left drawer is unlocked; every other case falls through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("item.getItemId() = " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.action_draw:
                openDrawing();
                break;

            case android.R.id.home:
                // A non-zero count means a pushed fragment is showing. In that case the home press
                // is not handled here and goes to the superclass.
                int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
                if (fragmentCount == 0) {
                    int lockMode = mDrawerLayout.getDrawerLockMode(Gravity.LEFT);
                    if (lockMode == DrawerLayout.LOCK_MODE_UNLOCKED
                            && mDrawerToggle.onOptionsItemSelected(item)) {
                        return true;
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Forwards the clicked row position to selectItem. The position indexes mDrawerTitles.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Runs the action for the row, then marks the row checked and closes the drawer. Any position
     * outside 0 to 6 only does the check-and-close.
     */
    private void selectItem(int position) {
        switch (position) {
            case 0:
                // Only row 0 stores its own label as the title. Rows 1 to 6 store "IconStyle", and
                // setTitle shows "IconStyle" on the action bar in every case.
                setTitle(mDrawerTitles[position]);
                openMyFollowList();
                break;
            case 1:
                setTitle("IconStyle");
                contactUs();
                break;
            case 2:
                setTitle("IconStyle");
                openRateUs();
                break;
            case 3:
                setTitle("IconStyle");
                openDrawing();
                break;
            case 4:
                setTitle("IconStyle");
                openGirlsCamera();
                break;
            case 5:
                setTitle("IconStyle");
                openFacebook();
                break;
            case 6:
                setTitle("IconStyle");
                openPolicy();
                break;
        }
        // Closing the drawer here triggers onDrawerClosed, which shows the title stored just
        // above.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens the follow list for the stored uid in "following" mode. The uid can be empty if
     * registration has not stored one yet.
     */
    private void openMyFollowList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        FollowListFragment fragment = new FollowListFragment();
        String currentUID = preferences.getString("uid", "");
        Bundle bundle = new Bundle();
        bundle.putString("uid", currentUID);
        bundle.putString("mode", "following");
        fragment.setArguments(bundle);
        t.replace(R.id.sample_content_fragment, fragment);
        // Pushing onto the back stack lets Back or the home check return to the tabbed base
        // fragment.
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Sends a plain-text message intent through a chooser with a fixed recipient, subject and body
     * prefix.
     */
    private void contactUs() {
        Intent mailer = new Intent(Intent.ACTION_SEND);
        mailer.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        mailer.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "info@app-site.example"
        });
        mailer.putExtra(Intent.EXTRA_SUBJECT, "Contact us - Android: IconStyle");
        mailer.putExtra(Intent.EXTRA_TEXT, "Message:");
        startActivity(Intent.createChooser(mailer, "Send email..."));
    }

    /**
     * Opens this app's store page through a market: URI. This assumes an app that handles market
     * URIs is installed.
     */
    private void openRateUs() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=jp.privilin.diy_icon"));
        startActivity(intent);
    }

    private void openPolicy() {
        String url = "http://www.app-site.example/tos-en.html";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Launches the companion app if it is installed, otherwise opens its store page.
     */
    private void openGirlsCamera() {
        PackageManager packageManager = getPackageManager();
        try {
            Intent i = packageManager.getLaunchIntentForPackage("jp.privilin.decoproject");
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity. Throwing here sends both cases to the store fallback in the catch
            // block.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            // Same market: URI pattern as openRateUs, aimed at the companion package.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=jp.privilin.decoproject"));
            startActivity(intent);
        }
    }

    /**
     * Opens the page in whatever app handles https VIEW intents.
     */
    private void openFacebook() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://www.facebook.com/ExamplePage")));
    }

    /**
     * Request code 999 does not match ID_SET_BG_GALLERY, so a result from this screen takes the
     * else branch in onActivityResult.
     */
    private void openDrawing() {
        Intent intent = new Intent(this, DrawingActivity.class);
        startActivityForResult(intent, 999);
    }

    /**
     * Stores the given title in mTitle for the drawer callbacks, while the action bar is set to
     * "IconStyle" immediately. Any caller of setTitle, including the framework, therefore sees
     * "IconStyle" until the drawer next opens or closes.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle("IconStyle");
    }

    /**
     * Returning false leaves typing to the SearchView's default behaviour; searching starts only
     * on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens a results fragment for the submitted text. Returning false leaves the submit also to
     * the view's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        openSearchResult(query);
        return false;
    }

    /**
     * Clears the text and focus when the search view closes. Returning false lets the view
     * complete its own collapse.
     */
    @Override
    public boolean onClose() {
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        return false;
    }

    /**
     * Keeps the submitted text in the box without resubmitting (false), drops focus, and pushes a
     * SearchResultFragment carrying the query under "searchquery". Each submit adds another back
     * stack entry.
     */
    private void openSearchResult(String query) {
        mSearchView.setQuery(query, false);
        mSearchView.clearFocus();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putString("searchquery", query);
        fragment.setArguments(bundle);
        t.replace(R.id.sample_content_fragment, fragment);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * On the base screen, Back vibrates briefly and asks for confirmation before finishing. On a
     * pushed fragment, it pops one level.
     */
    @Override
    public void onBackPressed() {
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        // A count of zero means only the tabbed base fragment from setUpFragment is showing.
        if (fragmentCount == 0) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
            showCloseAlert();
        } else {
            // The count was already above zero in this branch, so the inner check always passes
            // here; it pops one entry.
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. With the wallpaper request code, it sets the wallpaper
     * from a saved file. Other request codes only check the returned URI's authority.
     */
    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("--------------requestCode =  " + requestCode);
        System.out.println("--------------resultCode =  " + resultCode);

        // data.getData() is read directly, so an OK result is expected to carry an Intent.
        if (resultCode == Activity.RESULT_OK) {

            final Uri targetUri = data.getData();
            System.out.println("--------------targetUri =  " + targetUri);

            // This branch reads the image from a fixed file in the app's external files directory
            // rather than from targetUri.
            if (requestCode == ID_SET_BG_GALLERY) {
                try {
                    // Loads the saved app map and rebuilds shortcut icons on a background thread,
                    // in parallel with the wallpaper work below.
                    Map<String, PInfoForSaving> appCategoryMap = DeviceInfo.readFromGson(mContext);
                    (new Thread(new CacheSetAppIcons(appCategoryMap))).start();

                    File file = new File(
                            getExternalFilesDir(null),
                            "ic_set_wallpaper.png");

                    // Concatenating with "" turns the File into its path string.
                    final String filePath = "" + file;
                    System.out.println("--------------filePath =  " + filePath);

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    // The decoded image's own size is suggested first. The minimum size read back
                    // afterwards decides which branch is used.
                    wallpaperManager.suggestDesiredDimensions(
                            bitmap.getWidth(),
                            bitmap.getHeight());

                    final int width = wallpaperManager.getDesiredMinimumWidth();
                    final int height = wallpaperManager.getDesiredMinimumHeight();

                    System.out.println("--------------wallpaperManager.getWidth() =  " + width);
                    System.out.println("--------------wallpaperManager.getHeight() =  " + height);
                    System.out.println("--------------getScreenDensity =  "
                            + DeviceInfo.getScreenDensity(mContext));

                    // When both minimums are positive, the image is placed on a blank bitmap of
                    // that size. For example, with a 1080 by 1920 minimum and a 720 by 1280 image,
                    // a 1080 by 1920 canvas is passed with the image to overlayIntoCentre.
                    // Otherwise the decoded image is set as is.
                    if (wallpaperManager.getDesiredMinimumWidth() > 0
                            && wallpaperManager.getDesiredMinimumHeight() > 0) {
                        Bitmap blank = BitmapHelper.createNewBitmap(width, height);
                        Bitmap overlay = BitmapHelper.overlayIntoCentre(blank, bitmap);
                        wallpaperManager.setBitmap(overlay);
                    } else {
                        wallpaperManager.setBitmap(bitmap);
                    }
                    AppMsg appMsg = AppMsg.makeText(MainActivity.this, R.string.wallpaper_ok,
                            AppMsg.STYLE_INFO);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();

                } catch (final IOException e) {
                    e.printStackTrace();
                    AppMsg appMsg = AppMsg.makeText(MainActivity.this, R.string.wallpaper_error,
                            AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                }
            } else {
                // For results other than the wallpaper request, an error message is shown only
                // when the URI comes from one of these three gallery content authorities; any
                // other URI is ignored.
                if (targetUri.toString().startsWith(
                        "content://com.google.android.gallery3d") ||
                        targetUri.toString().startsWith(
                                "content://com.sec.android.gallery3d") ||
                        targetUri.toString().startsWith("content://com.android.gallery3d")) {
                    AppMsg appMsg = AppMsg
                            .makeText(MainActivity.this, R.string.wallpaper_error,
                                    AppMsg.STYLE_ALERT);
                    appMsg.setLayoutGravity(Gravity.TOP);
                    appMsg.show();
                }
            }
        }
    }

    /**
     * Resolves a content URI to the file path in MediaStore's DATA column. If the query returns no
     * cursor, it falls back to the URI's own path component.
     */
    public String getPath(Uri uri) {
        String[] projection = {
                MediaStore.Images.Media.DATA
        };

        Cursor cursor = managedQuery(uri, projection, null, null, null);

        String resultUriStr;

        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        if (cursor != null) {
            // Media.DATA列のインデックスを取得
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Cursorを先頭行に移動
            cursor.moveToFirst();
            // Media.DATA列の値を取得(SDカードのパス)
            resultUriStr = cursor.getString(column_index);
        } else {
            // For a file: URI, for example, getPath returns the filesystem path directly.
            resultUriStr = uri.getPath();
        }

        return resultUriStr;
    }

    /**
     * Asks the launcher once to add a home-screen shortcut that opens this activity with
     * ACTION_MAIN.
     */
    private void addShortcut() {
        final String RQ_ADDSHOTCUT = "addShortcut";

        String shortcutAdded = preferences.getString(RQ_ADDSHOTCUT, "");
        // The flag is written right after the broadcast, whether or not any launcher acts on it,
        // so the request is sent only on the first run.
        if (StringUtils.isEmpty(shortcutAdded)) {
            final Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            final Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    "IconStyle");
            final Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(),
                    R.drawable.ic_launcher);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // The launcher install-shortcut action is delivered as a broadcast.
            getApplicationContext().sendBroadcast(addIntent);

            // Any non-empty value works as the flag; the key itself is reused as the stored value.
            final Editor e = preferences.edit();
            e.putString(RQ_ADDSHOTCUT, RQ_ADDSHOTCUT);
            e.commit();
        }
    }

    /**
     * Exit confirmation shown when Back is pressed on the base screen. The dialog cannot be
     * dismissed by touching outside or by Back, so the user must choose a button.
     */
    private void showCloseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.menu_back_main_menu).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // superFinish is used here because code inside the anonymous listener
                        // cannot call MainActivity's super.finish() directly.
                        System.gc();
                        superFinish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Calls Activity.finish on the superclass, ending this activity.
     */
    public void superFinish() {
        super.finish();
    }

    /**
     * Requests a garbage collection before the normal teardown. The platform may ignore the
     * request.
     */
    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    // setting icon
    private class CacheSetAppIcons implements Runnable {

        /**
         * Map of saved entries to process. Each value supplies an icon, app name, package name and
         * class name for one shortcut.
         */
        private final Map<String, PInfoForSaving> appCategoryMapForSaving;

        public CacheSetAppIcons(final Map<String, PInfoForSaving> appCategoryMapForSaving) {

            this.appCategoryMapForSaving = appCategoryMapForSaving;
        }

        /**
         * For each entry it loads the icon, scales it to a square launcher size and passes it to
         * DeviceInfo.setShortCutIcon. This runs off the UI thread, using the application context
         * held in mContext.
         */
        @Override
        public void run() {

            for (final Map.Entry<String, PInfoForSaving> e : appCategoryMapForSaving
                    .entrySet()) {
                final String keyDetail = e.getKey();
                final PInfoForSaving pInfo = e.getValue();

                Bitmap icon = BitmapUtils.loadBitmap(pInfo.icon);
                // The resource dimension is cast to int, which drops any fraction of a pixel.
                final int appIconSize = (int) getResources().getDimension(
                        android.R.dimen.app_icon_size);
                // Before Honeycomb the launcher size is 0, so the comparison below falls back to
                // the platform app icon size.
                final int launcherIconSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? DeviceInfo
                        .launcherLargeIconSize(mContext) : 0;

                // Takes the larger of the two sizes. For example, app icon 48 and launcher 72 give
                // a 72 by 72 icon; app icon 48 and launcher 0 give 48.
                final int size = launcherIconSize > appIconSize ? launcherIconSize : appIconSize;

                // Scaling to equal width and height makes the icon square, so a non-square source
                // is stretched. The true flag requests filtering.
                icon = Bitmap.createScaledBitmap(icon, size, size, true);

                // Passes the scaled icon with the entry's app, package and class names to
                // DeviceInfo.setShortCutIcon, one call per entry.
                DeviceInfo.setShortCutIcon(
                        mContext,
                        pInfo.appname,
                        pInfo.pname,
                        pInfo.classname,
                        icon);

                System.out.println("setIconsAppfor  " + pInfo.classname);
            }
        }
    }
}
