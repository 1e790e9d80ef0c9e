/*
 * Lets the user pick one of four bundled background images and set it as the device wallpaper.
 * Each of four image buttons calls prepareWallPaper, which asks for confirmation and then calls
 * setWallPaper with that button's id. setWallPaper maps the id to a drawable. When the wallpaper's
 * desired minimum size is square, it scales and applies the image directly. Otherwise it shows a
 * crop panel locked to the screen's aspect ratio, and the crop button's setCropWallPaper applies
 * the chosen region and hides the panel. Results appear as top-aligned alerts, and a separate path
 * builds a system crop intent that writes into a file in the app's external files directory.
 */
package jp.privilin.diy_icon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.AbstractCollection;

import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.BitmapHelper;
import jp.privilin.utils.NetworkChecker;
import jp.privilin.valueset.UserProfile;

/**
 * 壁紙設定
 * 壁紙縦横比が1:1じゃないときはcropImageViewで切り抜く
 */
public class WallpaperListFragment extends BaseFragment
{
    /** コンテキスト */
    private Context mContext;
    /** SharedPreferences */
    private SharedPreferences preferences;
    /** RelativeLayout */
    private RelativeLayout crop_view;
    /** CropImageView */
    private CropImageView cropImageView;
    @SuppressWarnings("unused")
    /** AbstractCollection */
    private AbstractCollection<UserProfile> allListForStamp;

    /**
     * アクティビティにアタッチされた時の処理
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setWallPaper decodes the bundled drawables through this context's resources.
        mContext = activity.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        NetworkChecker.checkNetWork(activity);
    }

    /**
     * Viewに表示する内容
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, setView never runs and the crop panel and buttons are never wired.
        if (container == null) {
            return null;
        }
        setHasOptionsMenu(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //back key有効
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#83dbe8")));

        final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.wallpaperlistfragment, container, false);
        // Exceptions from setView are only printed, and the layout is returned anyway, so any
        // buttons not yet wired stay inactive.
        try {
            setView(rl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rl;
    }

    private void setView(RelativeLayout rl) {
        crop_view = (RelativeLayout) rl.findViewById(R.id.crop_view);
        // The crop panel starts hidden; setWallPaper shows it only for a non-square desired size,
        // and setCropWallPaper hides it again.
        crop_view.setVisibility(View.GONE);
        cropImageView = (CropImageView)rl.findViewById(R.id.CropImageView);
        cropImageView.setGuidelines(1);
        // fixed, so that the frame keeps the screen's ratio set in setWallPaper and the crop is not stretched
        cropImageView.setFixedAspectRatio(true);
        // The crop button applies whatever region the frame holds when it is pressed.
        Button buttonCrop = (Button)rl.findViewById(R.id.buttonCrop);
        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setCropWallPaper();
            }
        });

        // Each button passes its own view id, which setWallPaper maps to one of the four
        // drawables.
        ImageButton imageButton1 = (ImageButton) rl.findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prepareWallPaper(R.id.imageButton1);
            }
        });

        ImageButton imageButton2 = (ImageButton) rl.findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prepareWallPaper(R.id.imageButton2);
            }
        });

        ImageButton imageButton3 = (ImageButton) rl.findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prepareWallPaper(R.id.imageButton3);
            }
        });

        ImageButton imageButton4 = (ImageButton) rl.findViewById(R.id.imageButton4);
        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prepareWallPaper(R.id.imageButton4);
            }
        });
    }

    /**
     * confirm dialog
     * @param buttonId image作成の準備
     */
    private void prepareWallPaper(final int buttonId) {
        // Nothing is applied until the user confirms; Cancel only dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.category_wallpaper));
        alertDialog.setMessage(getString(R.string.set_wallpaper));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                setWallPaper(buttonId);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a system crop intent sized from the screen. Example: a 1080x1920 screen gives an
     * aspect of 540:960 and an output of 540x960, which keeps the screen's ratio at half size.
     */
    @SuppressWarnings("unused")
    private void performCrop(Uri picUri) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            System.out.println("--------------DisplayMetrics.getWidth() =  " + width);
            System.out.println("--------------DisplayMetrics.getHeight() =  " + height);
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");

            //aspect ratios for cropping
            cropIntent.putExtra("aspectX", width / 2);
            cropIntent.putExtra("aspectY", height / 2);
            //output image sizes
            cropIntent.putExtra("outputX", width / 2);
            cropIntent.putExtra("outputY", height / 2);

            // With return-data false, the crop result goes to the output Uri instead of coming
            // back inside the result intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("scale", false);
            cropIntent.putExtra("scaleUpIfNeeded", false);

            //set uri path
            Uri croppedUri = newImageFile();
            // newImageFile deletes any earlier file of the same name first, so each crop writes
            // into a fresh file.
            cropIntent.putExtra("output", croppedUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            //start the activity
            getActivity().startActivityForResult(cropIntent, 9999);

        } catch (ActivityNotFoundException anfe) {
            // The intent throws ActivityNotFoundException when no installed app handles this crop
            // action, and the user gets a short toast.
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * croppedImageBitmapを壁紙に設定
     */
    private void setCropWallPaper() {
        try {
            // The frame is locked to the screen ratio, so scaling the crop to full screen keeps
            // its proportions. Example: on a 1080x1920 screen a 540x960 crop is doubled on both
            // axes.
            Bitmap bitmap = cropImageView.getCroppedImage();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            // The screen size is suggested first, and then the desired minimum size is read back
            // to choose between the two branches.
            wallpaperManager.suggestDesiredDimensions(width, height);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // When both desired dimensions are positive, the scaled image is passed with a new
            // bitmap of that size to BitmapHelper.overlayIntoCentre; otherwise it is set as it is.
            if (wallpaperManager.getDesiredMinimumWidth() > 0 && wallpaperManager.getDesiredMinimumHeight() > 0) {
                Bitmap newBitmap = BitmapHelper.createNewBitmap(
                    wallpaperManager.getDesiredMinimumWidth(), wallpaperManager.getDesiredMinimumHeight());
                Bitmap overlayBitmap = BitmapHelper.overlayIntoCentre(newBitmap, bitmap);
                wallpaperManager.setBitmap(overlayBitmap);
            } else {
                wallpaperManager.setBitmap(bitmap);
            }

            AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.wallpaper_ok, AppMsg.STYLE_INFO);
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        } catch (IOException e) {
            e.printStackTrace();
            AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.wallpaper_error, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        }
        crop_view.setVisibility(View.GONE);
    }

    /**
     * 壁紙を設定する 画像を中心に合成する
     * @param buttonId 押されたボタンのID
     */
    private void setWallPaper(int buttonId) {
        try {
            Bitmap bitmap;
            // An id matching none of the four buttons falls back to the first background.
            if (buttonId == R.id.imageButton1) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_01);
            } else if (buttonId == R.id.imageButton2) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_02);
            } else if (buttonId == R.id.imageButton3) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_03);
            } else if (buttonId == R.id.imageButton4) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_04);
            } else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_01);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            System.out.println("--------------DisplayMetrics.getWidth() =  " + width);
            System.out.println("--------------DisplayMetrics.getHeight() =  " + height);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            System.out.println("--------------wallpaperManager.getWidth() =  " + wallpaperManager.getDesiredMinimumWidth());
            System.out.println("--------------wallpaperManager.getHeight() =  " + wallpaperManager.getDesiredMinimumHeight());
            // Example on a 1080x1920 screen: a desired 1920x1920 size scales the image to
            // 1080x1920 and centres it at that size, while a desired 2160x1920 size opens the crop
            // panel instead.
            if (wallpaperManager.getDesiredMinimumWidth() == wallpaperManager.getDesiredMinimumHeight()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                if (wallpaperManager.getDesiredMinimumWidth() > 0 && wallpaperManager.getDesiredMinimumHeight() > 0) {
                    Bitmap newBitmap = BitmapHelper.createNewBitmap(
                        wallpaperManager.getDesiredMinimumWidth(), wallpaperManager.getDesiredMinimumHeight());
                    Bitmap overlayBitmap = BitmapHelper.overlayIntoCentre(newBitmap, bitmap);
                    wallpaperManager.setBitmap(overlayBitmap);
                } else {
                    wallpaperManager.setBitmap(bitmap);
                }
                AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.wallpaper_ok, AppMsg.STYLE_INFO);
                appMsg.setLayoutGravity(Gravity.TOP);
                appMsg.show();
            } else {
                crop_view.setVisibility(View.VISIBLE);
                // Combined with the fixed aspect ratio set in setView, the user can only select
                // regions shaped like the screen.
                cropImageView.setAspectRatio(width, height);
                cropImageView.setImageBitmap(bitmap);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.wallpaper_error, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        } catch (IOException e) {
            e.printStackTrace();
            AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.wallpaper_error, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // Home pops one back-stack entry when there is one, and either way the superclass's result
        // is returned.
        case android.R.id.home:
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // NOTE: This will work only if we have added all Fragment to BackStack
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps getTempFile, which returns null when external storage is not mounted.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    private File getTempFile() {
        if (isSDCARDMounted()) {
            File f = new File(Environment.getExternalStorageDirectory(), "TEMP_PHOTO_FILE");
            try {
                // A failure to create the file is ignored, and the File object is returned anyway.
                f.createNewFile();
            } catch (IOException e) {

            }
            return f;
        } else {
            return null;
        }
    }

    /**
     * Always the same file name, so each call replaces the previous output file.
     */
    public Uri newImageFile() {
        return Uri.fromFile(createFile("ic_set_wallpaper.jpg"));
    }

    private File createFile(String fileName) {
        File file = null;
        if (isSDCARDMounted()) {
            file = new File(getActivity().getExternalFilesDir(null), fileName);
            try {
                // An existing file is deleted and recreated, so the crop output starts empty. If
                // that fails a toast appears and the File is still returned; if storage is not
                // mounted the result is null.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "error_cannot_create_temp_file on SD card", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "error_no_sd_card_present", Toast.LENGTH_LONG).show();
        }

        return file;
    }

    private boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();

        // Only the fully mounted state counts, so read-only or absent storage returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {

        // The fragment removes itself from its manager only while it is still resumed, before the
        // superclass teardown.
        if (isResumed()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        System.gc();
        super.onDestroy();
    }
}
