/* Stand-in for the chat UI library's settings model. */
package com.easemob.applib.model;

public class HXSDKModel {
	private boolean msgNotification = true;

	public void setSettingMsgNotification(boolean enable) {
		msgNotification = enable;
	}
}
