package com.zensavo.bodypartner.fixgoal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of numbers with a spacer cell at each end. The spacers let the first and last
 * numbers be scrolled to the centre.
 */
public class CustomHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_OR_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    private final int mOffsetWidth;

    private List<Integer> mListNumber;
    private LayoutInflater mInflater;
    private Context mContext;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public CustomHorizontalAdapter(Context context, List<Integer> listOfWeeks, int headerAndFooterWidth) {

        List<Integer> listWithHeaderAndFooter = new ArrayList<>();

        // Placeholder 0 entries at both ends occupy the spacer positions. Real numbers sit at
        // positions 1..size, and an empty input still yields two spacer cells.
        listWithHeaderAndFooter.add(0);
        listWithHeaderAndFooter.addAll(listOfWeeks);
        listWithHeaderAndFooter.add(0);

        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mListNumber = listWithHeaderAndFooter;

        // calculate the width of the header and footer
        mOffsetWidth = headerAndFooterWidth - ((int) (context.getResources().getDimension(R.dimen.image_thumb_size) +
                context.getResources().getDimension(R.dimen.common_space_xsmall)) / 2);
    }

    public int getOffsetWidth() {
        return mOffsetWidth;
    }

    // inflates the header, footer or normal item view from XML
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.list_item_week, parent, false);
            return new CustomViewHolder(view);
        } else {
            // Spacer view used as header or footer of the horizontal list, one for each holder
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mOffsetWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_3));
            return new HeaderAndFooterViewHolder(linearLayout);
        }

    }

    // binds the value to every corresponding view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder viewHolder = (CustomViewHolder) holder;
            viewHolder.myTextView.setText(String.valueOf(mListNumber.get(position)));
            // Item view ids equal their numbers, so duplicate numbers give duplicate ids.
            viewHolder.myTextView.setId(mListNumber.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mListNumber.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Check whether we are having the header or footer view
        if (position == 0 || position == mListNumber.size() - 1) {
            return TYPE_HEADER_OR_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    // convenience method for getting data at click position
    public Integer getItem(int id) {
        // Takes an adapter position. Spacer positions return the placeholder 0.
        return mListNumber.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // stores and recycles views as they are scrolled off screen
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView myTextView;

        CustomViewHolder(View itemView) {
            super(itemView);

            // The font is loaded from assets each time a holder is created.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Regular.otf");

            myTextView = (TextView) itemView.findViewById(R.id.tv_item_num);
            myTextView.setTypeface(typeFace);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (mClickListener != null) {
                // The position counts the leading spacer, so the first number is at 1. It can also
                // be RecyclerView.NO_POSITION if the holder is no longer bound.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // this is the header and footer view.
    // It's used to make use for the page scroller view to scroll the first and last item at center
    private class HeaderAndFooterViewHolder extends RecyclerView.ViewHolder {

        HeaderAndFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
