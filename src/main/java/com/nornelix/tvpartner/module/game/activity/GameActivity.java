/*
 * Shows a game centre screen: a list of games fetched from the server, topped by an auto-scrolling
 * banner whose images come from a second request. initWidget attaches the list adapter, then
 * getBannerRequest starts the game-list fetch (only while no games are held) and the banner fetch;
 * banner success or failure builds the pager pages and dot indicators. Each row's button launches
 * an installed game, starts a download, or pauses or resumes one through the shared
 * GameDownloader, whose download map decides both the click action and the row's drawn state.
 * While the screen is resumed, a repeating 2-second task redraws the list so download progress
 * stays current.
 */
package com.nornelix.tvpartner.module.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.image.NetworkImageView;
import cn.hzgames.http.volley.toolbox.FileDownloader.DownloadController;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.ApplicationUtil;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustHeightNetworkImageView;
import com.nornelix.tvpartner.common.ui.viewpager.AutoScrollViewPager;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.game.entry.Game;
import com.nornelix.tvpartner.module.game.entry.ResultAccount;
import com.nornelix.tvpartner.module.game.util.GameDownloader;
import com.nornelix.tvpartner.module.main.adapter.BannerPagerAdapter;
import com.nornelix.tvpartner.module.main.entry.BannerBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends BaseActivity {

	/**
	 * Static, so shared by every instance; onResume posts mUpdate on it and onPause removes it, so
	 * the refresh loop runs only while the screen is in front.
	 */
	private static Handler msHandler = new Handler();
	
	@BindView(id = R.id.banner_root)
	private RelativeLayout banner_root;
	
	@BindView(id = R.id.banner)
    private AutoScrollViewPager mViewpager;
	
	/**
	 * Divisor applied to mPagers.size() to get the number of banner pages and dots; initData sets
	 * it to 1, so each pager page maps to one dot.
	 */
	private int mBannerMul;
	private BannerPagerAdapter mMyViewPagerAdapter;
	/**
	 * Ids of the six dot views; setViewPager stops adding banner pages at this length, so at most
	 * six banners are shown.
	 */
	private int[] mDots;
    private ArrayList<AutoAdjustHeightNetworkImageView> mPagers;
    private ArrayList<BannerBean> mListBanner;
	
    private ListView mGameView;
    
	/**
	 * The game-list request goes through this field with the activity as its tag, so
	 * cancelAll(this) in onPause drops it; the banner and notifyGame requests are added without a
	 * tag.
	 */
	private AsyncHttp mAsyncHttp = AsyncHttp.getInstance();
	private GameDownloader mDownloader = GameDownloader.getInstance();

	private ArrayList<NetworkImageView> mGameAds = new ArrayList<NetworkImageView>();
	/**
	 * Backing list for the adapter; rows, the button tags and the detail intent all index into it
	 * by position.
	 */
	private ArrayList<Game> mGameArray = new ArrayList<Game>();
	private BaseAdapter mAdapter = new GameAdapter();
	private BaseApplication application = BaseApplication.getInstance();
	private AsyncHttp asyncHttp = AsyncHttp.getInstance();
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_gamecenter);
	}
	
	@Override
	public void initData() {
		super.initData();
		mBannerMul = 1;
        mPagers = new ArrayList<AutoAdjustHeightNetworkImageView>();
        mMyViewPagerAdapter = new BannerPagerAdapter(mPagers);
        mDots = new int[]{R.id.dot1, R.id.dot2, R.id.dot3,
            		R.id.dot4, R.id.dot5, R.id.dot6};
        mListBanner = new ArrayList<BannerBean>();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	
		// The adapter is attached before getBannerRequest starts the loads that fill it.
		setupView();
		setTitlebarText("游戏天地");
		showBack();
		getBannerRequest();
	}

	@Override
	protected void onBackClick(){
		super.onBackClick();
		finish();
	}
	
	protected void onResume() {
		super.onResume();
		// The first redraw comes 2 seconds after resuming; mUpdate then reschedules itself.
		msHandler.postDelayed(mUpdate, 2000);
	}

	protected void onPause() {
		mAsyncHttp.cancelAll(this);
		msHandler.removeCallbacks(mUpdate);
		super.onPause();
	}
	
	private void setupView() {
		
		mGameView = (ListView) findViewById(R.id.game_list_view);
		mGameView.setAdapter(mAdapter);
	}

	/**
	 * Requests a page of games by offset and count; for example, updateGames(0, 30) asks for the
	 * first 30.
	 */
	private void updateGames(int from, int length)
	{
		Map<String, String> requestArg = new HashMap<String, String>();
		requestArg.put("from", String.valueOf(from));
		requestArg.put("length", String.valueOf(length));
		String url = "http://api.example:8080/tvpartner/game/list";
		mAsyncHttp.addRequest(this, new KJStringRequest(url, requestArg,
				new cn.hzgames.http.volley.Listener<String>() {
					@Override
					public void onSuccess(String response) {
						List<Game> games = Parser.getListGame(response);
						// Held games equal to an incoming one (by Game.equals) are removed and
						// then re-added at the end, so refetching replaces old copies instead of
						// duplicating them.
						mGameArray.removeAll(games);
						mGameArray.addAll(games);
						if (mGameArray == null && mGameArray.isEmpty());
						mAdapter.notifyDataSetChanged();
					}
				}));
	}


	/**
	 * Redraws every visible row from the downloader's current state and reposts itself, making a
	 * 2-second loop that stops only when onPause removes it.
	 */
	public Runnable mUpdate = new Runnable() {
		public void run() {
			mAdapter.notifyDataSetChanged();
			msHandler.postDelayed(mUpdate, 2000);
		}
	};
	
	private final class GameAdapter extends BaseAdapter {
		
		/**
		 * One listener shared by every row's button; the Game to act on travels in the button's
		 * tag, which getView resets on each bind.
		 */
		private OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A button bound before any tag was set, or tagged with something else, is
				// ignored.
				if(v.getTag() == null)
					return;
				if(!(v.getTag() instanceof Game))
					return;
				Game tGameObj = (Game) v.getTag();
				Map<Game, DownloadController> downloads = mDownloader.getDownloads();
				// Installed status is checked first, so an installed game is launched even if the
				// download map still holds an entry for it.
				if(ApplicationUtil.isApplicationAvailable(GameActivity.this, tGameObj.packageName)) {
					//游戏安装完成后启动该游戏
					application.statistics_launch_game(tGameObj.id);
					ApplicationUtil.launchApp(GameActivity.this, tGameObj.packageName);
					notifyGame();
				} else if(!downloads.containsKey(tGameObj)) {
					//点击开始下载游戏
					application.statistics_download_game(tGameObj.id);
					mDownloader.addRequest(tGameObj);
					// The background is changed at once for feedback; the notifyDataSetChanged
					// below then redraws the rows from the downloader's state.
					v.setBackgroundResource(R.drawable.btn_game_pause);
				} else {
					DownloadController controller = downloads.get(tGameObj);
					// status 1: download running
					if(controller.getStatus() == 1) {
						//点击暂停下载游戏
						controller.pause();
						v.setBackgroundResource(R.drawable.btn_game_download);
					} else {
						//点击恢复游戏下载
						controller.resume();
						v.setBackgroundResource(R.drawable.btn_game_pause);
					}
				}
				notifyDataSetChanged();
			}
		};
		
		@Override
		public int getCount() {
			return mGameArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mGameArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The button listener is attached only when a row is inflated; recycled rows keep it.
			if(convertView == null) {
				convertView = LayoutInflater.from(GameActivity.this).inflate(R.layout.item_game, parent, false);
				convertView.findViewById(R.id.game_button).setOnClickListener(onClick);
			}
			// recycled rows must point the button at the current game
			convertView.findViewById(R.id.game_button).setTag(mGameArray.get(position));

			setupUi(convertView, mGameArray.get(position));
			// A new row listener is set on each bind because it captures this position; putting
			// Game into the intent needs Game to be Serializable or Parcelable.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameActivity.this, GameInfoActivity.class);
					intent.putExtra("game", mGameArray.get(position));
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		private void setupUi(View convertView, Game game) {
			convertView.setTag(game);

			NetworkImageView networkImageView = (NetworkImageView) convertView.findViewById(R.id.game_icon);
			mAsyncHttp.setImageUri(networkImageView, game.icon);
			
			TextView tv = (TextView) convertView.findViewById(R.id.game_name);
			tv.setText(game.name);
			
			tv = (TextView) convertView.findViewById(R.id.game_desc);
			tv.setText(game.description);
			
			Map<Game, DownloadController> downloads = mDownloader.getDownloads();
			// Uses the same three-way order as the click handler, so the drawn button matches what
			// a click would do: launch, download, or pause/resume.
			if(ApplicationUtil.isApplicationAvailable(GameActivity.this, game.packageName)) {
				convertView.findViewById(R.id.game_button).setBackgroundResource(R.drawable.btn_game_launch);
				convertView.findViewById(R.id.normal_state).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
			} else if(!downloads.containsKey(game)) {
				convertView.findViewById(R.id.game_button).setBackgroundResource(R.drawable.btn_game_download);
				convertView.findViewById(R.id.normal_state).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
			} else {
				DownloadController controller = downloads.get(game);
				if (controller.getStatus() == 1) {
					convertView.findViewById(R.id.game_button).setBackgroundResource(R.drawable.btn_game_pause);
				} else
					convertView.findViewById(R.id.game_button).setBackgroundResource(R.drawable.btn_game_download);
				convertView.findViewById(R.id.normal_state).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.download_state).setVisibility(View.VISIBLE);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
				// The fraction from getProgress is scaled by 100 and truncated; for example, 0.375
				// shows as 37 out of 100.
				progressBar.setProgress((int) (100 * mDownloader.getProgress(game)));
				progressBar.setMax(100);
				tv = (TextView) convertView.findViewById(R.id.downloaded_size);
				// Byte counts are shown in megabytes with one decimal; for example, 5242880 bytes
				// gives "5.0M".
				tv.setText(String.format("%.1fM", mDownloader.getDownloaded(game) / 1024.0f / 1024.0f));
				tv = (TextView) convertView.findViewById(R.id.total_size);
				tv.setText(String.format("%.1fM", mDownloader.getTotalSize(game) / 1024.0f / 1024.0f));
			}
			
			ImageView iv = (ImageView) convertView.findViewById(R.id.game_star_1);
			// Star n is full when grade is at least n; for example, grade 3 gives three full stars
			// and two empty ones.
			iv.setImageResource(game.grade >= 1 ? R.drawable.small_full_star : R.drawable.small_empty_star);
			iv = (ImageView) convertView.findViewById(R.id.game_star_2);
			iv.setImageResource(game.grade >= 2 ? R.drawable.small_full_star : R.drawable.small_empty_star);
			iv = (ImageView) convertView.findViewById(R.id.game_star_3);
			iv.setImageResource(game.grade >= 3 ? R.drawable.small_full_star : R.drawable.small_empty_star);
			iv = (ImageView) convertView.findViewById(R.id.game_star_4);
			iv.setImageResource(game.grade >= 4 ? R.drawable.small_full_star : R.drawable.small_empty_star);
			iv = (ImageView) convertView.findViewById(R.id.game_star_5);
			iv.setImageResource(game.grade >= 5 ? R.drawable.small_full_star : R.drawable.small_empty_star);
			tv = (TextView) convertView.findViewById(R.id.download_count);
			tv.setText(game.download + "下载");
			tv = (TextView) convertView.findViewById(R.id.game_size);
			tv.setText(String.format("%.1fM", game.size / 1024.0f / 1024.0f));
		}
	};

	/**
	 * With no banners, a single page with the default background is added, so the pager and dots
	 * always have at least one page.
	 */
	private void setViewPager() {
        if(mListBanner.size() == 0) {
        	AutoAdjustHeightNetworkImageView iView = new AutoAdjustHeightNetworkImageView(this);
        	iView.setBackgroundResource(R.drawable.img_defaultbg);
            mPagers.add(iView);
        }else {
        	// The loop stops at whichever runs out first; for example, 8 banners give only 6 pages
        	// because there are 6 dots.
        	for (int i = 0; i < mListBanner.size() && i < mDots.length; i++) {
                AutoAdjustHeightNetworkImageView iv = new AutoAdjustHeightNetworkImageView(this);
                asyncHttp.setImageUri(iv, mListBanner.get(i).icon);
                mPagers.add(iv);
            }
        }
        mViewpager.setAdapter(mMyViewPagerAdapter);
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clears every page's dot, then selects position modulo the page count; for
				// example, with 4 pages, position 5 selects the second dot.
				for (int i = 0; i < mPagers.size() / mBannerMul; i++) {
					findViewById(mDots[i]).setSelected(false);
				}

				findViewById(mDots[position % (mPagers.size() / mBannerMul)]).setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * Shows one dot per page and selects the current item's dot; dots past the page count keep
	 * their layout visibility.
	 */
	private void initDots() {
		for (int i = 0; i < mPagers.size() / mBannerMul; i++) {
			findViewById(mDots[i]).setVisibility(View.VISIBLE);
			findViewById(mDots[i]).setSelected(false);
		}
		// If the page count divides to 0, the modulus throws ArithmeticException, which is logged,
		// and no dot is selected.
		try {
			findViewById(mDots[mViewpager.getCurrentItem() % (mPagers.size() / mBannerMul)]).setSelected(true);
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
	}


	private void getBannerRequest() {
		// The game list is fetched only when nothing is held yet.
		if(mGameArray.isEmpty())
			updateGames(0, 30);
		mAdapter.notifyDataSetChanged();
		String url = "http://api.example:8080/tvpartner/common/scrollsite/loadimgs?id=3";
		asyncHttp.addRequest(new KJStringRequest(url, new cn.hzgames.http.volley.Listener<String>() {

					@Override
					public void onSuccess(String result) {
						// Parsed banners are appended, then the pages and dots are built from
						// them.
						mListBanner.addAll(Parser.getListBarnner(result));
						setViewPager();
						initDots();
						mMyViewPagerAdapter.notifyDataSetChanged();
						// Auto-scroll starts only on success, with 5000 between pages; the error
						// path builds the pages without scrolling.
						mViewpager.setInterval(5000);
						mViewpager.startAutoScroll();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						// On error the banner list is normally empty, so setViewPager adds the
						// single default page and initDots shows one dot.
						setViewPager();
						initDots();
						mMyViewPagerAdapter.notifyDataSetChanged();
					}
				}));
	}
	
	/**
	 * 通知游戏
	 */
	private void notifyGame(){
		AuthenticToken accesstoken = AuthenticTokenKeeper.readAccessToken(GameActivity.this);
    	// Without a stored token nothing is sent.
    	if(accesstoken.getToken() == null || accesstoken.getToken().isEmpty())
    		return;
		Map<String, String> requestArg = new HashMap<String, String>();
		try {
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// reached in practice.
			requestArg.put("token", URLEncoder.encode(accesstoken.getToken(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		
		String url = "http://api.example:8080/tvpartner/account2/game";
		mAsyncHttp.addRequest(new KJStringRequest(url, requestArg,
				new cn.hzgames.http.volley.Listener<String>() {
					@Override
					public void onSuccess(String response) {
						ResultAccount ret = Parser.getResultAccount(response);
						// On success the server's account replaces the stored one, but the locally
						// stored password is copied into it first, so saving does not lose the
						// password.
						if(ret.ret == G.ERROR_SUCCESS) {
							Account account = ret.account;
							Account localAccout = AccountKeeper.readAccount(GameActivity.this, 
									AuthenticTokenKeeper.readAccessToken(GameActivity.this).getUid());
							if (localAccout != null)
								account.password = localAccout.password;
							AccountKeeper.writeAccount(GameActivity.this, account, account.id);
						}else if(ret.ret == G.ERROR_INVALID_TOKEN) {
							// An invalid-token result calls outLongin on the application.
							BaseApplication.getInstance().outLongin();
						}
					}
				}));
	}
}
