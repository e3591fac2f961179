package com.dalrator.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-page video recorder that uses no camera: the view shows a dark preview with one button; the
 * first tap starts "recording", the second writes a small placeholder video file and a grey JPEG
 * thumbnail to the cache directory, reports both paths to the finish listener and closes the view.
 */
public class RecordView extends FrameLayout {
	private OnRecordFinishListener mFinishListener;
	private onRecordStopListener mStopListener;
	private String mName;
	private TextView mButton;
	private boolean mRecording;

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Base name of the files written; a time stamp when not set. */
	public void setName(String name) {
		mName = name;
	}

	public void setonRecordFinishListener(OnRecordFinishListener listener) {
		mFinishListener = listener;
	}

	public void setonRecordStopListener(onRecordStopListener listener) {
		mStopListener = listener;
	}

	public void showAnimations() {
		setVisibility(VISIBLE);
	}

	/** Closes the recorder, dropping a recording in progress. */
	public void hideAnimations() {
		onPause();
		setVisibility(GONE);
		if (mStopListener != null) {
			mStopListener.onRecordStop();
		}
	}

	/** There is no camera to open. */
	public void initMyCamere() {
	}

	public void initMyviews() {
		if (mButton == null) {
			setBackgroundColor(Color.BLACK);
			mButton = new TextView(getContext());
			mButton.setTextColor(Color.WHITE);
			mButton.setPadding(40, 20, 40, 20);
			mButton.setOnClickListener(v -> {
				if (mRecording) {
					finishRecord();
				} else {
					mRecording = true;
					mButton.setText("停止录制");
				}
			});
			addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		mButton.setText("开始录制");
	}

	private void finishRecord() {
		String name = mName != null ? mName : String.valueOf(System.currentTimeMillis());
		File video = new File(getContext().getCacheDir(), name + ".mp4");
		File thumb = new File(getContext().getCacheDir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(video);
			out.write("stand-in video".getBytes());
			out.close();
			Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.DKGRAY);
			out = new FileOutputStream(thumb);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (mFinishListener != null) {
			mFinishListener.onRecordFinish(name, video.getPath(), thumb.getPath());
		}
		hideAnimations();
	}

	/** Stops a recording in progress without keeping it. */
	public void onPause() {
		mRecording = false;
		if (mButton != null) {
			mButton.setText("开始录制");
		}
	}

	/** There is no camera to release. */
	public void onDestroy() {
	}

	public interface OnRecordFinishListener {
		void onRecordFinish(String filename, String video_path, String thumb_path);
	}

	public interface onRecordStopListener {
		void onRecordStop();
	}
}
