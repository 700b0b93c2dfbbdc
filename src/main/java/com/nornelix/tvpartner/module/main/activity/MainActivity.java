/*
 * Home screen that builds an auto-scrolling banner carousel from a fetched list, opens other
 * screens from its tiles, starts QR scanning, asks for confirmation before exiting and offers app
 * updates. initWidget fires the banner request, inflates the exit popup and then starts the
 * version check. Success and failure of the banner request both feed setViewPager, initDots and an
 * adapter refresh. A successful version check stores the shared version field. Confirming the
 * update popup downloads the APK into the cache directory, shows progress in an ongoing
 * notification through MyTask and opens the system installer when the download completes.
 */
package com.nornelix.tvpartner.module.main.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.toolbox.FileDownloader;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.ApplicationUtil;
import cn.hzgames.utils.StringUtils;

import com.solvetra.main.MainActivit;
import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustHeightNetworkImageView;
import com.nornelix.tvpartner.common.ui.viewpager.AutoScrollViewPager;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.game.activity.GameActivity;
import com.nornelix.tvpartner.module.guide.activity.GuideActivity;
import com.nornelix.tvpartner.module.hebeibar.activity.HebeibarActivity;
import com.nornelix.tvpartner.module.main.adapter.BannerPagerAdapter;
import com.nornelix.tvpartner.module.main.entry.BannerBean;
import com.nornelix.tvpartner.module.news.activity.NewsListActivity;
import com.nornelix.tvpartner.module.notice.activity.MaterialActivity;
import com.nornelix.tvpartner.module.personal.activity.PersonalActivity;
import com.nornelix.tvpartner.module.scan.activity.ScanResultActivity;
import com.nornelix.tvpartner.module.service.activity.ServiceActivity;
import com.nornelix.tvpartner.module.thirdparty.activity.WebActivity;
import com.nornelix.tvpartner.module.update.entry.Version;
import com.nornelix.tvpartner.module.vote.activity.VoteActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	/**
	 * 二维码扫码
	 */
	public static final int RequestScan = 0;

	@BindView(id = R.id.banner)
	private AutoScrollViewPager mViewpager;

	/**
	 * Divides mPagers.size() to get the number of real banners for dot indexing. initData sets it
	 * to 1, so pages equal banners: with 4 pages, position 6 selects dot 6 % 4 = 2.
	 */
	private int mBannerMul;// 广告页轮播的倍数

	/**
	 * Holds the most recently initialized MainActivity; assigned in initData.
	 */
	public static MainActivity instance = null;

	private BannerPagerAdapter mMyViewPagerAdapter;
	/**
	 * Shared by reference with mMyViewPagerAdapter; setViewPager appends pages here and the
	 * adapter is then notified.
	 */
	private ArrayList<AutoAdjustHeightNetworkImageView> mPagers;

	/**
	 * Each tile view from here to main_game is matched by its id in widgetClick.
	 */
	@BindView(id = R.id.main_tv, touch = true)
	private LinearLayout main_tv;

	@BindView(id = R.id.main_guide, touch = true)
	private LinearLayout main_guide;

	@BindView(id = R.id.main_news, touch = true)
	private LinearLayout main_news;

	@BindView(id = R.id.main_hebeibar, touch = true)
	private LinearLayout main_hebeibar;

	@BindView(id = R.id.main_service, touch = true)
	private LinearLayout main_service;

	@BindView(id = R.id.main_notice, touch = true)
	private LinearLayout main_notice;

	@BindView(id = R.id.main_vote, touch = true)
	private LinearLayout main_vote;

	@BindView(id = R.id.main_whether, touch = true)
	private LinearLayout main_whether;

	@BindView(id = R.id.main_movie, touch = true)
	private LinearLayout main_movie;

	@BindView(id = R.id.main_travel, touch = true)
	private LinearLayout main_travel;

	@BindView(id = R.id.main_peccancy, touch = true)
	private LinearLayout main_peccancy;

	@BindView(id = R.id.main_stock, touch = true)
	private LinearLayout main_stock;

	@BindView(id = R.id.main_book, touch = true)
	private LinearLayout main_book;

	@BindView(id = R.id.main_game, touch = true)
	private LinearLayout main_game;

	/**
	 * Ids of the six dot views; setViewPager stops at this length, so at most six banner pages are
	 * built.
	 */
	private int[] mDots;// 广告页的点

	/**
	 * Filled from the parsed banner response; stays empty if the request fails.
	 */
	private ArrayList<BannerBean> mListBanner;

	private AsyncHttp asyncHttp = AsyncHttp.getInstance();

	private boolean isStart = true;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_main);
	}
	
	@Override
	public void initData() {
		super.initData();
		instance =this;
		mBannerMul = 1;
		mPagers = new ArrayList<AutoAdjustHeightNetworkImageView>();
		mMyViewPagerAdapter = new BannerPagerAdapter(mPagers);
		// Six dot ids, so the carousel shows at most six banners.
		mDots = new int[] { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4,
				R.id.dot5, R.id.dot6 };
		mListBanner = new ArrayList<BannerBean>();
	}

	@Override
	public void initWidget() {
		super.initWidget();

		//设置标题文本
		setTitlebarText(getString(R.string.appname));

		//设置菜单图标
		showMenu();

		//设置返回按钮
		showBack(R.drawable.main_img_scan);

		// The banner request runs asynchronously; the carousel is populated only when its listener
		// fires.
		getBannerRequest();

		// Must run before the back key is pressed: showExitMenu uses the text views and window
		// created here.
		initExitPopWindow();
		
		checkVersion();
	}

	/**
	 * Builds the pages from mListBanner and attaches the adapter and the page listener.
	 */
	private void setViewPager() {
		// With no banners, one placeholder page is added, which keeps the dot divisor at 1 rather
		// than 0.
		if (mListBanner.size() == 0) {
			AutoAdjustHeightNetworkImageView ivs = new AutoAdjustHeightNetworkImageView(
					this);
			ivs.setBackgroundResource(R.drawable.img_defaultbg);
			mPagers.add(ivs);
		} else {
			// Both limits apply: 8 parsed banners give 6 pages because only six dots exist.
			for (int i = 0; i < mListBanner.size() && i < mDots.length; i++) {
				AutoAdjustHeightNetworkImageView ivs = new AutoAdjustHeightNetworkImageView(
						this);
				// Passes the banner's icon address to asyncHttp, which loads the image into the
				// page view.
				asyncHttp.setImageUri(ivs,mListBanner.get(i).icon);
				mPagers.add(ivs);
			}
		}
		mViewpager.setAdapter(mMyViewPagerAdapter);
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clears every dot for the real banner count, then selects position modulo that
				// count. With 3 pages, position 4 selects dot 1.
				for (int i = 0; i < mPagers.size() / mBannerMul; i++) {
					findViewById(mDots[i]).setSelected(false);
				}
				findViewById(mDots[position % (mPagers.size() / mBannerMul)])
						.setSelected(true);

				if (mListBanner.size() != 0) {
					if (!StringUtils.isEmail((mListBanner
							.get(position % (mPagers.size() / mBannerMul)).scrollSite))) {
					} else {
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 广告点
	 */
	private void initDots() {
		// Makes one dot visible per real page and unselects it; dots past that count keep their
		// layout state.
		for (int i = 0; i < mPagers.size() / mBannerMul; i++) {
			findViewById(mDots[i]).setVisibility(View.VISIBLE);
			findViewById(mDots[i]).setSelected(false);
		}
		// The modulo divides by the page count, so a count of zero throws ArithmeticException. The
		// catch logs it and leaves every dot unselected.
		try {
			findViewById(
					mDots[mViewpager.getCurrentItem()
							% (mPagers.size() / mBannerMul)]).setSelected(true);
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MainActivity加载banner广告页的图片
	 */
	private void getBannerRequest() {

		String url = "http://api.example:8080/hbxp_tvpartner/common/scrollsite/loadimgs?id=1";

		// Queues a string request on the shared asyncHttp instance; the carousel is built inside
		// the callbacks.
		asyncHttp.addRequest(new KJStringRequest(url, new Listener<String>() {

			@Override
			public void onSuccess(String response) {
				// Parsed banners must be in the list before setViewPager, which turns them into
				// pages.
				mListBanner.addAll(Parser.getListBarnner(response));
				setViewPager();

				initDots();

				// Notifying after the pages are added lets the adapter report the new page count.
				mMyViewPagerAdapter.notifyDataSetChanged();

				// Only the success path scrolls automatically, every 5000 ms; the error path shows
				// static pages.
				mViewpager.setInterval(5000L);
				mViewpager.startAutoScroll();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// On error the banner list stays as it was, so normally the single placeholder
				// page is shown.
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Dispatches on view id. The home tiles open screens, and the ids below the PopMenu marker
		// belong to the exit and update popups.
		switch (v.getId()) {

		case R.id.main_tv:
			showActivity(this, MainActivit.class);
			break;
		case R.id.main_guide:
			showActivity(this, GuideActivity.class);
			break;
		case R.id.main_news:
			showActivity(this, NewsListActivity.class);
			break;
		case R.id.main_hebeibar:
			showActivity(this, HebeibarActivity.class);
			break;
		case R.id.main_service:
			showActivity(this, ServiceActivity.class);
			break;
		case R.id.main_notice:
			showActivity(this, MaterialActivity.class);
			break;
		case R.id.main_vote:
			showActivity(this, VoteActivity.class);
			break;
		case R.id.main_whether:
			// The web tiles differ only in the integer "id" extra (1 to 6) and the "title" extra
			// passed to WebActivity.
			Intent intentWhether = new Intent(this, WebActivity.class);
			intentWhether.putExtra("id", 1);
			intentWhether.putExtra("title", "天气");
			showActivity(this, intentWhether);
			break;

		case R.id.main_movie:
			Intent intentMovie = new Intent(this, WebActivity.class);
			intentMovie.putExtra("id", 2);
			intentMovie.putExtra("title", "看电影");
			showActivity(this, intentMovie);
			break;

		case R.id.main_travel:
			Intent intentTravel = new Intent(this, WebActivity.class);
			intentTravel.putExtra("id", 3);
			intentTravel.putExtra("title", "旅游");
			showActivity(this, intentTravel);
			break;

		case R.id.main_peccancy:
			Intent intentPeccancy = new Intent(this, WebActivity.class);
			intentPeccancy.putExtra("id", 4);
			intentPeccancy.putExtra("title", "违章查询");
			showActivity(this, intentPeccancy);
			break;

		case R.id.main_stock:
			Intent intentStock = new Intent(this, WebActivity.class);
			intentStock.putExtra("id", 5);
			intentStock.putExtra("title", "股票行情");
			showActivity(this, intentStock);
			break;

		case R.id.main_book:
			Intent intentBook = new Intent(this, WebActivity.class);
			intentBook.putExtra("id", 6);
			intentBook.putExtra("title", "电子图书");
			showActivity(this, intentBook);
			break;

		case R.id.main_game:
			showActivity(this, GameActivity.class);
			break;

			//----------------------------------------PopMenu------------------------------------

		case R.id.exit:
			// Tapping the popup's root view closes it, because initExitPopWindow registers this
			// activity as its click listener.
			mExitMenuWnd.dismiss();
			break;
		case R.id.exit_cancel:
			mExitMenuWnd.dismiss();
			break;
		case R.id.exit_ok:
			// The popup is dismissed before finish so the window does not outlive the activity.
			mExitMenuWnd.dismiss();
			finish();
			break;

		case R.id.updata:
			mUpdataMenuWnd.dismiss();
			break;
		case R.id.updata_cancel:
			mUpdataMenuWnd.dismiss();
			break;
		case R.id.updata_ok:
			// version is set only after a successful version check, so the guard skips the
			// download otherwise.
			if(version!=null){
				updateVersion(version);
			}
			mUpdataMenuWnd.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onMenuClick() {
		// The title bar menu icon opens the personal screen.
		showActivity(this, PersonalActivity.class);
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		// The back button carries the scan icon (set by showBack in initWidget), so it starts the
		// capture screen; the result returns under RequestScan.
		Intent intentScan = new Intent(this, CaptureActivity.class);
		intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intentScan, RequestScan);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key does not reach super: it opens the exit confirmation popup. Every other key
		// goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitMenu("退出系统", "确定退出" + getString(R.string.appname) + "？");
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RequestScan:
			// Cancel shows a toast. On success the "result" string extra is forwarded as "url" to
			// ScanResultActivity.
			if (resultCode == RESULT_CANCELED) {
				toastShow(this, "已取消扫描二维码", Toast.LENGTH_SHORT);
			} else if (resultCode == RESULT_OK) {
				// 处理扫描结果
				String result = data.getStringExtra("result");
				Intent intent = new Intent(this, ScanResultActivity.class);
				intent.putExtra("url", result);
				intent.putExtra("title", "扫一扫");
				showActivity(this, intent);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * 检测当前最新版本及apk下载地址
	 */
	private void checkVersion() {
		// Fetches the latest version record and compares it with the installed version code.
		String url = "http://api.example:8080/hbxp_tvpartner/global/version/latest";

		asyncHttp.addRequest(new KJStringRequest(url, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				// An empty or null body leaves version and the popups untouched.
				if (response != null && !response.equals("")) {
					version = Parser.getVersion(response);
					int localVersionCode = ApplicationUtil
							.getApplicationVersionCode(MainActivity.this);
					// Example: remote code 12 and installed 11 show the popup; equal codes show
					// nothing. An active download suppresses the prompt.
					if (version.code > localVersionCode) {
						if (downloader == null || !downloader.isDownloading()) {
							// Inflates a new update popup on each qualifying check before showing
							// it.
							initPopWindow();
							showUpdataMenu();
						}
					}
				}
			}
		}));
	}
	
	private PopupWindow mUpdataMenuWnd = null;
	private View updataMenu = null;
	/**
	 * Latest version record from checkVersion; read when the user confirms the update.
	 */
	private Version version;
	
	
	private PopupWindow mExitMenuWnd = null;
	private View exitMenu = null;
	private TextView tv_exit_title,tv_exit_content;
	
	/**
	 * 初始化菜单布局
	 */
	public void initPopWindow() {
		// Registers this activity as click listener for the popup root and both buttons;
		// widgetClick handles their ids.
		updataMenu = LayoutInflater.from(this).inflate(
				R.layout.popwindow_updata, null);

		updataMenu.findViewById(R.id.updata).setOnClickListener(this);

		updataMenu.findViewById(R.id.updata_ok).setOnClickListener(this);
		updataMenu.findViewById(R.id.updata_cancel).setOnClickListener(this);

		// Full-screen, focusable window with a transparent background; outside touches do not
		// dismiss it.
		mUpdataMenuWnd = new PopupWindow(updataMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mUpdataMenuWnd.setFocusable(true);
		mUpdataMenuWnd.setOutsideTouchable(false);
		mUpdataMenuWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mUpdataMenuWnd.update();
	}

	public void showUpdataMenu() {
		View contentView = findViewById(R.id.main_root);
		// Anchored to main_root, which must exist in aty_main, at bottom center.
		mUpdataMenuWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void initExitPopWindow() {
		exitMenu = LayoutInflater.from(this).inflate(R.layout.popwindow_exit,
				null);
		tv_exit_title = (TextView)exitMenu.findViewById(R.id.exit_title);
		tv_exit_content = (TextView)exitMenu.findViewById(R.id.exit_content);
		
		exitMenu.findViewById(R.id.exit).setOnClickListener(this);
		
		exitMenu.findViewById(R.id.exit_ok).setOnClickListener(this);
		exitMenu.findViewById(R.id.exit_cancel).setOnClickListener(this);
		
		mExitMenuWnd =new PopupWindow(exitMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mExitMenuWnd.setFocusable(true);
		mExitMenuWnd.setOutsideTouchable(false);
		mExitMenuWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mExitMenuWnd.update();
	}
	
	public void showExitMenu(String title,String content) {
		View contentView = findViewById(R.id.main_root);
		// The same exit window is reused, so the texts are reset on every call.
		tv_exit_title.setText(title);
		tv_exit_content.setText(content);
		mExitMenuWnd.showAtLocation(contentView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	private void updateVersion(Version version) {
		// The APK always goes to version.apk in the cache directory, so each download overwrites
		// the previous one.
		final File localFile = new File(getCacheDir().getAbsolutePath(),
				"version.apk");
		
		// MyTask is never executed. Calling onPreExecute directly only posts the notification, and
		// doInBackground never runs.
		final MyTask myTask=new MyTask();
		myTask.onPreExecute();
		// The controller is kept so checkVersion can skip the prompt while a download is still
		// running.
		downloader = asyncHttp.addDownload(version.url,
				localFile.getAbsolutePath(), new Listener<Void>() {
					@Override
					public void onSuccess(Void t) {
						// 设置下载完成的界面
						setUpdateUI(100, true);
						updateFinish();
						// Sets the cache directory to 755 and the file to 644 so the system
						// installer, which runs outside this app, can read the APK.
						if (localFile.getParentFile() != null) {
							ApplicationUtil.setPermission("755", localFile
									.getParentFile().getAbsolutePath());
						}
						ApplicationUtil.setPermission("644",
								localFile.getAbsolutePath());
						// ACTION_VIEW with the package-archive MIME type opens the installer.
						// NEW_TASK is added because the intent starts another app's screen.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.fromFile(localFile),
								"application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(i,ACTIVITY_REQUEST_INSTALL);
					}

					@Override
					public void onError(VolleyError error) {
						updateFinish();
					}

					@Override
					public void onProgressChange(long fileSize,
							long downloadedSize) {
						// Example: 2,500,000 of 10,000,000 bytes gives 25.0, which is passed on as
						// 25.
						float progress = (100f * downloadedSize) / fileSize;
						myTask.onProgressUpdate((int) progress);
					}
				});
		
	}
	//通知栏
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private String appname;
	private FileDownloader.DownloadController downloader;
	/**
	 * Request code passed with the installer intent.
	 */
	private final static int ACTIVITY_REQUEST_INSTALL = 1;

	/**
	 * Must run before setUpdateUI or updateFinish, which use the notification, RemoteViews and
	 * manager created here.
	 */
	public void createNotification() {
		appname = getString(R.string.appname);
		notification = new Notification(R.drawable.logo, appname + "版本更新",
				System.currentTimeMillis());
		// The ongoing flag keeps the notification in place until updateFinish cancels it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_update);
		contentView.setTextViewText(R.id.update_name,
				getString(R.string.appname));
		contentView.setTextViewText(R.id.update_progress_number, "0%");
		contentView.setProgressBar(R.id.update_progress_bar, 100, 0, false);
		notification.contentView = contentView;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The layout resource id serves as the notification id; notify and cancel must use the
		// same value.
		notificationManager.notify(R.layout.notification_update, notification);
	}

	public void setUpdateUI(int progress, boolean isFinish) {
		// Shows the percentage while downloading and a finished label at the end. The bar is set
		// to progress out of 100 in both cases.
		if (isFinish == false) {
			contentView.setTextViewText(R.id.update_progress_number, progress
					+ "%");
		} else {
			contentView.setTextViewText(R.id.update_progress_number, "下载完毕");
		}
		contentView.setProgressBar(R.id.update_progress_bar, 100, progress,
				false);
		notification.contentView = contentView;
		notificationManager.notify(R.layout.notification_update, notification);
	}

	public void updateFinish() {
		// Removes the progress notification on completion or error, using the id from
		// createNotification.
		notificationManager.cancel(R.layout.notification_update);
	}
	
	/**
	 * Serves only as a holder for the notification callbacks; its percent field filters repeated
	 * progress values.
	 */
	private class MyTask extends AsyncTask<Integer, Integer, File> {

		private int percent = 0;

		@Override
		protected File doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			createNotification();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Reposts the notification only when the integer percent changes. For example, 25.3
			// and 25.9 both become 25, so the second is skipped.
			if (percent != values[0]) {
				percent = values[0];
				
				setUpdateUI(values[0], false);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
