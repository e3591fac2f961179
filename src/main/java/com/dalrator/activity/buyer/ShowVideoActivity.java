package com.dalrator.activity.buyer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bdcluster.biniu.buyer.R;

import java.io.File;

/**
 * Plays a product video: the cached file at extra "localpath" when it exists, else the URL in
 * extra "remotepath".
 */
public class ShowVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showvideo);
		String localpath = getIntent().getStringExtra("localpath");
		String remotepath = getIntent().getStringExtra("remotepath");
		VideoView videoView = (VideoView) findViewById(R.id.showvideo_videoview);
		videoView.setMediaController(new MediaController(this));
		if (localpath != null && new File(localpath).exists()) {
			videoView.setVideoPath(localpath);
		} else if (remotepath != null) {
			videoView.setVideoURI(Uri.parse(remotepath));
		}
		videoView.start();
	}
}
