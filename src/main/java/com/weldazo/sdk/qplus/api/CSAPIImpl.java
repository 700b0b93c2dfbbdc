/*
 * Implements the SDK entry API. init checks the manifest permissions and the user-name length,
 * falls back to a device ID when no name is given, then hands the name to ServiceUtil. The isInit
 * flag then lets startCS through. On API 8 the device ID is a random UUID kept in shared
 * preferences and in a serialized config file. bindAccount checks that the ID is 1 to 40
 * characters long before passing it on.
 */
package com.weldazo.sdk.qplus.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.cssdk.ui.CSEnterButton;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * CS SDK main api impl
 */
public class CSAPIImpl implements ICSAPI {
	/**
	 * Set only after ServiceUtil.initSDK returns inside init; startCS reads it to decide whether
	 * to forward or just log.
	 */
	private boolean isInit = false;

	@Override
	public synchronized String init(Context ctx, String user) throws CSInitialException, CSUnValidateOperationException {
		// These setup calls run before any validation, so they happen even when init later throws.
		FileUtil.initAppLibPath(ctx);
		ServiceUtil.initContext(ctx);
		checkNeedPermission(ctx); // for 缺少权限AndroidManifest注清的错误
		// Null and empty names pass here; only a length over 40 is rejected, e.g. 41 characters
		// throws and 40 does not.
		checkUserName(user);

		String userName = user;

		// A null or empty name is replaced by the device ID; if that is also empty, init throws
		// and isInit stays false.
		if (TextUtils.isEmpty(userName)) {
			userName = getAndroidID(ctx);
			Log.d("", "" + userName);
			if (TextUtils.isEmpty(userName)) {
				throw new CSInitialException("");
			}
		}

		ServiceUtil.initSDK(ctx, userName);

		// Reached only if initSDK did not throw, so a failed init leaves the flag false.
		isInit = true;

		return userName;
	}

	@Override
	public void startCS(Context act, String cstype) {
		// Before a successful init the request is only logged, not forwarded.
		if (isInit) {
			ServiceUtil.startCS(act, cstype);
		} else {
			Log.e("", "");
		}
	}

	@Override
	public void addUnReadMessageListener(IUnReadMessageListener listener) {
	}

	@Override
	public void removeUnReadMessageListener(IUnReadMessageListener listener) {
	}

	
	@Override
	public void setShowPopEnter(Context ctx, boolean isShow) {
		if (checkPermission(ctx, SYSTEM_ALERT_WINDOW)) {
		}
	}
	
	@Override
	public CSEnterButton getPopButton(Context ctx) {
		// Passes the application context rather than ctx itself.
		return CSEnterButton.getInstance(ctx.getApplicationContext());
	}

	/**
	 * Returns Settings.Secure android_id, except on API 8. There it looks in the "ids" preference
	 * first, then in the config file, and only when both are empty does it create a UUID and save
	 * it to both. A value found only in the file is returned without being copied back into the
	 * preferences.
	 */
	private synchronized String getAndroidID(Context ctx) {
		int sdkVersion = Build.VERSION.SDK_INT; // android版本
		String id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
		String realId = id;

		if (sdkVersion == Build.VERSION_CODES.FROYO) {
			// API 8: 使用本地保存的随机 UUID 代替 android_id
			SharedPreferences sp = ctx.getSharedPreferences(
					"", Context.MODE_PRIVATE);
			String ids = sp.getString("ids", "");

			if (TextUtils.isEmpty(ids)) {
				// T is inferred as String here; a null result counts as empty and leads to a new
				// UUID.
				ids = readObject(FileUtil.getCfgFile().getAbsolutePath());
				if (TextUtils.isEmpty(ids)) {
					ids = UUID.randomUUID().toString();
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("ids", ids);
					edit.commit();
					writeObject(ids, FileUtil.getCfgFile().getAbsolutePath());
				}
			}
			realId = ids;
		}

		return realId;
	}

    /**
     * Serializes an object to the given file.
     *
     * @return true if the object was written and flushed
     */
    private static <T> boolean writeObject(T b, String file) {
		// Becomes false on any exception while opening, writing or flushing; a failure in close
		// does not change it.
		boolean res = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(b);
            oos.flush();
        } catch (Exception e) {
			res = false;
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the underlying file stream.
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		return res;
    }
    
	/**
	 * Deserializes an object from the given file, creating the file if missing.
	 * 
	 * @return the object, or null if it could not be read
	 */
	@SuppressWarnings("unchecked")
	private static <T> T readObject(String file) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		T b = null;
		File ids = new File(file);
		try {
			// A freshly created file is empty, so the stream header read fails, the exception is
			// caught, and null is returned.
			if (!ids.exists()) {
				ids.createNewFile();
			}
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			b = (T) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	@Override
	public synchronized void releaseCS(Context ctx) throws CSUnValidateOperationException {
		checkUIOpen();

		if (checkPermission(ctx, SYSTEM_ALERT_WINDOW)) {
			setShowPopEnter(ctx, false);
		}

		ServiceUtil.stopService(ctx);

		isInit = false; // 重置标志
	}

	private void checkUIOpen() throws CSUnValidateOperationException {
		throw new CSUnValidateOperationException("");
	}

	/**
	 * Required by init and tested again before the pop-enter calls.
	 */
	private final static String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";

	/**
	 * Five permissions are checked in a fixed order; the first one not granted throws, and the
	 * later ones are not checked.
	 */
	private void checkNeedPermission(Context ctx) throws CSInitialException {
		Log.v("", "check permission");
		final String WRITE_EXTERNAL = "android.permission.WRITE_EXTERNAL_STORAGE";
		final String INTERNET = "android.permission.INTERNET";
		final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
		final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";

		if (!checkPermission(ctx, WRITE_EXTERNAL)) {
			throw new CSInitialException("");
		}
		if (!checkPermission(ctx, INTERNET)) {
			throw new CSInitialException("");
		}
		if (!checkPermission(ctx, RECORD_AUDIO)) {
			throw new CSInitialException("");
		}
		if (!checkPermission(ctx, ACCESS_NETWORK_STATE)) {
			throw new CSInitialException("");
		}
		if (!checkPermission(ctx, SYSTEM_ALERT_WINDOW)) {
			throw new CSInitialException("");
		}
		Log.v("", "check permission success");
	}

	private boolean checkPermission(Context qContext, String permission) {
		// checkCallingOrSelfPermission grants if either the calling process or this app holds the
		// permission.
		return qContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Null is allowed here because init falls back to the device ID.
	 */
	private void checkUserName(String user) throws CSInitialException {
		if (user != null && user.length() > 40) {
			throw new CSInitialException("method init: param username'lenth must less-than 40");
		}
	}

	@Override
	public void bindAccount(Context ctx, String pertainID) throws CSInitialException {
		checkPertainID(pertainID);
		ServiceUtil.bindAccount(ctx, pertainID);
	}

	/**
	 * Accepts 1 to 40 characters: null, "" and 41 or more each throw with their own message, while
	 * exactly 40 passes.
	 */
	private void checkPertainID(String pertainID) throws CSInitialException {
		if (pertainID == null) {
			throw new CSInitialException("method bindAccount: param pertainID null");
		}
		int length = pertainID.length();
		if (length > 0 && length <= 40) {
		} else{
			if (length > 40)
				throw new CSInitialException("method bindAccount: param pertainID'lenth must less-than 40");
			if (length == 0)
				throw new CSInitialException("method bindAccount: param pertainID null string");
		}
	}

	private String checkAppKey(Context context) throws CSInitialException {
		Log.v("", "check app key");
		ApplicationInfo appinfo = null;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new CSInitialException("init error : " + e.getMessage());
		}

		String key = null;
		try {
			// A missing metaData bundle or a missing key makes toString throw
			// NullPointerException, which is turned into CSInitialException.
			key = appinfo.metaData.get("QPLUS_CS_APP_KEY").toString();
		} catch (Exception e) {
			throw new CSInitialException("");
		}

		// Catches a key that is present but whose string form is empty.
		if (TextUtils.isEmpty(key)) {
			throw new CSInitialException("init error : meta-data[QPLUS_CS_APP_KEY] in manifest <application> tag is empty or not found");
		}
		Log.v("", "check app key : " + key);

		return key.toString();
	}
}
