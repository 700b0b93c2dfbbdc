/*
 * Shows a screen that uses the aty_welcome layout and adds no behaviour of its own.
 */
package com.nornelix.tvpartner.module.personal.activity;

import cn.hzgames.KJActivity;

import com.nornelix.tvpartner.R;

public class AboutActivity extends KJActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_welcome);
    }

}
