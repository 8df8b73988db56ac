/*
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipelayout:library, served only against the old support
 * library): a list adapter whose rows hold a SwipeLayout, and which can close them all.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface {
    private final Set<SwipeLayout> shownLayouts = Collections.newSetFromMap(new WeakHashMap<>());

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            // Each bound row is closed here, whereas the library's adapter remembers which
            // positions were open and reopens those rows when it binds them.
            swipeLayout.close(false);
            shownLayouts.add(swipeLayout);
        }
        fillValues(position, view);
        return view;
    }

    @Override
    public void closeAllItems() {
        for (SwipeLayout swipeLayout : shownLayouts) {
            swipeLayout.close(true);
        }
    }
}
