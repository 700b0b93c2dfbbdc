// Stand-in for the Gotye IM client library (com.gotye.api, not available): message kinds.
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio
}
