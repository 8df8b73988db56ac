package com.zensavo.bodypartner.legacy.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Used to apply a scaling property at a group view.
 * <p>
 * Button, ImageView, ... are hard to scale, with this class we can apply a scaling to a group of view by contain it in this group.
 * To use this we call the method setScaleBoth with scale value, after drawing process, each sub element of the group will be re-drawed with the scale.
 *
 */
public class CarouselLinearLayout extends LinearLayout {

    private float scale = 1.0f;

    public CarouselLinearLayout(final Context context) {
        super(context);
    }

    public CarouselLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used to scale the current layout
     *
     * @param scale : Scale rate factor
     */
    public void setScaleBoth(final float scale) {
        // No range check is made; 1.0 draws at natural size.
        this.scale = scale;

        // Force re-draw view
        invalidate();
    }

    /**
     * Used for apply the scaling value, and center it.
     *
     * @param canvas : Element to draw
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // The pivot is the horizontal center of the top edge, so content shrinks toward the middle
        // and stays top-aligned. With width 300 and scale 0.8, drawing spans x 30 to 270. This
        // call must precede super.onDraw to affect what it draws.
        canvas.scale(scale, scale, this.getWidth() / 2, 0);
        super.onDraw(canvas);
    }
}
