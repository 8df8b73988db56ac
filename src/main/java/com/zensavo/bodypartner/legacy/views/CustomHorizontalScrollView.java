/*
 * Reports when horizontal scrolling has stopped by polling the scroll position. startScrollerTask
 * records the current X offset and schedules a check 500 ms later. Each check either finds the
 * same offset and calls the listener, or records the new offset and schedules another check.
 * Polling starts only when a caller invokes startScrollerTask.
 */
package com.zensavo.bodypartner.legacy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Delay in milliseconds between two position samples.
     */
    private static final int NEW_CHECK_DELAY = 500;

    private OnEndScrollListener mOnEndScrollListener;

    private int initialPosition;

    private Runnable scrollerTask = new Runnable() {
        public void run() {
            int newPosition = getScrollX();
            // For example, a sample of 120 followed by 340 schedules another check, while 340
            // followed by 340 calls onEndScroll and stops polling.
            if(initialPosition - newPosition == 0){//has stopped

                if(mOnEndScrollListener != null){
                    mOnEndScrollListener.onEndScroll();
                }
            }else{
                initialPosition = getScrollX();
                CustomHorizontalScrollView.this.postDelayed(scrollerTask, NEW_CHECK_DELAY);
            }
        }
    };

    public CustomHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnEndScrollListener(OnEndScrollListener pListener) {
        mOnEndScrollListener = pListener;
    }

    public void startScrollerTask() {
        initialPosition = getScrollX();
        CustomHorizontalScrollView.this.postDelayed(scrollerTask, NEW_CHECK_DELAY);
    }

    public interface OnEndScrollListener {

        /**
         * Called when the scroll has stopped.
         */
        void onEndScroll();
    }
}
