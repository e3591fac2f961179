/*
 * Downloads an app-update APK in the background, showing its progress in a custom notification,
 * and then opens the system installer. onStart builds the notification and starts downNewApk
 * unless a download is already loading. downNewApk checks that the save path stays in the APK
 * folder, then runs an xUtils download whose callbacks update the same shared notification fields.
 * On success a "downapk" preference is set and the install intent is launched; on failure the
 * notification shows the error and the service stops.
 */
package com.dalrator.activity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dalrator.activity.account.SetActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class UpdataAppService extends Service{
	Intent updateIntent;
	private Notification updateNotification;
	private NotificationManager updateNotificationMgr;
	PendingIntent updatePendingIntent;

	/**
	 * A single id is used for every notify call, so each progress update replaces the same
	 * notification.
	 */
	private final int notificationId = 2;
	private HttpHandler<File> handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		updateIntent = new Intent(UpdataAppService.this,SetActivity.class);
		// A new download starts only when none exists or the previous one is no longer LOADING;
		// repeated starts during a download are ignored.
		if (handler==null||HttpHandler.State.LOADING != handler.getState()) {
			updateNotificationMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateNotification.icon = R.anim.downloading;
			// While the download runs, tapping the notification opens SetActivity.
			updatePendingIntent = PendingIntent.getActivity(UpdataAppService.this, 0, updateIntent, 0);
			updateNotification.contentView = new RemoteViews(getPackageName(),R.layout.notifiction_layout);
			updateNotification.contentView.setProgressBar(R.id.updataapp_progressbar, 100, 0, false);
			// With a null intent, no notification is posted and no download starts.
			if (intent!=null) {
				String appDownUrl = intent.getStringExtra("appurl");
				String version = intent.getStringExtra("appversion");
				updateNotificationMgr.notify(notificationId, updateNotification);
				downNewApk(appDownUrl, version);
			}
		}
		
	}


	private void downNewApk(String appDownUrl, String version) {
		HttpUtils http = new HttpUtils();
		// For example, version "2.1" gives BeeNiuROOT followed by "bdc_2.1.apk".
		String savePath = BaseConst.BeeNiuROOT + "bdc_"+ version + ".apk";
		final File mFile = new File(savePath);
		// The version text comes from the intent, so path parts in it could move the file out of
		// the APK folder; such a path is reported as a failed download.
		if (!isInApkFolder(mFile)) {
			updateNotification.contentView.setTextViewText(R.id.updataapp_progress, "下载失败");
			updateNotificationMgr.notify(notificationId, updateNotification);
			stopSelf();
			return;
		}
		handler = http.download(appDownUrl, savePath, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				updateNotification.contentView.setProgressBar(R.id.updataapp_progressbar, (int) total/(1000*1000), (int) current/(1000*1000), false);
				DecimalFormat df = new DecimalFormat("0.00");
				// For example, 2,500,000 of 10,000,000 bytes gives 25.00% through the "0.00"
				// format.
				double pro = ((double) current/total)*100;
				updateNotification.contentView.setTextViewText(R.id.updataapp_progress, df.format(pro)+"%");
				updateNotificationMgr.notify(notificationId, updateNotification);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				SharePreferenceUtil.getInstance().setValue("downapk", true);
				Uri uri = Uri.fromFile(mFile);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri,"application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The notification's tap target now points at the installer instead of
				// SetActivity.
				updatePendingIntent =PendingIntent.getActivity(UpdataAppService.this, 0, install, 0);
				updateNotification.defaults |= Notification.DEFAULT_SOUND;
				updateNotification.contentIntent = updatePendingIntent;
				updateNotification.contentView.setTextViewText(R.id.updataapp_progress, "下载完成");
				updateNotificationMgr.notify(notificationId, updateNotification);
				updateNotificationMgr.cancelAll();
				startActivity(install);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				updateNotification.contentView.setTextViewText(R.id.updataapp_progress, "下载失败");
				updateNotificationMgr.notify(notificationId, updateNotification);
				stopSelf();
			}
		});
	}

	/**
	 * Compares the canonical parent directory of the file with that of a sample file name under
	 * BeeNiuROOT, so ".." segments are resolved before comparing. An IOException counts as outside
	 * the folder, and two null parents count as equal.
	 */
	private static boolean isInApkFolder(File file) {
		try {
			File folder = new File(BaseConst.BeeNiuROOT + "bdc_.apk").getCanonicalFile().getParentFile();
			File parent = file.getCanonicalFile().getParentFile();
			return folder == null ? parent == null : folder.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}
}
