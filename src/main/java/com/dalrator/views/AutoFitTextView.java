package com.dalrator.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to half the size it was given, so that the text fits its
 * width on one line.
 */
public class AutoFitTextView extends TextView {
	private final float mMaxSize;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxSize = getTextSize();
	}

	private void fit(int width) {
		int room = width - getPaddingLeft() - getPaddingRight();
		if (room <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = mMaxSize;
		paint.setTextSize(size);
		while (size > mMaxSize / 2 && paint.measureText(getText().toString()) > room) {
			paint.setTextSize(--size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w);
	}
}
