/*
 * Shows one image, loaded from the "path" intent extra, in a zoomable ImageView with no title bar.
 * A progress bar with a multicolored folding-circles drawable stays visible while Picasso loads;
 * the callback hides the bar on success and hides the image on error. PhotoViewAttacher adds pinch
 * zoom to the ImageView and is released in onDestroy.
 */
package jp.privilin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.privilin.diy_icon.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreview extends BaseActivity{

	private Context mContext;
	private ProgressBar mProgressBar;
	private ImageView imageView;
	private SharedPreferences preferences;

	private PhotoViewAttacher mAttacher;

	/* format strings for the toasts */
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
	static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";

	/* the currently showing toast */
	private Toast mCurrentToast;

	/* matrix used to display the image */
	private Matrix mCurrentDisplayMatrix = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagepreview);
		// The application context is used for the spinner drawable and for Picasso.
		mContext = getApplicationContext();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		setView();
	}

	private void setView(){

		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.VISIBLE);

		// The rainbow color array supplies the colors the folding circles cycle through.
		int[] colors = getResources().getIntArray(R.array.rainbow);

		FoldingCirclesDrawable drawable = (FoldingCirclesDrawable) new FoldingCirclesDrawable.Builder(mContext)
		.colors(colors)
		.build();

		mProgressBar.setIndeterminateDrawable(drawable);

		imageView = (ImageView) findViewById(R.id.imageView);

		mAttacher = new PhotoViewAttacher(imageView);

		// The extra is passed to Picasso unchanged; its scheme decides whether Picasso reads a
		// file, a content URI or a network URL.
		String path = getIntent().getStringExtra("path");

		Picasso.with(getApplicationContext())
		.load(path)
		.placeholder(R.drawable.image_icon_large)
		.error(R.drawable.image_icon_large)
		.fit().centerInside()
		.into(imageView, new Callback() {

			@Override
			public void onSuccess() {
				imageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError() {
				// On failure the spinner stays up and the view holding the error drawable is
				// hidden.
				mProgressBar.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
			}
		});		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Release the resources held by the PhotoViewAttacher.
		mAttacher.cleanup();
	}
}
