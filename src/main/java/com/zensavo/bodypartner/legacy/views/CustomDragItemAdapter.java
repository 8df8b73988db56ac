/*
 * Feeds a draggable RecyclerView list of strings. Each row shows its string in a Montserrat font
 * with a reorder icon, and it is tagged with its string. The row's id is the string's hash code.
 */
package com.zensavo.bodypartner.legacy.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public class CustomDragItemAdapter extends DragItemAdapter<String, CustomDragItemAdapter.ViewHolder> {

    private Typeface tf_reg;
    private Context mContext;

    public CustomDragItemAdapter(List<String> list) {
        // With stable ids on, RecyclerView takes each getItemId value as the item's identity while
        // items move.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public CustomDragItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_list_item_layout, parent, false);

        // Must run before new ViewHolder below, because the holder's constructor reads tf_reg. The
        // font is loaded again from assets for every holder that is created.
        tf_reg =  Typeface.createFromAsset(parent.getContext().getAssets(),
                "fonts/Montserrat-Regular.otf");

        // Kept for onBindViewHolder, which binds only holders that were created here, so the field
        // is already set.
        mContext = parent.getContext();

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomDragItemAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Utils.Layout.setVectorForPreLollipop(holder.mText, R.drawable.ic_reorder_24dp, mContext);
        holder.mText.setText(mItemList.get(position));
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Two equal strings hash alike, so duplicate entries in the list share one id.
        return mItemList.get(position).hashCode();
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;

        public ViewHolder(final View itemView) {
            // Gives the label's id to the library's holder as the view that handles dragging.
            super(itemView, R.id.item_label,false);
            mText = (TextView) itemView.findViewById(R.id.item_label);
            // Reads the outer adapter's typeface field, which is why this holder is an inner class
            // rather than a static one.
            mText.setTypeface(tf_reg);
        }
    }
}
