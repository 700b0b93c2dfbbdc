/*
 * Shows a banner carousel plus tiles that open other screens. initData prepares the empty banner
 * list, the page views and their adapter. initWidget then requests the banner list. On success the
 * parsed banners become one image page each, or a single placeholder page when there are none. On
 * failure the placeholder page is built, the dots are set for it and the adapter is notified. Tile
 * clicks are routed by view id in widgetClick.
 */
package com.nornelix.tvpartner.module.live.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;

import com.solvetra.main.MainActivit;
import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustHeightNetworkImageView;
import com.nornelix.tvpartner.common.ui.viewpager.AutoScrollViewPager;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.main.adapter.BannerPagerAdapter;
import com.nornelix.tvpartner.module.main.entry.BannerBean;

import java.util.ArrayList;

public class LiveActivity extends BaseActivity {
  private AsyncHttp asyncHttp = AsyncHttp.getInstance();
  /**
   * How many times the banner list was repeated. initDots divides the page count by it to get the
   * number of real banners, so 3 banners doubled to 6 pages give 3 dots.
   */
  private int mBannerMul;
  private BannerPagerAdapter mMyViewPagerAdapter;
  /**
   * Pages shown by mMyViewPagerAdapter; filled only by setViewPager.
   */
  private ArrayList<AutoAdjustHeightNetworkImageView> mPagers;
  /**
   * Ids of the six indicator dots; the length also caps how many banner pages are built.
   */
  private int[] mDots;
  private ArrayList<BannerBean> mListBanner;

  @BindView(id = R.id.banner)
  private AutoScrollViewPager mViewpager;

  @BindView(id = R.id.live_point, touch = true)
  private LinearLayout lyt_point;

  @BindView(id = R.id.live_dvb, touch = true)
  private LinearLayout lyt_dvb;

  @BindView(id = R.id.live_internet, touch = true)
  private LinearLayout lyt_station;

  @Override
  public void setRootView() {
    setContentView(R.layout.activity_live);
  }

  @Override
  public void initData() {
    super.initData();
    mBannerMul = 1;
    mPagers = new ArrayList<AutoAdjustHeightNetworkImageView>();
    // The adapter is built over mPagers, which stays empty until setViewPager fills it.
    mMyViewPagerAdapter = new BannerPagerAdapter(mPagers);
    mDots = new int[] {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6};
    mListBanner = new ArrayList<BannerBean>();
  }

  @Override
  public void initWidget() {
    super.initWidget();
    setTitlebarText("直播");
    showBack();
    // The request is issued after the widgets are bound, because its callbacks use mViewpager.
    getBannerRequest();
  }

  @Override
  public void widgetClick(View v) {
    super.widgetClick(v);
    switch (v.getId()) {
      case R.id.live_internet:
        showActivity(this, MainActivit.class);
        break;
      case R.id.live_point:
        showActivity(this, PointActivity.class);
        break;
      default:
        break;
    }
  }

  /**
   * viewpager轮播设置监听
   */
  private void setViewPager() {
    // With no banners, one page with the default background keeps the pager from being empty.
    if (mListBanner.size() == 0) {
      AutoAdjustHeightNetworkImageView ivs = new AutoAdjustHeightNetworkImageView(this);
      ivs.setBackgroundResource(R.drawable.img_defaultbg);
      mPagers.add(ivs);
    } else {
      // Stops at the shorter of the banner list and the dot array, so 8 banners give 6 pages.
      for (int i = 0; i < mListBanner.size() && i < mDots.length; i++) {
        AutoAdjustHeightNetworkImageView ivs = new AutoAdjustHeightNetworkImageView(this);
        asyncHttp.setImageUri(ivs, mListBanner.get(i).icon);
        mPagers.add(ivs);
      }
    }
    // The adapter is attached only after the pages are added.
    mViewpager.setAdapter(mMyViewPagerAdapter);
    mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {}

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {}
    });
  }

  private void initDots() {
    // Reveals one dot per real banner and clears each dot's selection: 6 pages with mBannerMul 2
    // show dots 0 to 2.
    for (int i = 0; i < mPagers.size() / mBannerMul; i++) {
      findViewById(mDots[i]).setVisibility(View.VISIBLE);
      findViewById(mDots[i]).setSelected(false);
    }
    try {
      // Maps the current page onto a real banner, so page 4 with 3 banners selects dot 1; a page
      // count of zero makes the modulo divide by zero, which the catch absorbs.
      findViewById(mDots[mViewpager.getCurrentItem() % (mPagers.size() / mBannerMul)]).setSelected(true);
    } catch (ArithmeticException e) {
      e.printStackTrace();
    }
  }

  /**
   * viewPager轮播图访问接口
   */
  private void getBannerRequest() {
    String url = "http://api.example:8080/tvpartner/common/scrollsite/loadimgs?id=2";
    asyncHttp.addRequest(new KJStringRequest(url, new Listener<String>() {

      @Override
      public void onSuccess(String response) {
        mListBanner.addAll(Parser.getListBarnner(response));
        // Lists of 0, 2, 3 or 4 banners are appended a second time and marked with mBannerMul 2,
        // so 3 banners become 6 pages; a single banner is left as is.
        if (mListBanner.size() <= 4 && mListBanner.size() != 1) {
          mListBanner.addAll(Parser.getListBarnner(response));
          mBannerMul = 2;
        }
        setViewPager();
      }

      @Override
      public void onError(VolleyError error) {
        super.onError(error);
        // The banner list is still empty here, so this builds the single placeholder page and
        // selects its dot.
        setViewPager();
        initDots();
        mMyViewPagerAdapter.notifyDataSetChanged();
      }

      @Override
      public void onFinish() {
        super.onFinish();
      }

    }));
  }

  @Override
  protected void onBackClick() {
    // Closes the screen after the base back handling.
    super.onBackClick();
    finish();
  }
}
