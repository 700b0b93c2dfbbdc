// Stand-in for the Gotye IM client library (com.gotye.api, not available): send states of a message.
package com.gotye.api;

public enum GotyeMessageStatus {
	GotyeMessageStatusSending, GotyeMessageStatusSent, GotyeMessageStatusSendingFailed
}
