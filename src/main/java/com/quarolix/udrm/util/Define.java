/*
 * Collects shared constants: numeric error codes, names of files inside the offline portal bundle,
 * and paths on external storage.
 */
package com.quarolix.udrm.util;

import android.os.Environment;

import java.io.File;

public class Define {

	/**
	 * Each error code has its own value; EX_ERROR_OK, zero, marks success.
	 */
	public static final int EX_ERROR_IO = 0x01;
	public static final int EX_ERROR_CONNECT_TIMEOUT = 0x02;
	public static final int EX_ERROR_CLIENT_PROTOCOL = 0x03;
	public static final int EX_ERROR_JSONE = 0x0100;
	public static final int EX_ERROR_OK = 0;
	
	/**
	 * Names of the zipped portal bundle and of the JSON files read from it; the two portal paths
	 * are relative directories.
	 */
	public static final String OFFLINE_PORTAL_NAME = "portal_nh.zip";
	public static final String OFFLINE_PORTAL_AD_FILE = "ad.json";
	public static final String OFFLINE_PORTAL_VERSION = "version.json";
	public static final String OFFLINE_PORTAL_PROGRAM_FILE = "program.json";
	public static final String OFFLINE_PORTAL_LIVE_FILE = "live.json";
	public static final String OFFLINE_PORTAL_LIVETYPE = "livetype.json";
	public static final String OFFLINE_PORTAL_APP = "app.json";
	public static final String OFFLINE_PORTAL_IMG= "portal/common/images";
	public static final String OFFLINE_CONTENT_IMG = "content_imgname_url.json";
	public static final String OFFLINE_PORTAL_OPERATOR_FILE = "operator.json";
	public static final String OFFLINE_PORTAL_OPERATOR = "portal/common";
	/**
	 * These storage paths are computed once, when the class is first loaded, from the external
	 * storage directory at that moment.
	 */
	public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
	public static final String SD_GATEWAYPLAYER = Environment.getExternalStorageDirectory()+File.separator+"GatewayPlayDownload";
	
	public static final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory()+ "/portal/common/images";
}
