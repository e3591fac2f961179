package com.dalrator;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.activity.account.MyspalshActivity;

import org.junit.Test;

/**
 * Not a test: the README's start command. Starts the stub backend and the app from its launcher under
 * Robolectric, as on a fresh install, and prints the screen it arrives at with its texts.
 */
public class Launch extends AppTest {

	@Test
	public void start() {
		Activity screen = launch(MyspalshActivity.class);
		settle();
		System.out.println("Backend: http://127.0.0.1:" + server.port());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof ViewPager)
			System.out.println(indent + "pages: " + ((ViewPager) v).getAdapter().getCount());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
