/*
 * Shows frequently asked questions in three swipeable tabs, each a QuestionFragment, with a tab
 * strip bound to the pager. A title-bar menu icon opens the search screen. The titles array sets
 * both the page count and the tab labels, so adding a title adds a page.
 */
package com.nornelix.tvpartner.module.service.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.ui.viewpagerindicator.TabPageIndicator;
import com.nornelix.tvpartner.module.service.fragment.QuestionFragment;

//常见问题
public class QuestionActivity extends BaseActivity {

    @BindView(id = R.id.indicator)
    private TabPageIndicator mTabPageIndicator;
    @BindView(id = R.id.viewPager)
    private ViewPager mViewPager;

    private String[] titles = {"数字电视", "高清互动", "有线宽带"};
    private TabAdapter adapter;
    private String type = "question";

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_question);
    }


    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        showMenu(R.drawable.img_search);
        setTitlebarText("常见问题");
        adapter = new TabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps every one of the three pages within reach of the current one, so all
        // three fragments stay alive while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        adapter.notifyDataSetChanged();
        mTabPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showActivity(this,QuestionSearchAcivity.class);
    }

    class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Categories are 1-based: tab 0 asks for category 1, and tab 2 asks for category 3.
            return QuestionFragment.newInstance(type, i + 1);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }
    }
}
