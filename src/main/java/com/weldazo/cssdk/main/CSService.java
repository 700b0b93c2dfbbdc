/*
 * Runs a customer-service chat SDK as a background service that is driven by command intents.
 * onCreate sets up the GotyeAPI singleton and registers mDelegate. onStartCommand then dispatches
 * on the intent action: INIT stores the app key and sets isInit, LOGIN calls api.login, START
 * records the service group id, and SHOW/HIDE toggle the floating CSEnterButton. A successful
 * login reaches mDelegate, which calls startCS to open ClientChatActivity with that group id, or
 * shows a system-alert dialog when there is no network. Because login, logout, cancel and start
 * are ignored until isInit is true, ACTION_INIT must arrive first.
 */
package com.weldazo.cssdk.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.weldazo.cssdk.ui.CSEnterButton;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.ServiceUtil;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.NetworkUtil;

public class CSService extends Service {

	/**
	 * Static, so it outlives any one service instance in the process; only ACTION_INIT sets it,
	 * and onDestroy clears it.
	 */
	private static boolean isInit = false;


	/**
	 * Read and overwritten by check(), which compares an incoming name against the last one stored
	 * here.
	 */
	public static String username = null;

	private final static String TAG = CSService.class.getSimpleName();

    public static Handler handler = new Handler();

	public static String bindAccount = "";
	public static boolean toBeBind = false;

	/**
	 * These action strings are matched with equalsIgnoreCase, so a different letter case still
	 * selects the same branch.
	 */
	public static String ACTION_INIT = "command_init";
	public static String ACTION_START = "command_start";
	public static String ACTION_SHOW_POP_ENTER = "command_show_pop_enter";
    public static String ACTION_HIDE_POP_ENTER = "command_hide_pop_enter";

	public static String EXTRA_RESULT = "extra_result";
	public static String ACTION_LOGIN = "command_login";
	public static String ACTION_CANCEL_LOGIN = "command_cancel_login";
	public static String ACTION_LOGOUT = "command_login_out";
	public static String ACTION_BIND_ACCOUNT = "command_bind_account";

    private GotyeAPI api;

    /**
     * Set by ACTION_START and defaults to -1 when the "serviceId" extra is absent; startCS
     * forwards it as the "GroupId" extra.
     */
    private long mGroupId;
    /**
     * Every non-null command intent replaces this, and it becomes null when the "originAdd" extra
     * is missing.
     */
    private String originTag;


	@Override
	public void onCreate() {
		super.onCreate();

        api = GotyeAPI.getInstance();
        api.init(this,"YOUR_GOTYE_APPKEY");
        // The listener stays registered until onDestroy removes it, so login results from any
        // command reach mDelegate while this instance lives.
        api.addListener(mDelegate);
        api.beginReceiveCSOfflineMessage();

		FileUtil.initAppLibPath(this);

		ServiceUtil.initContext(CSService.this);
	}

	private GotyeDelegate mDelegate = new GotyeDelegate() {

		@Override
		public void onReconnecting(int code, GotyeUser currentLoginUser) {
		}

		/**
		 * 登录返回
		 */
		@Override
		public void onLogin(int code, GotyeUser user) {
            Log.d("code","code = " + code);
			// Codes 0, 5 and 6 all count as success; for example, code 5 opens the chat and then
			// shows the success toast, while code 1 shows only the failure toast.
			if(code != 0 && code != 5 && code != 6){
				//出现错误
				Toast.makeText(CSService.this,"登录失败",Toast.LENGTH_SHORT).show();
			}else{
                // The chat only opens if an earlier ACTION_INIT set isInit and ACTION_START has
                // supplied mGroupId.
                startCS();
                Toast.makeText(CSService.this,"登录成功",Toast.LENGTH_SHORT).show();
			}
		}

        @Override
        public void onLogout(int code) {

        }
    };


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as delivered when the system restarts the service, goes straight to the
		// default handling and skips dispatch.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		originTag = intent.getStringExtra("originAdd");
		String action = intent.getAction();
		if (isInit && ACTION_LOGIN.equalsIgnoreCase(action)) {
			String username = intent.getExtras().getString("CS_USER_NAME");
			try {
				// The code returned here is only logged; the actual outcome arrives asynchronously
				// through mDelegate.onLogin.
				int code = api.login(username, "");//密码传空
                Log.d("code","code = " + code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isInit && ACTION_LOGOUT.equalsIgnoreCase(action)) {
			// 不做处理
		} else if (isInit && ACTION_CANCEL_LOGIN.equalsIgnoreCase(action)) {
			// 不做处理
		} else if (ACTION_INIT.equalsIgnoreCase(action)) {
			// isInit stays false while re-initialising and becomes true only after the key has
			// been written.
			isInit = false;
			String appkey = intent.getExtras().getString("CS_APPKEY");
			api.init(this,appkey);

			// Mode 0 is MODE_PRIVATE, and commit writes synchronously before isInit is set.
			SharedPreferences sh = getSharedPreferences("csappkey", 0);
			SharedPreferences.Editor ed = sh.edit();
			ed.putString("appkey", appkey);
			ed.commit();

			isInit = true;
		} else if (isInit && ACTION_START.equalsIgnoreCase(action)) {
			mGroupId = intent.getLongExtra("serviceId",-1);
		} else if (ACTION_SHOW_POP_ENTER.equalsIgnoreCase(action)) {
			CSEnterButton.getInstance(getApplicationContext()).showQPlusButton();
		} else if (ACTION_HIDE_POP_ENTER.equalsIgnoreCase(action)) {
            CSEnterButton.getInstance(getApplicationContext()).hideQPlusButton();
		}

        return super.onStartCommand(intent, flags, startId);
	}

	private void startCS(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (isInit) {
				Intent intent = new Intent(this, ClientChatActivity.class);

				// NEW_TASK is required to start an activity from a Service context; SINGLE_TOP
				// reuses the chat activity if it is already on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("GroupId", mGroupId);
				startActivity(intent);
			} else {
                Log.e("","\u5a0c\u2103\u6e41\u9366\u256ftartCS\u6d94\u5b2a\u58a0\u748b\u51aa\u6564init");
			}
		} else { // 网络未连接
			showNotConnectionDialog();
		}
	}

	private void showNotConnectionDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage("\u7487\u5cf0\u539b\u6769\u70b4\u5e34\u7f03\u6220\u7cb6").setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		// A service has no activity window, so the dialog uses the system alert window type, which
		// needs the overlay permission.
		dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));

		dialog.show();
	}

	/**
	 * Returns true only for a non-empty name equal to the stored one; otherwise it stores the name
	 * and returns false. For example, with nothing stored, "a" throws inside the try, so "a" is
	 * stored and false is returned; a second "a" then returns true.
	 */
	private boolean check(String username) {
		String uname = CSService.username;
		try {
			if (!TextUtils.isEmpty(username) && uname.equals(username)) {
				return true;
			}
		} catch (Exception e) {
		}
		CSService.username = username;
		return false;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "release service");

        api.removeListener(mDelegate);
		// The restart intent carries no action, so the new instance's onStartCommand matches no
		// branch.
		Intent localIntent = new Intent();
		localIntent.setClass(this, CSService.class); // 销毁时重新启动Service
		this.startService(localIntent);
		// This is cleared in the static state, so a restarted service must receive ACTION_INIT
		// again before it accepts login or start.
		isInit = false;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients drive the service only through startService intents.
		return null;
	}

}
