/*
 * Hosts a PointFragment inside the news layout's fragment container, under a titled bar with a
 * back button. Pressing back finishes the activity.
 */
package com.nornelix.tvpartner.module.live.activity;

import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.live.fragment.PointFragment;

public class PointActivity extends BaseActivity {
  private String type;

  @Override
  public void setRootView() {
    setContentView(R.layout.activity_news);
  }

  @Override
  public void initWidget() {
    super.initWidget();
    showBack();
    getIntent().getExtras();
    setTitlebarText("点播");
    setListFragment();
  }

  /**
   * Called from initWidget, so the list fragment is installed each time the widgets are set up.
   */
  private void setListFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // Replaces the fragment a recreated activity restores, so the container holds one list.
    ft.replace(R.id.news_fragment, new PointFragment());
    ft.commit();
  }

  @Override
  protected void onBackClick() {
    super.onBackClick();
    finish();
  }
}
