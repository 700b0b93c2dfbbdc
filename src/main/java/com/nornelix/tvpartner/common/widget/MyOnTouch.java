/*
 * Gives any view a press effect: a press shrinks it to 90% about its centre over 75 ms and holds
 * that size, and a release or cancel restores full size over 30 ms. Only a release calls the
 * subclass's onTouchUp, so a cancelled touch triggers no action.
 */
package com.nornelix.tvpartner.common.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public abstract class MyOnTouch implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ScaleAnimation shrinkAnim = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        ScaleAnimation restoreAnim = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        shrinkAnim.setDuration(75);
        shrinkAnim.setFillAfter(true);
        restoreAnim.setDuration(30);
        restoreAnim.setFillAfter(false);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(shrinkAnim);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.startAnimation(restoreAnim);
            onTouchUp(v);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.startAnimation(restoreAnim);
        }
        // Returning true consumes every event, so the view's own click and long-press handling
        // never runs.
        return true;
    }

    public abstract void onTouchUp(View v);
}
