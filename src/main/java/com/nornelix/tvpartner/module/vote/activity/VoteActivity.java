/*
 * Screen for voting: it sets the title bar, shows a back button and places a VoteFragment built
 * with argument 0 in the vote_fragment container. The back button closes the activity.
 */
package com.nornelix.tvpartner.module.vote.activity;

import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.vote.fragment.VoteFragment;

public class VoteActivity extends BaseActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vote);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        getIntent().getExtras();
        setTitlebarText("投票");
        setListFragment();
    }

    private void setListFragment() {
        // Replace, not add, so running this again leaves only one VoteFragment in the container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        VoteFragment newFragment = VoteFragment.newInstance(0);
        ft.replace(R.id.vote_fragment, newFragment);
        ft.commit();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

}
