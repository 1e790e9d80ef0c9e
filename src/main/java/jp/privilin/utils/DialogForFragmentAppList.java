/*
 * Dialog that lists every launchable activity on the device in a grid and hands the tapped entry
 * to a DialogListener. onAttach captures the context. onCreateDialog inflates the layout, wires
 * the click handler and calls loadSystemIcons, which fills both apps and the grid adapter from the
 * same list, so a grid position indexes apps directly. A tap calls doPositiveClick with the chosen
 * PInfo and dismisses the dialog; back cancels it and reaches doNegativeClick. The caller sets the
 * listener after newInstance, and it is not kept when the dialog is re-created.
 */
package jp.privilin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import jp.privilin.adapter.LocalAppGridAdapter;
import jp.privilin.diy_icon.R;
import jp.privilin.valueset.PInfo;

public class DialogForFragmentAppList extends DialogFragment {

    private DialogListener listener = null;
    /**
     * Grid position of the last tap, which is also the index into apps.
     */
    private int selectAppPosition;
    private GridView gridView1;
    private LocalAppGridAdapter adapter;
    /**
     * Rebuilt on each loadSystemIcons call; the adapter is given this same list, which keeps grid
     * positions and list indexes aligned.
     */
    private ArrayList<PInfo> apps;
    private Context mContext;

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public static DialogForFragmentAppList newInstance() {
        return new DialogForFragmentAppList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateDialog, so mContext is ready when the dialog is built.
        mContext = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(
                R.layout.custom_dialog_local_app_list,
                null);

        // Must be found before loadSystemIcons runs, because that method sets the adapter on this
        // grid.
        gridView1 = (GridView) content.findViewById(R.id.gridView1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //クリック時
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectAppPosition = position;
                PInfo pInfo = apps.get(selectAppPosition);
                // a turned device makes this dialog again without its caller's listener
                if (listener != null) {
                    listener.doPositiveClick(pInfo);
                }
                dismiss();
            }
        });

        loadSystemIcons();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(content)
                .setTitle(getResources().getString(R.string.select_app));

        Dialog dialog = builder.create();
        // Touches outside the dialog are ignored, so leaving without a pick goes through back and
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back on the list is reported, so a screen with nothing else to show can close
        if (listener != null) {
            listener.doNegativeClick();
        }
    }

    private void loadSystemIcons(){
        //-------------------------------------
        //load items into the list
        //-------------------------------------
        apps = new ArrayList<PInfo>();

        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = mContext.getPackageManager();

        // Matching MAIN with LAUNCHER returns one entry per launcher activity, so an app with two
        // such activities appears twice, each with its own class name; the order is whatever the
        // package manager returns.
        List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);

        for(ResolveInfo ri:activities){
            PInfo newInfo = new PInfo();
            newInfo.appname = ri.loadLabel(pm).toString();
            newInfo.pname = ri.activityInfo.packageName;
            newInfo.classname = ri.activityInfo.name;
            // Labels and icons are loaded synchronously while the dialog is being created, so this
            // step takes longer as the number of apps grows.
            newInfo.icon = ri.activityInfo.loadIcon(mContext.getPackageManager());
            apps.add(newInfo);
        }

        adapter = new LocalAppGridAdapter(mContext, apps);
        gridView1.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
