/*
 * Static helpers that read the device and app environment (manifest metadata, locale, display,
 * external storage, launcher) and persist the app category map. The methods keep no state of their
 * own. The map lives in the "pref" SharedPreferences file as one JSON string, written by
 * saveToGson and read back by readFromGson under the same key, so the two must change together.
 * The folder helpers all rebuild the same IconStyle root on external storage and create it when it
 * is missing.
 */
package jp.privilin.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import jp.privilin.valueset.PInfoForSaving;

/**
 * デバイス情報を取得・操作をするためのクラスです。
 *
 */
@SuppressWarnings("deprecation")
public class DeviceInfo {

    //-------------------------------------------------
    // チャネル
    //-------------------------------------------------
    /**
     * マーケットチャネル（UMENG_CHANNEL）の取得
     * @param context Context
     * @return String
     */
    public static String marketChannel(Context context) {
        // Stays null when the package lookup fails, so callers receive null rather than an
        // exception.
        String channel = null;
        try {
            channel = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
//-------------------------------------------------
    // ロケール
    //-------------------------------------------------
    /**
     * ロケールの取得
     * @return String
     */
    public static String getLocale() {
        // The default locale string, such as "ja_JP", is matched exactly and mapped to a short
        // tag, with Chinese keeping its region as "zh-TW" or "zh-CN". Anything else, including a
        // bare "ja" or "fr_CA", becomes "en".
        String locale = Locale.getDefault().toString();
        if (locale.equals("zh_TW")) {locale = "zh-TW";}
        else if (locale.equals("zh_CN"))   {locale = "zh-CN";}
        else if (locale.equals("ja_JP"))   {locale = "ja";}
        else if (locale.equals("ko_KR"))   {locale = "ko";}
        else if (locale.equals("in_ID"))   {locale = "id";}
        else if (locale.equals("th_TH"))   {locale = "th";}
        else if (locale.equals("vi_VN"))   {locale = "vi";}
        else if (locale.equals("ms_MY"))   {locale = "ms";}
        else if (locale.equals("fr_FR"))   {locale = "fr";}
        else if (locale.equals("es_ES"))   {locale = "es";}
        else if (locale.equals("es_US"))   {locale = "es";}
        else if (locale.equals("hi_IN"))   {locale = "hi";}
        else {locale = "en";}
        return locale;
    }

    //-------------------------------------------------
    // 画面
    //-------------------------------------------------
    /**
     * 画面の幅（px）を取得
     * @param context Context
     * @return Integer
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        try {
            // getSize needs API 13. On older devices the missing method surfaces as
            // NoSuchMethodError, and the deprecated getWidth and getHeight fill the point instead.
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point.x;
    }
    /**
     * 画面密度を取得
     * @param context Context
     * @return Integer
     */
    public static int getScreenDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            // ldpi 120dpi
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            // mdpi 160dpi
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            // xhdpi 320dpi
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_400) {
            // 400dpi
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            // xxhdpi 480dpi
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            // xxxhdpi 640dpi
        }
        // Whichever bucket matches, the raw densityDpi is returned, for example 480 on an xxhdpi
        // screen, and in-between values such as 420 pass through as they are.
        return metrics.densityDpi;
    }

    public static String getFileDirectory() {
        // mkdirs creates the IconStyle root and any missing parents on external storage; the path
        // is returned whether or not creation succeeded.
        File f = new File(Environment.getExternalStorageDirectory().getPath()+ "/IconStyle");

        if(!f.exists()){
            f.mkdirs();
        }

        return f.getPath();
    }

    public static String getFileDirectoryForLocalIcons() {
        File f = new File(Environment.getExternalStorageDirectory().getPath()+ "/IconStyle");

        if(!f.exists()){
            f.mkdirs();
        }

        // Only the IconStyle root is created; the local_icons subfolder is named here and left for
        // the caller to create.
        return getFileDirectory() +"/local_icons";
    }

    public static String getFileDirectoryForLocalAppList() {
        File f = new File(Environment.getExternalStorageDirectory().getPath()+ "/IconStyle");

        if(!f.exists()){
            f.mkdirs();
        }

        // As above, only the root is created; save_local_app_list is returned as a path the caller
        // must create.
        return getFileDirectory() +"/save_local_app_list";
    }

    /// GSON - start ///

    public static void saveToGson(Context mContext, Map<String, PInfoForSaving> appCategoryMapForSaving){
        //SharedPreferencesの用意
        SharedPreferences pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        //gson
        Gson gson = new Gson();

        //アプリ一覧をjsonに変換
        String mapForSaving = gson.toJson(appCategoryMapForSaving);
        //保存
        pref.edit().putString("appCategoryMapForSaving", mapForSaving).commit();
    }

    /**
     * Reads back the JSON that saveToGson wrote, from the same file and key. When nothing was
     * saved, the empty default makes Gson return null, so callers get null rather than an empty
     * map.
     */
    public static Map<String, PInfoForSaving> readFromGson(Context mContext){

        //SharedPreferencesを呼び出し
        SharedPreferences pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        //gson
        Gson gson = new Gson();
        //保存されたjsonの書き込み場所を用意
        Type type = new TypeToken<Map<String, PInfoForSaving>>() {}.getType();
        //保存されたjsonの取り出し
        return gson.fromJson(
                pref.getString("appCategoryMapForSaving",""),
                type);
    }

    /// GSON - end ///


    public static void setShortCutIcon(Context mContext, String appname, String pname, String selectAppClass, Bitmap selectBitmap){

        // An explicit MAIN intent aimed at one activity; it becomes the shortcut's launch target.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        mContext.getPackageManager();
        try{
            //クラス名に応じたコンポーネントの生成。
            ComponentName comp = new ComponentName(pname, selectAppClass);
            shortcutIntent.setComponent(comp);

            if(shortcutIntent != null){
            }else{
                throw new PackageManager.NameNotFoundException();
            }
        }catch(PackageManager.NameNotFoundException  e){
            System.out.println("-------------------------------------------------------------");
            System.out.println("error "+e);
            System.out.println("-------------------------------------------------------------");
            return;
        }
        try {
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);
            // The bitmap travels inside the broadcast intent, so its size is bounded by the binder
            // transaction limit.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, selectBitmap);

            // Sending the uninstall broadcast before the install broadcast, with the same name and
            // intent, lets a launcher that handles both actions replace an existing shortcut
            // instead of adding a second one.
            addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            mContext.sendBroadcast(addIntent);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.sendBroadcast(addIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getLauncherLargeIconSize exists from API 11, matching the TargetApi annotation; it returns
     * the launcher's preferred large icon size in pixels.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int launcherLargeIconSize(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLauncherLargeIconSize();
    }
}
