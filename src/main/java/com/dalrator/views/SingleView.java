/*
 * A LinearLayout row whose Checkable state is delegated to a CheckBox handed in through
 * addContent, so a parent such as a ListView in choice mode can check the row.
 */
package com.dalrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 包含checkbox的单个view
 */
public class SingleView extends LinearLayout implements Checkable {

    public SingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleView(Context context) {
        super(context);
    }
    private CheckBox mCheckBox;
    /**
     * 添加子view和初始化checkBox
     */
    public void addContent(View view, CheckBox mCheckBox) {
        // Must run before setChecked, isChecked or toggle, which all dereference this field and
        // throw a NullPointerException while it is unset. Only the view is added to the layout
        // here; the CheckBox is just referenced.
        this.mCheckBox = mCheckBox;
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

}
