package com.dalrator.app;

public class BaseInfo {

	/** Screen width in pixels. */
	public static int getScreenWidth() {
		return BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}
}
