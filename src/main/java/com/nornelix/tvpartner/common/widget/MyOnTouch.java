package com.nornelix.tvpartner.common.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public abstract class MyOnTouch implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks to 90% around the view's centre. fillAfter keeps the view shrunk while the
        // finger stays down.
        ScaleAnimation scaleAnim_1 = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        ScaleAnimation scaleAnim_2 = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        scaleAnim_1.setDuration(75);
        scaleAnim_1.setFillAfter(true);
        scaleAnim_2.setDuration(30);
        scaleAnim_2.setFillAfter(false);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(scaleAnim_1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.startAnimation(scaleAnim_2);
            // Fires on any release, even outside the view's bounds. A cancel restores the scale
            // without calling it.
            onTouchUp(v);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.startAnimation(scaleAnim_2);
        }
        // Consuming every event keeps the view's own click listeners from firing, so onTouchUp
        // stands in for them.
        return true;
    }

    public abstract void onTouchUp(View v);
}
