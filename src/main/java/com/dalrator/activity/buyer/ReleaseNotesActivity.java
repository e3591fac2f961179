/*
 * Shows the static purchase-request notes layout and has no state or logic of its own.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.os.Bundle;

import com.bdcluster.biniu.buyer.R;

/**
 * 求购说明
 */
public class ReleaseNotesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_release_notes);
	}

}
