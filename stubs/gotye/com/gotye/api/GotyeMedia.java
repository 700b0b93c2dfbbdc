// Stand-in for the Gotye IM client library (com.gotye.api, not available): the media file of a message.
package com.gotye.api;

public class GotyeMedia {

	private String path;
	private String pathEx;
	private int duration;

	public GotyeMedia(String path, String pathEx, int duration) {
		this.path = path;
		this.pathEx = pathEx;
		this.duration = duration;
	}

	/** Local file (thumbnail or voice). */
	public String getPath() {
		return path;
	}

	/** Local full-size file. */
	public String getPathEx() {
		return pathEx;
	}

	/** Milliseconds. */
	public int getDuration() {
		return duration;
	}
}
