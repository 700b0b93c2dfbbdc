/*
 * Shows one game passed in the intent under "game": its header, details text, server-supplied
 * snapshot images, and a download area in one of three states. The states are installed with a
 * launch button, not yet downloaded with the size drawn as digit images, or downloading with
 * pause, resume, cancel and a digit-image percentage. Download state lives in the shared
 * GameDownloader, and refreshDownload re-reads its map of controllers whenever the state may have
 * changed. While the activity is resumed, a self-reposting runnable on a static handler redraws
 * the progress, and onPause stops it. Launching the game also fetches the updated account from the
 * server and stores it.
 */
package com.nornelix.tvpartner.module.game.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.image.NetworkImageView;
import cn.hzgames.http.volley.toolbox.FileDownloader;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.ApplicationUtil;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.game.entry.Game;
import com.nornelix.tvpartner.module.game.entry.GameSnapshot;
import com.nornelix.tvpartner.module.game.entry.ResultAccount;
import com.nornelix.tvpartner.module.game.entry.ResultSnapshot;
import com.nornelix.tvpartner.module.game.util.GameDownloader;
import com.nornelix.tvpartner.module.game.widget.AutoAdjustWeightOneHightNetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameInfoActivity extends BaseActivity {

	/**
	 * The game being shown; it is also the key into the downloader's map, so lookups depend on how
	 * Game compares itself.
	 */
	Game game;
	//下载管理控制器
	Map<Game, FileDownloader.DownloadController> downloads;
	AsyncHttp asyncHttp = AsyncHttp.getInstance();
	

	BaseApplication application = BaseApplication.getInstance();

	@BindView(id = R.id.dowmload_1)
	private ImageView download_1;
	@BindView(id = R.id.dowmload_10)
	private ImageView download_10;
	@BindView(id = R.id.dowmload_100)
	private ImageView download_100;
	@BindView(id = R.id.progressbar_download)
	private ProgressBar downloda_progress;
	@BindView(id = R.id.versions)
	private TextView versions;
	@BindView(id = R.id.classify)
	private TextView classify;
	@BindView(id = R.id.time)
	private TextView time;
	@BindView(id = R.id.language)
	private TextView language;
	@BindView(id = R.id.author)
	private TextView author;
	@BindView(id = R.id.intro)
	private TextView intro;
	@BindView(id = R.id.intro_more)
	private TextView intro_more;
	@BindView(id = R.id.lin_icons)
	private LinearLayout lin_icons;
	@BindView(id = R.id.rl_download_over, touch = true)
	private View rl_over;
	@BindView(id = R.id.rl_download_start, touch = true)
	private View rl_start;
	@BindView(id = R.id.rl_download_do)
	private View rl_do;
	@BindView(id = R.id.num)
	private LinearLayout num;
	@BindView(id = R.id.start_pause, touch = true)
	private View start_pause;
	@BindView(id = R.id.shutdown, touch = true)
	private View shutdown;

	
	ArrayList<ImageView> icons = new ArrayList<ImageView>();
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	GameDownloader mDownloader = GameDownloader.getInstance();
	
	/**
	 * Indexes 0 to 9 are digit images; index 10 is the image setNumImg puts before the last digit
	 * as the decimal separator.
	 */
	int ids[] = new int[] { R.drawable.num_1_0, R.drawable.num_1_1, R.drawable.num_1_2, R.drawable.num_1_3, R.drawable.num_1_4, R.drawable.num_1_5, R.drawable.num_1_6, R.drawable.num_1_7, R.drawable.num_1_8, R.drawable.num_1_9, R.drawable.num_1_dian };
	/**
	 * Static, so it is created once on the thread that loads the class and shared by every
	 * instance; onPause removes only this instance's mUpdate.
	 */
	private static Handler msHandler = new Handler();
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_gameinfo);
	}
	
	@Override
	public void initData() {
		super.initData();
		// Every later method reads this game's fields without a null check, so the caller must
		// supply the extra.
		game = (Game) getIntent().getSerializableExtra("game");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		setTitlebarText("游戏详情");
		showBack();
		
		//头初始化
		initTitle();
		
		//获得游戏快照
		getSnapshots();
		
		//初始化下载
		refreshDownload();
		
		versions.setText("版本："+game.version);
		classify.setText("分类："+game.category);
		// updateTime is printed as year-month-day.
		time.setText("更新："+mFormat.format(game.updateTime));
		language.setText("语言："+game.language);
		author.setText("作者："+game.author);
		intro.setText(game.description);
		intro_more.setText(game.description);
	}
	
	@Override
	protected void onBackClick() {
		super.onBackClick();
		
		finish();
	}

	private void initTitle() {
		
		
		// Counts of 10000 or more are divided by 10000 and suffixed with 万, and star n is full
		// when grade is at least n, so grade 3 fills three stars.
		asyncHttp.setImageUri((NetworkImageView) findViewById(R.id.icon), game.icon);
		
		((TextView) findViewById(R.id.game_name)).setText(game.name);
		
		((TextView) findViewById(R.id.download_count)).setText((game.download >= 10000) ? (game.download / 10000) + "万下载" : game.download + "下载");
		
		
		((ImageView) findViewById(R.id.game_star_1)).setImageResource((game.grade >= 1) ? R.drawable.big_full_star : R.drawable.big_empty_star);
		((ImageView) findViewById(R.id.game_star_2)).setImageResource((game.grade >= 2) ? R.drawable.big_full_star : R.drawable.big_empty_star);
		((ImageView) findViewById(R.id.game_star_3)).setImageResource((game.grade >= 3) ? R.drawable.big_full_star : R.drawable.big_empty_star);
		((ImageView) findViewById(R.id.game_star_4)).setImageResource((game.grade >= 4) ? R.drawable.big_full_star : R.drawable.big_empty_star);
		((ImageView) findViewById(R.id.game_star_5)).setImageResource((game.grade >= 5) ? R.drawable.big_full_star :R.drawable.big_empty_star);
	}
	
	//图片墙 ---快照
	private void getSnapshots() {
		// Posts the game id; on a success code one padded image view per snapshot is appended to
		// lin_icons in response order, while a failed request or other code leaves the wall empty.
		// Because it appends, it relies on being called once, from initWidget.
		Map<String, String> requestArg = new HashMap<String, String>();

		requestArg.put("id", game.id + "");
		
		String url = "http://api.example:8080/app/game/snapshots";
		asyncHttp.addRequest(new KJStringRequest(url, requestArg, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				ResultSnapshot result = Parser.getResultSnapshot(response);
				if (result.ret == G.ERROR_SUCCESS) {
					List<GameSnapshot> indexGames = result.data;
					for (int i = 0; i < indexGames.size(); i++) {
						AutoAdjustWeightOneHightNetworkImageView iv = new AutoAdjustWeightOneHightNetworkImageView(GameInfoActivity.this);
						iv.setPadding(10, 0, 10, 0);
						
						asyncHttp.setImageUri(iv, indexGames.get(i).url);
						lin_icons.addView(iv);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}
		}));
	}
	
	//刷新下载---上部下载状态
	private void refreshDownload() {
		// The installed check comes first, so an installed game shows the launch panel even if a
		// download entry remains; otherwise the presence of a controller in the downloader's map
		// chooses between start and in-progress.
		downloads = mDownloader.getDownloads();
		if (ApplicationUtil.isApplicationAvailable(this, game.packageName)) {// 已经安装
			rl_over.setVisibility(View.VISIBLE);
			rl_start.setVisibility(View.GONE);
			rl_do.setVisibility(View.GONE);
		} else {
			if (!downloads.containsKey(game)){// 未下载
				rl_start.setVisibility(View.VISIBLE);
				rl_do.setVisibility(View.GONE);
				rl_over.setVisibility(View.GONE);
				
				// Bytes to megabytes rounded to one decimal, e.g. 2,621,440 bytes gives 2.5, which
				// setNumImg draws as 2, separator, 5.
				float m = game.size/1024f/1024f;
				m =  (float)Math.round(m * 10) / 10;
				setNumImg(m); 
				
			}else {// 正在下载
				rl_do.setVisibility(View.VISIBLE);
				rl_over.setVisibility(View.GONE);
				rl_start.setVisibility(View.GONE);
				
				FileDownloader.DownloadController controller = downloads.get(game);
				// Status 1 is treated as actively downloading, so the button stays unselected; any
				// other status shows it selected as paused.
				if (controller.getStatus() == 1) {// 下载中
					start_pause.setSelected(false);
				} else {
					start_pause.setSelected(true);
				}
				
				refreshProgress();
			} 
		}
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		
		// Looked up before the switch and null when no download exists for this game.
		FileDownloader.DownloadController controller = downloads.get(game);
		switch (v.getId()) {
		case R.id.rl_download_over:
			//启动游戏
			application.statistics_launch_game(game.id);
			ApplicationUtil.launchApp(this, game.packageName);
			
			notifyGame();
			break;
		case R.id.rl_download_start:
			//开始下载
			application.statistics_download_game(game.id);
			// The panels switch at once; the download is enqueued only if none exists yet, and
			// refreshDownload then settles the real state.
			rl_start.setVisibility(View.GONE);
			rl_do.setVisibility(View.VISIBLE);
			if (!downloads.containsKey(game)) {
				mDownloader.addRequest(game);
				refreshDownload();
			}
			break;
		case R.id.start_pause:
			if (controller == null) {// 下载已结束: 显示当前状态
				refreshDownload();
			} else if (controller.getStatus() == 1) {
				controller.pause();
				v.setSelected(true);
			} else {
				controller.resume();
				v.setSelected(false);
			}
			break;
		case R.id.shutdown:
			// Discards the controller if any, drops the game from the downloader and redraws,
			// which returns to the start panel unless the game is installed.
			if (controller != null)
				controller.discard();
			mDownloader.remove(game);
			refreshDownload();
			break;
		default:
			break;
		}
	}

	private void refreshProgress() {
		// Progress is scaled to a whole percent by truncation, e.g. 0.473 gives 47: ones image 7,
		// tens image 4, hundreds hidden.
		int percent = (int) (mDownloader.getProgress(game)*100);
		downloda_progress.setProgress(percent);
		
		
		download_1.setImageResource(ids[percent%10]);
		if ((percent / 10)%10 > 0) {
			download_10.setVisibility(View.VISIBLE);
			download_10.setImageResource(ids[(percent / 10)%10]);
		}
		
		
		// At 100 the hundreds image is fixed to 1 and the zero tens digit is shown as 0, giving 1,
		// 0, 0. Below 100 a zero tens digit is hidden, so 5 shows a single 5.
		if (percent / 100 > 0) {
			download_100.setImageResource(ids[1]);
			download_100.setVisibility(View.VISIBLE);
			
			if ((percent / 10)%10 == 0) {
				download_10.setImageResource(ids[0]);
				download_10.setVisibility(View.VISIBLE);
			}
		} else {
			download_100.setVisibility(View.GONE);

			if ((percent / 10)%10 == 0) {
				download_10.setVisibility(View.GONE);
			}
		}
	}
	
	private void setNumImg(float size) {
		
		// Clears earlier images so a redraw replaces them rather than appending.
		num.removeAllViews();
		// Tenths become an integer string so each character is one digit, e.g. 12.5 gives "125"
		// and images 1, 2, separator, 5.
		int m = (int) (size * 10); 
		StringBuffer sb = new StringBuffer(m+"");
		// A single character means under 1 MB, so a leading 0 and separator are added, e.g. 0.5
		// gives 0, separator, 5.
		if (sb.length() == 1) {
			addNumImg(0);
			addNumImg(10);
			addNumImg(m);
		} else {
			for(int i=0;i<sb.length();i++){
				if (i == sb.length()-1) {
					addNumImg(10);
				} 
				addNumImg(Integer.parseInt(""+ sb.charAt(i)));
			}
		}
	}
	
	private void addNumImg(int i) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(ids[i]);
		num.addView(iv);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first progress redraw runs after 2000 ms; mUpdate then reposts itself.
		msHandler.postDelayed(mUpdate, 2000);
		
		// Re-reads the state, since the game may have been installed or its download finished
		// while the activity was away.
		refreshDownload();
		refreshProgress();
	}
	
	@Override
	protected void onPause() {
		asyncHttp.cancelAll(this);
		// Removing the callback ends the loop that mUpdate keeps alive.
		msHandler.removeCallbacks(mUpdate);
		super.onPause();
	}
	
	public Runnable mUpdate = new Runnable() {

		@Override
		public void run() {
			// Reposting first with a 1 ms delay keeps progress redrawing continuously until
			// onPause removes it.
			msHandler.postDelayed(mUpdate, 1);
			refreshProgress();
		}
	};
	
	private void notifyGame() {
		// Without a non-empty token the account is not refreshed.
		final AuthenticToken authenticToken = AuthenticTokenKeeper.readAccessToken(this);
		if (authenticToken.getToken() == null || authenticToken.getToken().isEmpty())
			return;
		
		Map<String, String> requestArg = new HashMap<String, String>();
		try {
			// UTF-8 is a standard charset on every Java platform, so the catch is not expected to
			// run.
			requestArg.put("token", URLEncoder.encode(authenticToken.getToken(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		
		String url = "http://api.example:8080/app/account2/game";
		asyncHttp.addRequest(new KJStringRequest(url, requestArg, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				ResultAccount result = Parser.getResultAccount(response);
				if (result.ret == G.ERROR_SUCCESS) {
					Account newAccount = result.account;
					// The server's account replaces the stored one but keeps the locally stored
					// password; the old record is read by the token's uid and the new one is
					// written under the returned id.
					Account oldAccount = AccountKeeper.readAccount(GameInfoActivity.this, AuthenticTokenKeeper.readAccessToken(GameInfoActivity.this).getUid());
					if (oldAccount != null)
						newAccount.password = oldAccount.password;
					
					AccountKeeper.writeAccount(GameInfoActivity.this, newAccount, newAccount.id);
				} else if (result.ret == G.ERROR_INVALID_TOKEN) {
					// An invalid token logs the user out; other codes are ignored.
					BaseApplication.getInstance().outLongin();
				}
			}
		}));
	}
}
