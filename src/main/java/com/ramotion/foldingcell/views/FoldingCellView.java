/*
 * Stacks a back view and a front view in one RelativeLayout, both pinned to the bottom. The back
 * is added first, so the front draws over it. The container is full width and takes the back
 * view's height. Child clipping is off so the front view can draw outside its bounds while
 * animating. animateFrontView animates the front view only.
 */
package com.ramotion.foldingcell.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class FoldingCellView extends RelativeLayout {
    // Front view of the cell
    private View frontView;
    // Back view of the cell
    private View backView;

    public FoldingCellView(View frontView, View backView, Context context) {
        super(context);

        this.frontView = frontView;
        this.backView = backView;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.setClipToPadding(false);
        this.setClipChildren(false);

        // Either view may be null, and with no back view the container's height stays
        // WRAP_CONTENT.
        if (backView != null) {
            this.addView(backView);
            // The params are read after addView, by which point the layout has given the child
            // RelativeLayout.LayoutParams, so the cast holds.
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            backView.setLayoutParams(backParams);
            // Copies the back view's height, so a 200 px back view makes a 200 px cell, with the
            // front view aligned to its bottom.
            layoutParams.height = backParams.height;
        }

        if (frontView != null) {
            this.addView(frontView);
            RelativeLayout.LayoutParams frontViewParams = (RelativeLayout.LayoutParams)  frontView.getLayoutParams();
            frontViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            frontView.setLayoutParams(frontViewParams);
        }

        this.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing when there is no front view.
     */
    public void animateFrontView(Animation animation) {
        if (frontView != null) {
            frontView.startAnimation(animation);
        }
    }

    public View getBackView() {
        return backView;
    }

    public View getFrontView() {
        return frontView;
    }
}
