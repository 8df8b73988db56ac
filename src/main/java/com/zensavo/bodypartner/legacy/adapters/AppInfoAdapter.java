/*
 * Shows a list of name/value info rows in a RecyclerView, one row per ItemAppInfo in the list
 * given to the constructor. Both typefaces are loaded from assets once, in the constructor, and
 * applied when each row's holder is created; binding then only sets the two texts for the
 * position. The list is held, not copied, so changes to it show only after the caller notifies the
 * adapter.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.beans.ItemAppInfo;

import java.util.List;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.ViewHolderAppInfo> {
    private List<ItemAppInfo> mDataSet;
    private Typeface mTfReg, mTfLight;

    public AppInfoAdapter(Context context, List<ItemAppInfo> list) {
        this.mDataSet = list;
        this.mTfReg = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf");
        this.mTfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf");

    }

    @Override
    public ViewHolderAppInfo onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.viewholder_debug_app_info, viewGroup, false);
        ViewHolderAppInfo viewHolder = new ViewHolderAppInfo(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolderAppInfo viewHolder, final int position) {
        ItemAppInfo item = mDataSet.get(position);
        viewHolder.mTvInfoName.setText(item.getAppInfoName());
        viewHolder.mTvInfoValue.setText(item.getAppInfoValue());
    }

    @Override
    public int getItemCount() {
        return this.mDataSet.size();
    }

    /**
     * A non-static inner class, so its constructor can read the outer adapter's typefaces; the
     * fonts are set here once per holder rather than on every bind, since they are the same for
     * every row.
     */
    class ViewHolderAppInfo extends RecyclerView.ViewHolder {
        TextView mTvInfoName, mTvInfoValue;
        ViewHolderAppInfo(View itemView) {
            super(itemView);
            this.mTvInfoName = itemView.findViewById(R.id.tv_info_name);
            this.mTvInfoName.setTypeface(mTfReg);
            this.mTvInfoValue = itemView.findViewById(R.id.tv_info_value);
            this.mTvInfoValue.setTypeface(mTfLight);
        }
    }
}
