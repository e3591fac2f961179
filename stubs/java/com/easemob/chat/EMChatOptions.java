/* Stand-in for the chat SDK's EMChatOptions. */
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}
}
