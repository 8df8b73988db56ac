/*
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipelayout:library, served only against the old support
 * library). The first child is the bottom view, the last one the surface; opening slides the surface aside
 * to show the bottom view, closing puts it back. Swiping by hand is left out.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void open(boolean smooth) {
        open = true;
        show(smooth);
    }

    public void close(boolean smooth) {
        open = false;
        show(smooth);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(false);
    }

    private void show(boolean smooth) {
        if (getChildCount() < 2) {
            return;
        }
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        bottom.setVisibility(open ? VISIBLE : INVISIBLE);
        float x = open ? -bottom.getWidth() : 0f;
        if (smooth) {
            surface.animate().translationX(x);
        } else {
            surface.setTranslationX(x);
        }
    }
}
