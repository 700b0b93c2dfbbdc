/*
 * Copies an asset from the app package to a file on external storage on a new thread: execute
 * opens the asset and builds the target path, then the thread creates the folder if needed and
 * streams bytes over in 10 KB chunks. execute returns at once with no completion signal, and
 * errors are only printed.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class getEncryptionFilePath {
	
	String lock = "";
	
	class CryptArgs{
		InputStream in;
		String fileDir;
		String folder;
	}
	
	private void getCryptFilePath(CryptArgs obj){
		// A copy holds lock for its whole run, so copies sharing this lock run one at a time.
		synchronized (lock) {
			try{
				// When external storage is not mounted, the asset stream is closed and nothing is
				// written.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// 创建 sd 卡下加密文件保存路径文件夹
					File fileDir = new File(obj.folder);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// FileOutputStream truncates any existing file here, so copying again to the
					// same name replaces the earlier file.
					OutputStream os = new FileOutputStream(obj.fileDir);
					
					int count = 0;
					byte[] bytes = new byte[1024*10];
					InputStream in = obj.in;
					while ((count = in.read(bytes)) != -1)
					{
						os.write(bytes, 0, count);
						os.flush();
					}
					os.close();
					in.close();
				} else {
					obj.in.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}

	public void execute(final Context context,String assetPath,String savePath,String saveName){
		try {
			// The asset is opened on the caller's thread; if that fails, the exception is printed
			// and no thread starts.
			InputStream in = context.getAssets().open(assetPath);
			final CryptArgs obj = new CryptArgs();
			obj.in = in;
			// For example, savePath "/sdcard/app" and saveName "key.dat" give
			// "/sdcard/app/key.dat"; a trailing slash on savePath would give a double slash.
			obj.fileDir = savePath + "/" + saveName;
			obj.folder = savePath;
			
			new Thread(){
				public void run() {
					getCryptFilePath(obj);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
