/* Stand-in for xUtils' BitmapDisplayConfig: only passed to BitmapLoadCallBack.onLoadCompleted. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
