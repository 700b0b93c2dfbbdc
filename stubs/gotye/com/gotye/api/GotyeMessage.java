// Stand-in for the Gotye IM client library (com.gotye.api, not available): a chat message.
package com.gotye.api;

import java.util.concurrent.atomic.AtomicLong;

public class GotyeMessage {

	private static final AtomicLong nextDbId = new AtomicLong(1);

	private final long dbId = nextDbId.getAndIncrement();
	private final long date = System.currentTimeMillis() / 1000;
	private final GotyeChatTarget sender;
	private final GotyeChatTarget receiver;
	private final GotyeMessageType type;
	private final String text;
	private final GotyeMedia media;
	private GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusSending;
	private byte[] extraData;

	GotyeMessage(GotyeChatTarget sender, GotyeChatTarget receiver, GotyeMessageType type, String text,
			GotyeMedia media) {
		this.sender = sender;
		this.receiver = receiver;
		this.type = type;
		this.text = text;
		this.media = media;
	}

	public static GotyeMessage createTextMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String text) {
		return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeText, text, null);
	}

	/** The image file serves as both the thumbnail and the full-size picture. */
	public static GotyeMessage createImageMessage(GotyeChatTarget sender, GotyeChatTarget receiver, String path) {
		return new GotyeMessage(sender, receiver, GotyeMessageType.GotyeMessageTypeImage, "",
				new GotyeMedia(path, path, 0));
	}

	/** Replaces any extra data set before. */
	public void putExtraData(byte[] data) {
		extraData = data;
	}

	public long getDbId() {
		return dbId;
	}

	/** Seconds. */
	public long getDate() {
		return date;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	public GotyeMessageStatus getStatus() {
		return status;
	}

	void setStatus(GotyeMessageStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return type + " " + dbId + " " + status + " " + text;
	}
}
