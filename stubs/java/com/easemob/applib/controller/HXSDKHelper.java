/* Stand-in for the chat UI library's HXSDKHelper: only its settings model. */
package com.easemob.applib.controller;

import com.easemob.applib.model.HXSDKModel;

public class HXSDKHelper {
	private static final HXSDKHelper INSTANCE = new HXSDKHelper();
	private final HXSDKModel model = new HXSDKModel();

	public static HXSDKHelper getInstance() {
		return INSTANCE;
	}

	public HXSDKModel getModel() {
		return model;
	}
}
