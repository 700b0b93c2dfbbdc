/*
 * Hosts a single forum list page in a ViewPager and gates posting behind the stored login token.
 * The title-bar menu button checks the token: a missing one opens the login screen, an expired one
 * triggers a relogin through the application, and a valid one opens the posting screen. A
 * successful login goes straight on to posting, and a successful post rebuilds the pager with a
 * fresh list fragment so the list reloads.
 */
package com.nornelix.tvpartner.module.hebeibar.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.ui.viewpagerindicator.TabPageIndicator;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.module.hebeibar.fragment.ForumListFragment;
import com.nornelix.tvpartner.module.personal.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class HebeibarActivity extends BaseActivity{
	
	/*请求登录*/
	static public final int REQUEST_LOGIN=0;
	/*请求发表*/
	static public final int REQUEST_POST=1;
	
	/*用户令牌*/
	private AuthenticToken authenticToken;
	
	/*view pager&fragment*/
	@BindView(id=R.id.indicator)
	private TabPageIndicator mTabPageIndicator;
	@BindView(id=R.id.viewPager)
	private ViewPager mViewPager;
	/**
	 * TabAdapter reads the fragments field on every call, so the list and the adapter are replaced
	 * together whenever the page is rebuilt.
	 */
	private TabAdapter adapter;
	private List<Fragment> fragments;
	

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_hebeibar);
	}
	
	@Override
	public void initData() {
		super.initData();
		/*初始化用户*/
		authenticToken =AuthenticTokenKeeper.readAccessToken(this);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		showMenu(R.drawable.img_post);
		setTitlebarText("河北吧");
		fragments=new ArrayList<Fragment>();
		fragments.add(new ForumListFragment());
		adapter=new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOffscreenPageLimit(1);
		adapter.notifyDataSetChanged();
		mTabPageIndicator.setViewPager(mViewPager);
		// The indicator stays bound to the pager but is hidden because there is only one page,
		// which is also why page titles are empty.
		mTabPageIndicator.setVisibility(View.GONE);
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}
	
	@Override
	protected void onMenuClick() {
		// The token is read again on each click instead of reusing the one from initData, because
		// a login may have changed it since. A null or empty token counts as not logged in and
		// opens LoginActivity with REQUEST_LOGIN.
		authenticToken=AuthenticTokenKeeper.readAccessToken(this);
		//如果未登录，启动登录
		 if(authenticToken.getToken()==null||authenticToken.getToken().equals("")){
			 Intent intent=new Intent(this,LoginActivity.class);
			 startActivityForResult(intent,REQUEST_LOGIN);
		 }else{
			 //如果过期，重新登录
			if(authenticToken.isExpired()){
				BaseApplication.getInstance().relogin(this);
			 }else{
				 super.onMenuClick();
				 Intent intent=new Intent(this,PostActivity.class);
				 startActivityForResult(intent,REQUEST_POST);
			 } 
		 }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login opens the posting screen directly, so the user does not have to press
		// the menu button again.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_LOGIN){
			/*读取用户信息*/
			authenticToken=AuthenticTokenKeeper.readAccessToken(this);
			/*登录完毕后启用发表*/
			Intent intent=new Intent(this,PostActivity.class);
			startActivityForResult(intent,REQUEST_POST);
		}
		//发表回调，更新fragment数据
		if(resultCode==RESULT_OK&&requestCode==REQUEST_POST){
			// A new list and a new FragmentStatePagerAdapter are installed so the pager creates a
			// new ForumListFragment instead of showing the old one, which reloads the list after a
			// post.
			fragments=new ArrayList<Fragment>();
			fragments.add(new ForumListFragment());
			adapter=new TabAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(adapter);
			mViewPager.setOffscreenPageLimit(1);
			adapter.notifyDataSetChanged();
			mTabPageIndicator.setViewPager(mViewPager);
		}
		if(resultCode==RESULT_OK){
			authenticToken=AuthenticTokenKeeper.readAccessToken(this);
		}
	}
	

	class TabAdapter extends FragmentStatePagerAdapter{
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
        /*得到item总个数*/
        public int getCount() {
    		return fragments.size();
    	}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
}
