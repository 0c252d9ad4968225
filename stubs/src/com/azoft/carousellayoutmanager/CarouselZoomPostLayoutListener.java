/*
 * Stand-in for the azoft CarouselLayoutManager library (not served): shrinks and fades each item
 * by its distance from the centre, so the centre item stands out.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void onChildLaidOut(View child, float offset, int orientation) {
        float scale = 1f / (1f + 0.3f * Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(scale);
    }
}
