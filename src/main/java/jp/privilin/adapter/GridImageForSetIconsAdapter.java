/*
 * Grid adapter over the official icons of one IconStyleSet. Each cell shows the icon's thumbnail,
 * fetched with Picasso, and a label taken from the icon's category code. It also shows the
 * installed app mapped to that code, if any. The category-code map supplied by the caller decides,
 * per cell, between the app's own icon with imageView4 shown and a default drawable with
 * imageView4 hidden. Bound views are collected for a single recycle() pass, and no pagination is
 * triggered here.
 */
package jp.privilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.privilin.diy_icon.R;
import jp.privilin.utils.RecycleUtils;
import jp.privilin.valueset.IconStyleSet;
import jp.privilin.valueset.OfficialIcon;
import jp.privilin.valueset.PInfo;
import jp.privilin.valueset.PInfoForSaving;

public class GridImageForSetIconsAdapter extends BaseAdapter {

    /**
     * Static, so each constructor call replaces the inflater shared by all instances of this
     * adapter.
     */
    private static LayoutInflater mInflater;

    private IconStyleSet mStyleSet;
    private Fragment mFragment;
    private Context mContext;

    // for freshness of pagination
    private boolean isLastPage = false;
    /**
     * Every cell view bound with data, held once each so recycle() can release them together.
     */
    private Set<View> mRecycleSet = new HashSet<View>();
    private ArrayList<PInfo> res;
    private ArrayList<PInfoForSaving> resForSaving;

    /**
     * Keyed by category code; the constructor swaps in the caller's map, so later changes the
     * caller makes to it show up on the next bind.
     */
    private Map<String,PInfo> appCategoryMap = new HashMap<String, PInfo>();

    public GridImageForSetIconsAdapter(Fragment f, Context context, IconStyleSet styleSet,Map<String,PInfo> appCategoryMap ) {
        mFragment = f;
        mContext = context;
        mStyleSet = styleSet;
        isLastPage = false;
        this.appCategoryMap = appCategoryMap;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public void recycle() {
        for (View view : mRecycleSet) {
            RecycleUtils.recursiveRecycle(view);
        }
    }

    public static class ViewHolder {

        public ImageView imageView1;
        public ImageView imageView4;
        public ImageView imageView3;
        public TextView textView8;


    }

    public int getCount() {
        // Needs mStyleSet to be non-null, even though getView checks it for null.
        return mStyleSet.getOfficialIcons().size();
    }

    /**
     * Returns the boxed position rather than the OfficialIcon.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        // Only new cells are inflated; reused views carry their ViewHolder in the tag.
        if (convertView == null) {
            vi = mInflater.inflate(R.layout.griditemforseticons, null);
            holder = new ViewHolder();
            holder.imageView1 = (ImageView) vi.findViewById(R.id.imageView1);
            holder.imageView3 = (ImageView) vi.findViewById(R.id.imageView3);
            holder.imageView4 = (ImageView) vi.findViewById(R.id.imageView4);
            holder.textView8 = (TextView) vi.findViewById(R.id.textView8);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        try {
            if (mStyleSet != null && mStyleSet.getOfficialIcons().size() > 0) {
                OfficialIcon officialIcon = mStyleSet.getOfficialIcons().get(position);

                // Both app-side images carry the row position as their tag, while imageView1 is
                // tagged with the thumbnail URL below.
                holder.imageView3.setTag(position);
                holder.imageView4.setTag(position);
                // show the installed app's icon when one is mapped to this category
                if(appCategoryMap.containsKey(officialIcon.getCategory().getCode())){
                    PInfo pInfo = appCategoryMap.get(officialIcon.getCategory().getCode());
                    holder.imageView3.setImageDrawable(pInfo.icon);
                    // Both branches set imageView3 and imageView4 because a reused cell would
                    // otherwise keep the previous row's app icon or badge.
                    holder.imageView4.setVisibility(View.VISIBLE);
                }else{
                    holder.imageView3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iconforusing));
                    holder.imageView4.setVisibility(View.GONE);
                }


                // The raw code is the fallback label; only the codes listed below are swapped for
                // a localized string, so for example a code of google would display as google.
                String iconName = officialIcon.getCategory().getCode();
                // The browser code is shown with the category_safari string.
                if(officialIcon.getCategory().getCode().equals("browser")){
                    iconName = mContext.getResources().getString(R.string.category_safari);
                }else if(officialIcon.getCategory().getCode().equals("calculator")){
                    iconName = mContext.getResources().getString(R.string.category_calculator);
                }else if(officialIcon.getCategory().getCode().equals("calendar")){
                    iconName = mContext.getResources().getString(R.string.category_calendar);
                }else if(officialIcon.getCategory().getCode().equals("camera")){
                    iconName = mContext.getResources().getString(R.string.category_camera);
                }else if(officialIcon.getCategory().getCode().equals("facebook")){
                    iconName = mContext.getResources().getString(R.string.category_facebook);
                }else if(officialIcon.getCategory().getCode().equals("mail")){
                    iconName = mContext.getResources().getString(R.string.category_mail);
                }else if(officialIcon.getCategory().getCode().equals("memo")){
                    iconName = mContext.getResources().getString(R.string.category_memo);
                }else if(officialIcon.getCategory().getCode().equals("message")){
                    iconName = mContext.getResources().getString(R.string.category_message);
                }else if(officialIcon.getCategory().getCode().equals("music")){
                    iconName = mContext.getResources().getString(R.string.category_music);
                }else if(officialIcon.getCategory().getCode().equals("phone")){
                    iconName = mContext.getResources().getString(R.string.category_phone);
                }else if(officialIcon.getCategory().getCode().equals("tw")){
                    iconName = mContext.getResources().getString(R.string.category_tw);
                }else if(officialIcon.getCategory().getCode().equals("weather")){
                    iconName = mContext.getResources().getString(R.string.category_weather);
                }else if(officialIcon.getCategory().getCode().equals("youtube")){
                    iconName = mContext.getResources().getString(R.string.category_youtube);
                }
                // The label is set on every bind, so reused cells never keep an old name.
                holder.textView8.setText(iconName);
                // The thumbnail URL is stored as the tag and then loaded asynchronously into
                // imageView1.
                holder.imageView1.setTag(officialIcon.getImage().getThumbnail());
                Picasso.with(mFragment.getActivity()).load(officialIcon.getImage().getThumbnail()).into(holder.imageView1);


                // Only cells that were bound with an icon are recorded for recycle().
                mRecycleSet.add(vi);
            }

        } catch (Exception e) {
            // The exception is only printed, and the cell is returned as far as it was bound.
            e.printStackTrace();
        }

        return vi;
    }
}
