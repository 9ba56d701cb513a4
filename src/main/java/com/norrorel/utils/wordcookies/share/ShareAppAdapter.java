/*
 * Adapts a list of share-target activities to RecyclerView rows, each showing the target's label
 * and icon loaded through the PackageManager. Each row's root view carries its ResolveInfo as its
 * tag, and the adapter itself is the click listener, turning a row tap into a call on the
 * registered OnAppClickListener.
 */
package com.norrorel.utils.wordcookies.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;

import java.util.ArrayList;
import java.util.List;

public final class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.AppViewHolder> implements View.OnClickListener {

    private Context context;
    private PackageManager packageManager;
    /**
     * Owned by the adapter; setApps replaces its contents rather than keeping the caller's list.
     */
    private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private OnAppClickListener listener = null;

    public static final class AppViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView iconView;
        TextView labelView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }


    public ShareAppAdapter(Context context , PackageManager packageManager) {
        this. context = context;
        this.packageManager = packageManager;
    }

    public void setOnAppClickListener(OnAppClickListener listener){
        this.listener = listener;
    }

    /**
     * Clears, then copies every entry and redraws all rows; a null argument makes addAll throw.
     */
    public void setApps(List<ResolveInfo> data){
        apps.clear();
        apps.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.share_list_item , parent , false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ResolveInfo info = apps.get(position);
        // The tag is how onClick finds which target was tapped, since one listener serves every
        // row.
        holder.rootView.setTag(info);
        holder.rootView.setClickable(true);
        holder.rootView.setOnClickListener(this);

        // Loading the label or icon may throw; the error is only logged and the row keeps whatever
        // text and image it had.
        try {
            CharSequence label = info.loadLabel(packageManager);
            Drawable icon = info.loadIcon(packageManager);

            holder.labelView.setText(label);
            holder.iconView.setImageDrawable(icon);
        }catch (Exception e ){
            Log.d("ShareAppAdapter","e:"+e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        ResolveInfo info = (ResolveInfo) v.getTag();
        // Taps made before a listener is set are ignored.
        if(null != listener){
            listener.onAppClick(info);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface OnAppClickListener{
        void onAppClick(ResolveInfo resolveInfo);
    }
}
