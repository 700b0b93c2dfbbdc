/*
 * Shows a web portal in one WebView and a native video overlay on top of it, and registers an
 * EvmMedia object for page script under the names EVM and media. onCreate builds the views, then
 * sets up the WebView and loads the saved or default portal address only if the network is up. A
 * grid dialog and a toolbar offer address editing, reload, cache clearing, navigation and exit.
 * Media state lives in static fields so the static play and stop methods can reach the
 * MediaPlayer, surface and MainHandle created in onResume; they post numbered messages that
 * MainHandle turns into view changes. A self-reposting upDateSeekBar moves the seek bar once per
 * second while flag is true, and onConfigurationChanged switches the overlay between the
 * page-given box and the whole screen.
 */
package com.solvetra.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.receiver.MainReceiver;
import com.solvetra.roundprogressbar.TasksCompletedView;
import com.solvetra.update.UpdateHandle;
import com.solvetra.update.UpdateThread;
import com.solvetra.util.Action;
import com.solvetra.util.Adapter;
import com.solvetra.util.EvmMedia;
import com.solvetra.util.Info;
import com.solvetra.util.Rect;
import com.solvetra.util.SharePreferenceUtil;
import com.solvetra.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MainActivity extends Activity {
	private WebView myweb = null;
	private String url = null;
	private SharePreferenceUtil ShareUtil = null;
	private TasksCompletedView mRoundProgressBar1 = null;
	private AlertDialog menuDialog = null;
	private GridView menuGrid = null;
	private GridView toolbarGrid = null;
	private View menuView = null;
	private AlertDialog.Builder AdBuilder = null;
	private WebSettings ws = null;
	private Handler updateHandler = null;
	private UpdateThread updateThread = null;
	private int position = 0;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
    static boolean errorflag = false;
	//多媒体参数
   private static MediaPlayer player = null;
   private static SurfaceView mediaSurfaceView = null;
   private static Handler mediaHandler = null;
   /**
    * Set and cleared by the surface callbacks in onResume; play waits on it before binding the
    * player to the surface.
    */
   private static boolean bMediaSurfaceViewCreated = false;
   private static MainReceiver mainReceiver = null;
   private RelativeLayout rel;//播放器布局
   private RelativeLayout zb_btm;//控制栏
   private ImageButton quanping;//全屏
   private ImageButton xiaoping;//小平
   private ImageButton issrt;//播放/暂停
   private TextView tv_endTime;//总时间
   private TextView tv_startTime;//已播放时间
   private ProgressBar progress_bar;//播放器加载是加载的环器
   private SeekBar seekbar;//进度条
   /**
    * Gate for the progress loop: onPrepared sets it, stop clears it, and while it is false neither
    * upDateSeekBar.run nor message 1006 does any work.
    */
   private static  boolean flag = true;
   /**
    * Pixel values written by message 1000 and read again by onConfigurationChanged to put the
    * overlay back in portrait; they stay 0 until play has run once.
    */
   private int x,y,w,h;//播放器的定位,xy坐标，宽度，高度
   private static Rect testrect = null;//播放器的定位
   private static String testurl = null;//播放器的播放的地址
   /**
    * Created in surfaceCreated; upDateSeekBar reposts this field rather than itself, so the loop
    * continues with the newest instance.
    */
   private static upDateSeekBar update;//更新进度条
   private static int  testPosition=0;//播放跳转位置
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常量
		this.setContentView(R.layout.activity_ma);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Only created here; onResume acquires it and onPause releases it, so acquire and release
		// stay paired across the lifecycle.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	    // initView must run first, because initNetwork goes on to configure myweb and load the
	    // page.
	    this.initView();
	    this.initNetwork();
	}
	
	//========================基本功能部分===============================
	/**
	 * @功能   初始化网络状态
	 */
	private void initNetwork(){
		 // Without a network the user can only leave through a dialog that cannot be cancelled;
		 // the WebView is then never set up and ShareUtil stays null.
		 if (!Util.getUtilInstance().checkNetworkState(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("对不起，网络未连接");
			builder.setCancelable(false);
			builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							finish();
						}
					});
			builder.create().show();
		} else {
			setListener();
			initWeb();
			initLoadUrl();
		}
	}
		
	/**
	 * @功能   APK版本更新
	 */
	@SuppressWarnings("unused")
	private void checkUpdate(){
		updateHandler = new UpdateHandle(this);
		updateThread = new UpdateThread(updateHandler);
		new Thread(updateThread).start();
	}
	
	/**
	 * @功能   初始化WEB加载的URL
	 */
	private void initLoadUrl(){
		url = "http://10.236.20.6/Phone/index.html?exitType=EVMEXIT";
		// The stored "url" wins once present; on the first run (empty value) the built-in address
		// is written so later runs and the edit dialog start from it.
		ShareUtil = new SharePreferenceUtil(getApplicationContext(), "user");
		if (ShareUtil.getStringValue("url").length() == 0) {
			ShareUtil.setStringValue("url", url);
		} else {
			url = ShareUtil.getStringValue("url");
		}
		myweb.loadUrl(url);
	}
	
	/**
	 * @功能   初始化WEB视图
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		myweb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws = myweb.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setDisplayZoomControls(false);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// Network images stay blocked until onPageFinished lifts the block, so the first page's
		// text can render before its images load.
		ws.setBlockNetworkImage(true);	
		//媒体接口
		final EvmMedia EVM = new EvmMedia(this);
		// The same EvmMedia object is registered under two names, so page script can reach it as
		// either EVM or media.
		myweb.addJavascriptInterface(EVM, "EVM");
		myweb.addJavascriptInterface(EVM, "media");
		
		//WEB设置监听器
		myweb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 门户主机内的网页留在本页（带 EVM/media 接口），其他网址交给浏览器
				String host = Uri.parse(MainActivity.this.url).getHost();
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					myweb.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						// A failure to start a viewer, such as no app for the scheme, is only
						// logged; the WebView still stays on its current page.
						e.printStackTrace();
					}
				}
				// Always true, since both branches have already handled the load themselves.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("onPageStarted：", "开始");
				// The round progress view is shown for each page load and hidden again in
				// onPageFinished; onProgressChanged fills it from 0 to 100 in between.
				mRoundProgressBar1.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("onPageFinished：", "结束");
				mRoundProgressBar1.setVisibility(View.GONE);
				ws.setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(MainActivity.this,
						description + " 错误代码：" + errorCode, Toast.LENGTH_SHORT)
						.show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		//进度条监听器
		myweb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Log.e("进度：", progress+"%");
				mRoundProgressBar1.setProgress(progress);
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	
	/**
	 * @功能   初始化View
	 */
	private void initView() {
		myweb = (WebView) this.findViewById(R.id.myweb);
		mRoundProgressBar1 = (TasksCompletedView) this.findViewById(R.id.tasks_view);
		menuView = View.inflate(this, R.layout.gridview_menu, null);
		AdBuilder = new AlertDialog.Builder(this);
		menuDialog = AdBuilder.create();
		menuDialog.setView(menuView);

		// 菜单
		Adapter MenuGridAdapter = new Adapter(this, getData(Action.Menu.menu_name_array,Action.Menu.menu_image_array));
		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		menuGrid.setAdapter(MenuGridAdapter);
		menuGrid.setOnItemClickListener(menuGridListener);
		// 菜单结束

		// 工具栏
		Adapter adapter = new Adapter(this, getData(Action.Menu.menu_toolbar_name_array,Action.Menu.menu_toolbar_image_array));
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.channelgallery_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setVerticalSpacing(10);
		toolbarGrid.setHorizontalSpacing(10);
		toolbarGrid.setAdapter(adapter);
		toolbarGrid.setOnItemClickListener(toolbarGridListener);
		// 工具栏结束
		
		// 网络状态接收 
		mainReceiver  = MainReceiver.getInstance(this);
		// The callback is empty, so connectivity changes after start-up have no effect on the
		// page.
		mainReceiver.addCallback(new MainReceiver.netEventHandler() {
			public void onNetChange(boolean State) {
			}
		});
		mainReceiver.addFilterAction("android.net.conn.CONNECTIVITY_CHANGE");
		mainReceiver.startReceive();
	}

	/**
	 * @功能   WEB内容监听触发
	 */
	private void setListener() {
	}
	
	//========================WEB控制部分===============================
	/**
	 * 进程推出
	 */
	@Override
	protected void onPause() {
		// Every pause ends the process: after releasing the wake lock it pauses the WebView, calls
		// the page's stop() function, clears the cache and kills its own pid.
		super.onPause();
		wakeLock.release(); //在这里写释放电源锁代码。
		//粗暴进行关闭
		myweb.onPause();
		myweb.pauseTimers();
     		try {
			myweb.loadUrl("javascript:stop()");		
		} catch (Exception e) {
			e.printStackTrace();
		}
     	myweb.clearCache(true);
     	Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
     	android.os.Process.killProcess(android.os.Process.myPid());
     
     }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode:"+keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In landscape (video full screen) Back only returns to portrait and is consumed.
			if (getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				return true;
			} else {
				String url = myweb.getUrl();
				if (myweb != null && myweb.canGoBack()) {			
					// Stops any playing video before going back in web history, so the overlay
					// does not stay over the previous page.
					stop();
					goBack();
					return true;
				}				
				// At the end of history both branches clear the cache and kill the process.
				if (url.indexOf("EVMEXIT") != -1){	
				   myweb.clearCache(true);
				   android.os.Process.killProcess(android.os.Process.myPid());
				   finish();
				}else{
					myweb.clearCache(true);
	     			android.os.Process.killProcess(android.os.Process.myPid());
					finish();
				}
			}
		}
		// Reached for keys other than Back.
		return super.onKeyDown(keyCode, event);
	 }
	 
	/**
	 * @功能   回退
	 */
	private void goBack() {
		if (myweb != null && myweb.canGoBack()) {
			myweb.goBack();
		}
	}
	
	/**
	 * @功能   前进
	 */
	private void goForward() {
		if (myweb != null && myweb.canGoForward()) {
			myweb.goForward();
		}
	}
	 
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu needs at least one item, or onMenuOpened is never called for the menu
		// key.
		menu.add("menu"); // 必须创建一项
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * @功能   显示菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog == null) {
			// menuDialog is already created in initView, so this branch only covers a null dialog.
			menuDialog = new AlertDialog.Builder(this).setView(menuView).show();
		} else {
			menuDialog.show();
		}
		// False keeps the system menu hidden, so only the grid dialog appears.
		return false;// 返回为true 则显示系统menu
	}
	
	/**
	 * 根据名称和图标资源生成菜单数据
	 */
	private ArrayList<Info> getData(String[] menuNameArray, int[] imageResourceArray) {
		ArrayList<Info> infolist = new ArrayList<Info>();
		for (int i = 0; i < menuNameArray.length; i++) {
			Info info = new Info();
			info.setIcon(getResources().getDrawable(imageResourceArray[i]));// 设置ICON
			info.setTitle(menuNameArray[i]);//设置文字
			infolist.add(info);
		}
		return infolist;
	}
	
	/***
	 * @功能   菜单事件监听器
	 */
	private AdapterView.OnItemClickListener menuGridListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions not listed here, 3 to 6 among them, do nothing when tapped.
			switch (position) {
			case 0:// 修改网址
				final EditText newUrlEditText = new EditText(MainActivity.this);
				newUrlEditText.setText(url);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("请输入新的url:");
				builder.setView(newUrlEditText);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The new address is stored before it is loaded, so it becomes the
								// start page on the next launch and the host used by
								// shouldOverrideUrlLoading.
								url = newUrlEditText.getText().toString();
								ShareUtil.setStringValue("url", url);
								myweb.loadUrl(url);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				menuDialog.dismiss();
				break;
			case 1:// 刷新
				myweb.reload();
			  menuDialog.dismiss();
				break;
			case 2:// 清除缓存
				myweb.clearCache(true);
				// Killing the process here ends the app; the toast after it comes from a process
				// that is already being torn down.
				android.os.Process.killProcess(android.os.Process.myPid());
				Toast.makeText(MainActivity.this, "清除缓存成功",Toast.LENGTH_SHORT).show();
				break;
			case 7:// 退出
				finish();
				break;
			}			
		}
	};
	
	/**
	 * @功能    工具代事件监听器
	 */
	private AdapterView.OnItemClickListener toolbarGridListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 4 of the five toolbar columns has no case and does nothing.
			switch (position) {
			case 0:
				myweb.clearCache(true);
				android.os.Process.killProcess(android.os.Process.myPid());				
				MainActivity.this.finish();
				break;
			case 1:
				goBack();
				break;
			case 2:
				menuDialog.show();
				break;
			case 3:
				goForward();
				break;
			}
		}
	};
	
	//========================多媒体控制部分===============================
	/**
	 * 全局多片的监听器
	 */
	private View.OnClickListener listener= new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			  if(view.getId()==R.id.zb_issrt){
				  // Toggles playback and swaps the button image between the zanting and bofang
				  // drawables.
				  if(player.isPlaying()){
					  player.pause();					  	
					  issrt.setBackgroundResource(R.drawable.zanting);
				  }else{
					  player.start();
					  issrt.setBackgroundResource(R.drawable.bofang);
				  }
			  }else if (view.getId() == R.id.zb_quanping) {
					// Requesting landscape makes the system call onConfigurationChanged, which
					// stretches the overlay to the screen; zb_xiaoping requests portrait to undo
					// it.
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			  }else if (view.getId() == R.id.zb_xiaoping) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		      }else if (view.getId() == R.id.meidaSurfaceview) {
					// Tapping the video shows or hides the control bar zb_btm.
					if (zb_btm.getVisibility() == RelativeLayout.VISIBLE)
						zb_btm.setVisibility(RelativeLayout.GONE);
					else
						zb_btm.setVisibility(RelativeLayout.VISIBLE);
		      }
		  }
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		System.out.println("-------in--------onResume------");
		// Paired with the release in onPause.
		wakeLock.acquire();
		// A new handler and player are made on each resume and stored in the static fields that
		// play and stop use.
		mediaHandler = new MainHandle();
		player = new MediaPlayer();
		mediaSurfaceView = (SurfaceView) findViewById(R.id.meidaSurfaceview);
		quanping=(ImageButton)findViewById(R.id.zb_quanping);
		xiaoping=(ImageButton)findViewById(R.id.zb_xiaoping);
		issrt=(ImageButton)findViewById(R.id.zb_issrt);
		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
		seekbar=(SeekBar)findViewById(R.id.zb_seekbar);
		quanping.setOnClickListener(listener);
		xiaoping.setOnClickListener(listener);
		issrt.setOnClickListener(listener);
		mediaSurfaceView.setOnClickListener(listener);
		rel=(RelativeLayout)findViewById(R.id.rel);
		zb_btm=(RelativeLayout)findViewById(R.id.zb_btm);
		tv_startTime=(TextView)findViewById(R.id.tv_startTime);
		tv_endTime=(TextView)findViewById(R.id.tv_endTime);
		seekbar.setOnSeekBarChangeListener(new surfaceSeekBar());
		mediaSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				System.out.println("Media surface destory!");
				bMediaSurfaceViewCreated = false;
				// Once the surface is gone the player is released and nulled, so play and stop do
				// nothing until the next onResume creates a player.
				if(player!=null)  
				{  
				    player.release();  			   	
				    player = null;
				}  
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				System.out.println("mediaSurfaceView surfaceCreated");
				bMediaSurfaceViewCreated = true;
				// The surface must exist before play can continue; a fresh progress runnable is
				// also made here for the next playback.
				update = new upDateSeekBar();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				System.out.println("Media surfaceChanged format=" + format + ", width="
						+ width + ", height=" + height);	
			}
		});
		
		
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
    	myweb.clearCache(true);
		// A null myweb would already have thrown on the clearCache call above, so this check does
		// not protect that call.
		if (myweb != null) {
			myweb.removeAllViews();
		}
		if(player!=null)  
		{  
			player.release();  
			player = null;
		}  
		// mainReceiver was registered through MainReceiver.startReceive and is unregistered here
		// as a BroadcastReceiver.
		menuDialog.dismiss();
		unregisterReceiver(mainReceiver);
		Log.e("程序退出:", "------- 已经退出-----");
		super.onDestroy();
    }
	
	/**
	 * 启动指定包名的应用
	 * @param packagename
	 */
	public void startApp(String packagename){ 
		try { 
			// getLaunchIntentForPackage returns null for a package with no launcher activity or
			// one that is not installed; startActivity then throws and the failure toast is shown.
			Intent intent=getPackageManager().getLaunchIntentForPackage(packagename); 
			startActivity(intent);  
			Toast.makeText(this, "应用启动", Toast.LENGTH_SHORT).show();
		} catch (Exception e) { 
			Toast.makeText(this, "启动失败", Toast.LENGTH_SHORT).show();
		} 
	} 
		
	/**
	 * 从本地获取
	 * @param key
	 * @return
	 */
	public String getStringValue(String key) {
		// Reads the "user" preferences; ShareUtil exists only after initLoadUrl ran, which happens
		// only when the network was up at start.
		return ShareUtil.getStringValue(key);
	}

	/**
	 * 存储到本地
	 * @param key
	 * @param value
	 */
	public void setStringValue(String key, String value) {
		ShareUtil.setStringValue(key, value);
	}
		
	/**
	 * 停止播放
	 */
	public static void stop(){	
		if (player != null) {
			// Message 1001 hides the overlay and resets the seek bar and time text; clearing flag
			// then stops the once-per-second progress loop.
			mediaHandler.sendEmptyMessage(1001);	
			flag =false;
			player.stop();
			// stop followed by reset puts the player back in the idle state, so play can call
			// setDataSource on it again.
			player.reset();
			System.out.println("-------------------stop:");
		}
	}
	
	/**
	 * 播放音视频
	 * @param url  播放的url
	 * @param rect 播放的定位 
	 */
	public static void play(String url, Rect rect){
		// The address and box are kept in static fields; message 1000 shows the overlay in the
		// given box with the loading spinner before preparation starts.
		testrect = rect;
		testurl = url;		
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = rect;
		mediaHandler.sendMessage(msg);
		
		try {
			if(player !=null){  
			    while(!bMediaSurfaceViewCreated) { Thread.sleep(100); }; 
                player.reset();
				player.setDataSource(url);
				player.prepareAsync(); 
				player.setLooping(true); //循环播放
				// Preparation is asynchronous, so the surface and listeners set after prepareAsync
				// are in place before onPrepared is delivered.
				player.setDisplay(mediaSurfaceView.getHolder());
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {	
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Re-enables the progress loop that stop disabled, and sends 1002 to hide
						// the spinner and show the total duration.
						flag = true;
						Message msg = new Message();
						msg.what = 1002;
						mediaHandler.sendMessage(msg);
					    player.start();		
					    int mMax = player.getDuration();
					    System.out.println("mMax:"+mMax);
					    System.out.println("缓存ok！");
					    
					    // Only media with a known length (duration above 0) start the progress
					    // loop, so the seek bar formulas never divide by a zero duration.
					    if(mMax >0){
							new Thread(update).start();
						}
					}
				});
					
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int arg1, int arg2) {
						System.out.println("--dbg----Errorlistener");
						System.out.println("--dbg---arg1:"+arg1);
						System.out.println("--dbg---arg2:"+arg2);
						Message msg = new Message();
						msg.what = 1005;
						mediaHandler.sendMessage(msg);
						// Returning false lets MediaPlayer go on to call the completion listener
						// after the error; 1005 shows the spinner again.
						return false;
					}
				});
				
		        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
		           public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
		        	    Message msg = new Message();
					     // Buffering start and end (1003 and 1004) only show and hide the spinner;
					     // all other info codes are just logged.
					     switch (arg1) {
						   case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							     msg.what = 1003;
							     mediaHandler.sendMessage(msg);
							   break;
						  case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							     msg.what = 1004;
								 mediaHandler.sendMessage(msg);
							  break;
					  }
					System.out.println("arg1:"+arg1);	
			
		            return false;
		          }
		          });
		        
		        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						 Message msg = new Message();
						 msg.what = 1007;
				         mediaHandler.sendMessage(msg);
					}
				});	
			}  
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	
	
		
	   private class MainHandle extends Handler {  
	       @Override   
	      public void handleMessage(Message msg) {
	    	   System.out.println("msg.what = " + msg.what);
	    	   switch (msg.what){
	    	   case 1000:
	    		   System.out.println("------evm-----------1000---");
	               Rect rect = (Rect)msg.obj;
  			       // The page gives the box in dip; each value becomes pixels and is kept in x, y,
  			       // w, h so portrait rotation can restore the same box.
  			       x = Util.dip2px(getApplicationContext(), rect.x);
				   y = Util.dip2px(getApplicationContext(), rect.y);
				   w = Util.dip2px(getApplicationContext(), rect.w);
				   h = Util.dip2px(getApplicationContext(), rect.h);
			       RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w,h);
				   layoutParam.setMargins(x,y,0,0);
				   rel.setLayoutParams(layoutParam);
				   rel.setVisibility(RelativeLayout.VISIBLE);
				   mediaSurfaceView.setBackgroundColor(Color.BLACK);
				   progress_bar.setVisibility(RelativeLayout.VISIBLE);
				   tv_startTime.setText("00:00:00");
				   tv_endTime.setText("00:00:00");
	    		   break;
	    	   case 1001:
		    		   System.out.println("------evm-----------1001---");
		    		    rel.setVisibility(RelativeLayout.GONE);
		    		    // Shrinks the hidden surface to 1 by 1 pixels as well as hiding its
		    		    // layout.
		    		    mediaSurfaceView.layout(0, 0, 1, 1);
		    		    mediaSurfaceView.setBackgroundColor(Color.BLACK);
		    		    seekbar.setProgress(0);
		    		    tv_endTime.setText("00:00:00");
		    		    tv_endTime.setText("00:00:00");
		    		    break;
	    	   case 1002: {
		    		    progress_bar.setVisibility(RelativeLayout.GONE);
		    		    issrt.setBackgroundResource(R.drawable.bofang);
		    		    mediaSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		    		    int DurationTime = player.getDuration();
		    		    System.out.println("DurationTime:"+DurationTime);		    		   
				  	    // A GMT formatter prints a millisecond count as elapsed time, for example
				  	    // 3725000 ms as 01:02:05; lengths of 24 hours or more wrap around.
				  	    SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
				  	    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				  	    String endTime = formatter.format(DurationTime);
		    		    tv_endTime.setText(endTime);	    		    
				 	    break;
	    	   }
	    	   case 1003:
		    		    progress_bar.setVisibility(RelativeLayout.VISIBLE);
		    		    break;
	    	   case 1004:
		    		    progress_bar.setVisibility(RelativeLayout.GONE);
		    		    break;
	    	   case 1005:
		    		    progress_bar.setVisibility(RelativeLayout.VISIBLE);
					    break;  
	    	   case 1006:
		    		   if(player==null){
		    		    	flag = false;
		    		      break;
		    		   }
		    		   // Returns without calling super when the loop is disabled or the overlay is
		    		   // hidden, so the bar and time stay as they were.
		    		   if (flag == true && rel.getVisibility() == RelativeLayout.VISIBLE) {	
		    			   if (player.isPlaying()) {
		    				   flag = true;
		    				   int position = player.getCurrentPosition();
		    				   int mMax = player.getDuration();
		    				   int sMax = seekbar.getMax();
		    				   // Scales the position to the bar's range, for example 30000 ms of
		    				   // 120000 ms on a bar with max 100 gives 30000*100/120000 = 25.
		    				   seekbar.setProgress(position * sMax / mMax);
		    				   System.out.println("position:"+position);
		    				   SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
		    				   formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));	
		    				   String curTime = formatter.format(position) ;
		    				   tv_startTime.setText(curTime);
		    			   }
		    		   }else{
		    			   return;
		    		   }	   
		    		  break;  	  
	    	   }
	          super.handleMessage(msg);   
	      }
	  }  
   
    /** 
     * @功能: 播放进度条监听器
     */  
   private final class surfaceSeekBar implements SeekBar.OnSeekBarChangeListener {  
    	@Override  
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  

    	}  
    	@Override  
        public void onStartTrackingTouch(SeekBar seekBar) {  
    	
    	}  
    	@Override  
        public void onStopTrackingTouch(SeekBar seekBar) {
    		// The inverse of the 1006 scaling: progress 25 on max 100 with a 120000 ms duration
    		// seeks to 25*120000/100 = 30000 ms.
    		int value = seekbar.getProgress()*player.getDuration()/seekbar.getMax();
    		player.seekTo(value);
    	}  
   
   } 
   
	 /** 
	 * @功能: 更新进度条线程
	 */ 
	class upDateSeekBar implements Runnable {    
		/**
		 * The first run comes from the thread started in onPrepared; each later run is posted to
		 * mediaHandler one second after the last, so it runs on that handler's thread until flag
		 * is false.
		 */
		public void run() {  
			if(flag == true){
				Message msg = new Message();
				msg.what = 1006;
				mediaHandler.sendMessage(msg);
				mediaHandler.postDelayed(update, 1000);
	    	}
	    }    
	} 
		   
	/** 
	* 监听屏幕旋转触发 
	*/
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the toolbar, shows the shrink button and sizes both the overlay and the
		// surface buffer to the display's full pixel size.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			toolbarGrid.setVisibility(RelativeLayout.GONE);
			quanping.setVisibility(RelativeLayout.GONE);
			xiaoping.setVisibility(RelativeLayout.VISIBLE);
		    DisplayMetrics dm = new DisplayMetrics();   
		    getWindowManager().getDefaultDisplay().getMetrics(dm);   
		    int mSurfaceViewWidth = dm.widthPixels;   
		    int mSurfaceViewHeight = dm.heightPixels;
		    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		    lp.width = mSurfaceViewWidth;
		    lp.height = mSurfaceViewHeight;
		    rel.setLayoutParams(lp);
            mediaSurfaceView.getHolder().setFixedSize(mSurfaceViewWidth,mSurfaceViewHeight);
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		   	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		   	xiaoping.setVisibility(RelativeLayout.GONE);
			quanping.setVisibility(RelativeLayout.VISIBLE);
			toolbarGrid.setVisibility(RelativeLayout.VISIBLE);
			// Portrait restores the box last set by message 1000; before any play call w and h are
			// 0, which gives the overlay a zero size.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w,h);
			layoutParam.setMargins(x,y,0,0);
			rel.setLayoutParams(layoutParam);
	        mediaSurfaceView.getHolder().setFixedSize(w,h);
		}
		super.onConfigurationChanged(newConfig);
	}

}
