/*
 * Fills the details layout from the fragment arguments, loading pictures through Picasso, and
 * wires three taps. The author header and the tag each replace this screen with another fragment,
 * passing chosen arguments. The set-icon button starts a two-dialog flow: the app picker calls
 * back with the chosen PInfo, then the preview dialog opened by showPreview calls back with no
 * argument, and the shortcut is set for the stored app. selectApp links the two callbacks, so the
 * no-argument callback relies on the one-argument callback having run first.
 */
package jp.privilin.diy_icon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.privilin.utils.BaseFragment;
import jp.privilin.utils.BitmapUtils;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.DialogForFragmentAppList;
import jp.privilin.utils.DialogForFragmentPreview;
import jp.privilin.utils.DialogListener;
import jp.privilin.valueset.PInfo;

/**
 * Details of one item: the picture, its author and tag. The picture can be set as an app's icon,
 * the author opens the profile and the tag opens the related items.
 */
public class HomeFragmentDetails extends BaseFragment implements DialogListener {

	/**
	 * Target of the main picture load. Its drawable is also the source of the bitmap set as the
	 * icon.
	 */
	private ImageView imageViewStamp;
	private PInfo selectApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_details, container, false);
		final Bundle args = getArguments();
		imageViewStamp = (ImageView) v.findViewById(R.id.imageViewStamp);
		// Picasso loads asynchronously, so the view may still be empty when the button is tapped.
		Picasso.with(getActivity()).load(args.getString("path")).into(imageViewStamp);

		// a picked photo has no author, tag or counts
		if (!args.getBoolean("user_photo")) {
			Picasso.with(getActivity()).load(args.getString("image_s")).into((ImageView) v.findViewById(R.id.imageViewAvatar));
			Picasso.with(getActivity()).load(args.getString("national_flag_s")).into((ImageView) v.findViewById(R.id.imageViewFlag));
			((TextView) v.findViewById(R.id.textViewName)).setText(args.getString("name"));
			((TextView) v.findViewById(R.id.textViewDownload)).setText(args.getString("downloadcount"));
			v.findViewById(R.id.relativeLayoutTitle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle b = new Bundle();
					b.putString("uid", args.getString("uid"));
					open(new UserProfilesFragment(), b);
				}
			});
		}
		TextView textViewTag = (TextView) v.findViewById(R.id.textViewTag);
		textViewTag.setText(args.getString("tag1"));
		textViewTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putString("searchquery", args.getString("tag1"));
				b.putString("thumbnails", args.getString("thumbnails"));
				b.putString("image_s", args.getString("image_s"));
				// RecommendFragment hides its author header for square icons
				b.putString("name", args.getBoolean("square_icon") ? "square_icon" : args.getString("name"));
				b.putString("uid", args.getString("uid"));
				open(new RecommendFragment(), b);
			}
		});
		v.findViewById(R.id.buttonSetIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (imageViewStamp.getDrawable() == null) {
					return; // the picture has not come yet
				}
				DialogForFragmentAppList fr = DialogForFragmentAppList.newInstance();
				fr.setDialogListener(HomeFragmentDetails.this);
				// The picker is a framework DialogFragment, so it uses the activity's framework
				// manager, not the support manager used for screen changes.
				fr.show(getActivity().getFragmentManager(), "dialog");
			}
		});
		return v;
	}

	private void open(Fragment fragment, Bundle bundle) {
		fragment.setArguments(bundle);
		// Replacing the content container and adding the change to the back stack lets Back return
		// to this screen.
		FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
		t.replace(R.id.sample_content_fragment, fragment);
		t.addToBackStack(null);
		t.commit();
	}

	/** Asks to confirm the new icon of the picked app. */
	public static void showPreview(android.app.Activity activity, DialogListener listener, PInfo app, Bitmap icon) {
		DialogForFragmentPreview fr = DialogForFragmentPreview.newInstance();
		Bundle b = new Bundle();
		// The app's current icon is rendered to a bitmap so that the old and new icons can both
		// travel as Parcelables in the bundle.
		b.putParcelable("selectDrawable", BitmapUtils.toBitmap(app.icon));
		b.putParcelable("selectBitmap", icon);
		b.putString("appname", app.appname);
		fr.setArguments(b);
		fr.setDialogListener(listener);
		fr.show(activity.getFragmentManager(), "preview");
	}

	private Bitmap picture() {
		// Renders the loaded picture again on each call. With a BitmapDrawable it returns that
		// drawable's own bitmap.
		return BitmapUtils.toBitmap(imageViewStamp.getDrawable());
	}

	@Override
	public void doPositiveClick(PInfo pInfo) {
		selectApp = pInfo;
		showPreview(getActivity(), this, pInfo, picture());
	}

	@Override
	public void doPositiveClick() {
		// Runs after the preview is confirmed; selectApp is the app stored by the earlier picker
		// callback.
		DeviceInfo.setShortCutIcon(getActivity(), selectApp.appname, selectApp.pname, selectApp.classname, picture());
	}

	/**
	 * Cancelling either dialog leaves the details screen as it is.
	 */
	@Override
	public void doNegativeClick() {
	}
}
