// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SystemTool {

	private SystemTool() {
	}

	/** The current time as "HH:mm". */
	public static String getDateforHHmm() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
