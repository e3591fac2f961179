/*
 * A bottom-anchored menu dialog with remove, export and cancel rows; the caller supplies their
 * click handlers through setListener. The show and dismiss listeners adjust the window's layout
 * and dim.
 */
package com.dalrator.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrator.app.BaseInfo;
import com.bdcluster.biniu.buyer.R;

public class ChatMenuDialog extends Dialog {

    private TextView tv_remove;
    private TextView tv_export;
    private TextView tv_cancel;

    public ChatMenuDialog(Context context) {
        super(context, R.style.MyDialogStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chatmenu, null);
        tv_remove = (TextView) view.findViewById(R.id.tv_remove);
        tv_export = (TextView) view.findViewById(R.id.tv_export);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        setContentView(view);

        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Runs on every show: the dialog sits at the bottom, spans the full screen width,
                // and dims what is behind it to half strength.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.dimAmount = 0.5f;
                lp.width = BaseInfo.getScreenWidth();
                getWindow().setAttributes(lp);
            }
        });
        setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // On dismiss the dim amount is raised to full.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.dimAmount = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Until this is called, the three rows have no click handlers. None of them closes the dialog
     * unless the listener passed in does so.
     */
    public void setListener(View.OnClickListener l_remove, View.OnClickListener l_export, View.OnClickListener l_no) {
        tv_remove.setOnClickListener(l_remove);
        tv_export.setOnClickListener(l_export);
        tv_cancel.setOnClickListener(l_no);
    }

}
