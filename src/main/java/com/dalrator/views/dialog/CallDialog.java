/*
 * Wraps a centered cancel/confirm dialog that reports the user's choice to a DialogImpl. Each
 * showLabelDialog call either closes the dialog if it is showing, or builds and shows a fresh one.
 */
package com.dalrator.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.bdcluster.biniu.buyer.R;

public class CallDialog {
    private Context context;
    private TextView call_cancel, call_confirm;
    private Dialog callDialog;

    public CallDialog(Context context) {
        this.context = context;
    }

    /** 喊话弹窗 */
    public void showLabelDialog(final DialogImpl dialogImpl) {
        // Works as a toggle: calling again while the dialog is open closes it instead of stacking
        // a second one.
        if (callDialog != null && callDialog.isShowing()) {
            callDialog.dismiss();
        } else {
            View view = View.inflate(context, R.layout.dialog_call, null);
            call_cancel = (TextView) view.findViewById(R.id.call_cancel);
            call_confirm = (TextView) view.findViewById(R.id.call_confirm);
            callDialog = new Dialog(context, R.style.FullHeightDialog);
            callDialog.setContentView(view);
            call_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogImpl.cancel(null);
                    callDialog.dismiss();
                }
            });
            call_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike cancel, confirm leaves the dialog open. It closes by back, by an
                    // outside touch, or by another showLabelDialog call.
                    dialogImpl.determine(null);
                }
            });
            callDialog.getWindow().setGravity(Gravity.CENTER);
            callDialog.setCancelable(true);
            callDialog.setCanceledOnTouchOutside(true);
            callDialog.show();
        }
    }
}
