/*
 * Stand-in for woxthebox's DragListView (com.github.woxthebox:draglistview; the served 1.7.2 has another API
 * than the one the app is written for): a RecyclerView adapter over a list whose items can be dragged by
 * their handle, or by a long press.
 */
package com.woxthebox.draglistview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mItemList;
    DragListView dragListView;

    public DragItemAdapter() {
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.adapter = this;
    }

    void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItemList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItemList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        DragItemAdapter<?, ?> adapter;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            if (dragOnLongPress) {
                itemView.setOnLongClickListener(v -> startDrag());
            } else if (handle != null) {
                handle.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag());
            }
        }

        private boolean startDrag() {
            if (adapter == null || adapter.dragListView == null) {
                return false;
            }
            adapter.dragListView.startDrag(this);
            return true;
        }
    }
}
