/*
 * Builds a title bar entirely in code: a back label at the left that finishes the host Activity, a
 * right label shown only on request, a single-line title centered between them, and a 2-pixel
 * divider along the bottom. The two attribute constructors read the title text, right text and
 * right visibility from XML before init, which uses them when creating the labels; the
 * one-argument constructor leaves them unset. Setters then change texts, visibility and click
 * listeners, and initforWithDraw recolors the bar for a dark background.
 */
package com.dalrator.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bdcluster.biniu.buyer.R;

/**
 * 页面应用自定义标题栏
 *
 */
public class ActionbarDetail extends RelativeLayout {
	private String text , textright;
	private boolean show_tvright;
	private TextView actionbar_back;
	private TextView tvright, title;
	/**
	 * The default back click casts this to Activity, so the bar must be created with an Activity
	 * context or clicking back throws ClassCastException.
	 */
	private Context mContext;
	public ActionbarDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ActionbarDetail);
		text = typedArray.getString(R.styleable.ActionbarDetail_title_text);
		textright=typedArray.getString(R.styleable.ActionbarDetail_title_textright);
		show_tvright=typedArray.getBoolean(R.styleable.ActionbarDetail_title_tvright_show, false);
		// The attributes are copied into fields before recycling, since the TypedArray must not be
		// read after recycle.
		typedArray.recycle();
		init(context);
	}

	public ActionbarDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ActionbarDetail);
		text = typedArray.getString(R.styleable.ActionbarDetail_title_text);
		textright=typedArray.getString(R.styleable.ActionbarDetail_title_textright);
		show_tvright=typedArray.getBoolean(R.styleable.ActionbarDetail_title_tvright_show, false);
		typedArray.recycle();
		init(context);
	}

	/**
	 * Without attributes the title starts empty, and the right label shows its fallback text but
	 * stays invisible.
	 */
	public ActionbarDetail(Context context) {
		super(context);
		init(context);
	}
	@SuppressWarnings("deprecation")
	private void init(final Context context) {
		mContext=context;
		setBackgroundColor(getResources().getColor(R.color.white));
		actionbar_back = new TextView(context);
		actionbar_back.setText(context.getString(R.string.returns));
		actionbar_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.textsize_middle));
		actionbar_back.setGravity(Gravity.CENTER);
		actionbar_back.setTextColor(context.getResources().getColor(
				R.color.textview_color_grey));
		actionbar_back.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.iv_return_gray, 0, 0, 0);
		actionbar_back.setCompoundDrawablePadding(10);
		actionbar_back.setPadding(20, 20, 20, 20);
		// Fixed ids let the title's RIGHT_OF and LEFT_OF rules refer to the two side labels.
		actionbar_back.setId(1234);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
		LayoutParams p_back = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		p_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p_back.addRule(RelativeLayout.CENTER_VERTICAL);
		int paddingright = (int) mContext.getResources().getDimension(R.dimen.view_10dp);
		int paddingleft = (int) mContext.getResources().getDimension(R.dimen.view_5dp);
		// This replaces the 20-pixel padding set above, leaving view_5dp on the left, view_10dp on
		// the right and no vertical padding.
		actionbar_back.setPadding(paddingleft, 0, paddingright, 0);
		p_back.leftMargin = 20;
		addView(actionbar_back, p_back);
		tvright = new TextView(context);
		tvright.setText(TextUtils.isEmpty(textright) ? "占位符" : textright);
		tvright.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.textsize_middle));
		tvright.setTextColor(context.getResources().getColor(
				R.color.textview_color_grey));
		// INVISIBLE rather than GONE keeps the label's width in the layout, so the title's LEFT_OF
		// bound and centering stay the same whether or not it shows; the fallback text gives it
		// that width when no right text is set.
		tvright.setVisibility(show_tvright?View.VISIBLE:View.INVISIBLE);
		tvright.setId(1235);

		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.rightMargin = 20;
		addView(tvright, p);
		title = new TextView(context);
		title.setText(TextUtils.isEmpty(text) ? "" : text);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.textsize_big));
		title.setTextColor(context.getResources().getColor(
				R.color.textview_color_black));
		title.setSingleLine();
		title.setEllipsize(TruncateAt.valueOf("END"));
		title.setGravity(Gravity.CENTER);
		LayoutParams p_title = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Because the title is bounded by both side labels, a long title ends in an ellipsis
		// instead of running under them.
		p_title.addRule(RelativeLayout.CENTER_IN_PARENT);
		p_title.addRule(RelativeLayout.RIGHT_OF, actionbar_back.getId());
		p_title.addRule(RelativeLayout.LEFT_OF, tvright.getId());
		addView(title, p_title);
		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(
				R.color.line_color));
		LayoutParams p_line = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		p_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(line, p_line);
	}
	/**
	 * Only colors change, to white text and a white arrow on the dark background; call it after
	 * construction.
	 */
	public void initforWithDraw(Context context){
		setBackgroundColor(getResources().getColor(R.color.black_title_back));
		actionbar_back.setTextColor(context.getResources().getColor(R.color.white));
		actionbar_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_return_white, 0, 0, 0);
		title.setTextColor(context.getResources().getColor(R.color.white));
		tvright.setTextColor(context.getResources().getColor(R.color.white));
	}
	/**
	 * Replaces the default finish-the-Activity listener.
	 */
	public void setonBackClick(OnClickListener l) {
		actionbar_back.setOnClickListener(l);
	}

	public void setTitleText(String mytitle) {
		title.setText(mytitle);
	}
	/**
	 * The Boolean is unboxed, so null throws NullPointerException; the hidden state still keeps
	 * the label's space, as in init.
	 */
	public void setRightVisibility(Boolean visible){
		if(visible){
			tvright.setVisibility(View.VISIBLE);
		}else{
			tvright.setVisibility(View.INVISIBLE);
		}
	}
	
	public TextView getRightTextView(){
		return tvright;
	}
	public void setOnRightClick(OnClickListener l) {
		tvright.setOnClickListener(l);
	}
	public void setRightText(String myright) {
		tvright.setText(myright);
	}
}
