/*
 * Confirmation dialog that shows an app's current icon and its new icon side by side, both
 * labelled with the app name, and reports the user's choice to a DialogListener. The caller must
 * supply arguments holding the Parcelable bitmaps "selectDrawable" and "selectBitmap" and the
 * string "appname". Without an arguments Bundle, getArguments() returns null and building the
 * dialog throws. Yes calls the no-argument doPositiveClick, Cancel calls doNegativeClick, and both
 * then dismiss the dialog.
 */
package jp.privilin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.privilin.diy_icon.R;

public class DialogForFragmentPreview extends DialogFragment {

    /**
     * Set by the caller after newInstance and not saved with the fragment, so it is null after
     * re-creation.
     */
    private DialogListener listener = null; //変数名は任意

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public static DialogForFragmentPreview newInstance() {
        return new DialogForFragmentPreview();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(
                R.layout.custom_dialog_alert_preview,
                null);

		/*
		 * 選択したアイコンとアプリを表示（引数を取得）
		 */

        Bitmap selectDrawable = getArguments().getParcelable("selectDrawable");
        ImageView imageViewBefore = (ImageView)content.findViewById(R.id.imageViewBefore);
        // The value under "selectDrawable" must be a Bitmap; a missing key gives null and leaves
        // the image empty.
        imageViewBefore.setImageBitmap(selectDrawable);

        Bitmap selectBitmap = getArguments().getParcelable("selectBitmap");
        ImageView imageViewAfter = (ImageView)content.findViewById(R.id.imageViewAfter);
        imageViewAfter.setImageBitmap(selectBitmap);

        TextView textViewBefore = (TextView)content.findViewById(R.id.textViewBefore);
        textViewBefore.setText(getArguments().getString("appname"));

        TextView textViewAfter = (TextView)content.findViewById(R.id.textViewAfter);
        textViewAfter.setText(getArguments().getString("appname"));

        // The title is the change string directly followed by the app name, with no separator
        // added.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setTitle(getResources().getString(R.string.change) + getArguments().getString("appname"))
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                // a turned device makes this dialog again without its caller's listener
                                if (listener != null) {
                                    listener.doPositiveClick();
                                }
                                dismiss();
                            }
                        }
                ).setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                if (listener != null) {
                                    listener.doNegativeClick();
                                }
                                dismiss();
                            }
                        }
                );

        Dialog dialog = builder.create();
        // Outside touches don't close the dialog. The back key still cancels it, and because
        // onCancel is not overridden, it closes without calling the listener.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
