// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.utils;

import java.util.regex.Pattern;

public final class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	private StringUtils() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** False for null. */
	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
