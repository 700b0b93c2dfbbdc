// Stand-in for the Gotye IM client library (com.gotye.api, not available): voice changer modes.
package com.gotye.api;

public enum WhineMode {
	DEFAULT
}
