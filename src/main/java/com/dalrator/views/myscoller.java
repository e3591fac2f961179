/*
 * A HorizontalScrollView subclass that adds only a Context constructor.
 */
package com.dalrator.views;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class myscoller extends HorizontalScrollView{

    public myscoller(Context context) {
        super(context);
    }

    private void init() {

    }
}
