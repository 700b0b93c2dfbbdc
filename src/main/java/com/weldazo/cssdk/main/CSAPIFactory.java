package com.weldazo.cssdk.main;

import com.weldazo.sdk.qplus.api.CSAPIImpl;

public class CSAPIFactory {

	private static final ICSAPI api = new CSAPIImpl();

	/** One shared instance, so init and startCS see the same state. */
	public static ICSAPI getCSAPI() {
		return api;
	}
}
