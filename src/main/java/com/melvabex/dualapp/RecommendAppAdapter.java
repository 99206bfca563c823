/*
 * List adapter over the caller's list of recommended apps. To change what is shown, the caller
 * edits isSelected or the list and then calls notifyDataSetChanged. Rows use a view holder, and
 * each holder also keeps the app it currently shows, so code holding the row can read that app
 * from its tag.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.dualapp.packagelauncher.bean.RecommendResponse;

import java.util.List;

/**
 * The apps the server recommends; each shows whether it is picked (RecommendAppInfo.isSelected).
 */
public class RecommendAppAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied, so the count and the items are read from the caller's list on
     * every call.
     */
    private final List<RecommendResponse.RecommendAppInfo> apps;

    public RecommendAppAdapter(Context context, List<RecommendResponse.RecommendAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // app in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendAppHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.package_add_item, parent, false);
            holder = new RecommendAppHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.selected = convertView.findViewById(R.id.iv_app_selected);
            convertView.setTag(holder);
        } else {
            holder = (RecommendAppHolder) convertView.getTag();
        }
        // Every bound field is set on each call, because a recycled row still shows the previous
        // app's name, icon and mark.
        holder.appInfo = apps.get(position);
        holder.name.setText(holder.appInfo.getAppName());
        ImageLoader.loadImage(context, holder.appInfo.getAppIcon(), holder.icon);
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // the selection changes.
        holder.selected.setVisibility(holder.appInfo.isSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public static class RecommendAppHolder {
        public RecommendResponse.RecommendAppInfo appInfo;
        ImageView icon;
        TextView name;
        View selected;
    }
}
