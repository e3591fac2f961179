/*
 * A dialog anchored to the bottom of the screen, showing a title and two clickable text views
 * whose click handlers the caller supplies. Window attributes are changed when the dialog appears
 * and changed again when it is dismissed.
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

public class ReminderWindow extends Dialog{
    private TextView tv_cancel,tv_confirm,tv_title;

    public ReminderWindow(Context context) {
        super(context, R.style.MyDialogStyle);
        View  view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder, null);

        tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        setContentView(view);
        // Gravity, dim and width are applied each time the dialog is shown; the width is set to
        // the full screen width from BaseInfo.
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams lay = getWindow().getAttributes();
                lay.gravity = Gravity. BOTTOM;
                lay.dimAmount = 0.5f;
                lay.width = BaseInfo.getScreenWidth();

                getWindow().setAttributes(lay);
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lay = getWindow().getAttributes();
                // On dismiss, dimAmount is set to 1.0 on this dialog's own window.
                lay.dimAmount = 1.0f;
                getWindow().setAttributes(lay);
            }
        });
    }

    public void setReminderTitle(String title){
        tv_title.setText(title);
    }

    /**
     * The dialog does not close itself when either view is clicked, so the handlers must call
     * dismiss if they want it to close.
     */
    public void setListener( View.OnClickListener l_yes,  View.OnClickListener l_no){
        tv_confirm.setOnClickListener(l_yes);
        tv_cancel.setOnClickListener(l_no);
    }
}
