/*
 * Builds a DatePickerDialog from three int arguments and forwards the chosen date to the stored
 * listener. setCallBack must run before the dialog is created.
 */
package jp.privilin.utils;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Date dialog that opens on the "year", "month" and "day" arguments and reports the pick to the
 * listener given by setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

	private OnDateSetListener ondateSet;

	public void setCallBack(OnDateSetListener ondate) {
		ondateSet = ondate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Missing keys read as 0, and month follows DatePickerDialog's zero-based months.
		return new DatePickerDialog(getActivity(), ondateSet,
				args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}
}
