/*
 * Builds and shows three kinds of centred dialogs on the stored Context, keeping each in its own
 * field so a later call can find it. Each show method toggles: if its dialog is already showing,
 * the call only dismisses it; otherwise it inflates a fresh layout and creates a new Dialog. The
 * registration and confirm dialogs share one layout and reuse its text view and two buttons.
 * closeSureDlg dismisses the confirm dialog without showing anything.
 */
package com.dalrator.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.bdcluster.biniu.buyer.R;

/**
 * 注册对话框
 */
public class RegistDialog{

    /**
     * The one-button path of showRegDlg casts this to Activity, so that path needs an Activity
     * context.
     */
    private  Context context;
    /**
     * Each of these three fields holds the dialog from the last show call that built one; it is
     * null until then.
     */
    private  Dialog regDlg;
    private Dialog sureDlg;
    private Dialog aboutDlg;

    public RegistDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示注册对话框
     * @param mContent
     * @param mType 是否只有一个按钮 true: 只有一个按钮
     */
    public void showRegDlg(String mContent,boolean mType,int type, final String num){
        // A second call while the dialog is visible closes it instead of opening another one.
        if(regDlg != null && regDlg.isShowing()){
            regDlg.dismiss();
        }else{
            View view = View.inflate(context, R.layout.dialog_regist, null);
            TextView content = (TextView) view.findViewById(R.id.dlg_regist_txt);
            content.setText(mContent);

            // A new Dialog is created on every opening call, and it replaces the reference kept in
            // the field.
            regDlg = new Dialog(context, R.style.FullHeightDialog);
            regDlg.setContentView(view);
            Button btn_know = (Button) view.findViewById(R.id.dlg_regist_know);
            Button btn_call = (Button) view.findViewById(R.id.dlg_regist_call);

            // In one-button mode the call button is hidden, and the remaining button finishes the
            // host Activity instead of only closing the dialog.
            if(mType){
                btn_know.setText("\u0237\ufffd\ufffd");
                btn_call.setVisibility(View.GONE);
                btn_know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity)context).finish();
                    }
                });
            }else{
                // Two-button mode leaves the first button with its layout text; it closes the dialog.
                btn_know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        regDlg.dismiss();
                    }
                });
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly, which needs the phone-call
                        // permission; num is appended unchanged, so "123" becomes "tel:123".
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + num));
                        context.startActivity(intent);
                    }
                });
            }
            regDlg.getWindow().setGravity(Gravity.CENTER);
            // Back and touches outside the dialog both close it.
            regDlg.setCancelable(true);
            regDlg.setCanceledOnTouchOutside(true);
            regDlg.show();
        }
    }


    /**
     * 显示带两个按钮的提示对话框
     * @param content
     * @param inter
     * @param sureStr
     * @param cancelStr
     */
    public void showSuredlg(String content, final DialogImpl inter, String sureStr, String cancelStr){
        // This uses the same toggle rule as showRegDlg: if the dialog is visible, the call only
        // dismisses it.
        if (sureDlg !=null && sureDlg.isShowing()){
            sureDlg.dismiss();
        }else {
            View view = View.inflate(context, R.layout.dialog_regist, null);
            sureDlg = new Dialog(context, R.style.FullHeightDialog);
            sureDlg.setContentView(view);
            sureDlg.getWindow().setGravity(Gravity.CENTER);
            TextView tv_dlgprompt_content = (TextView) view.findViewById(R.id.dlg_regist_txt);
            tv_dlgprompt_content.setText(content);
            Button btn_dlgprompt_determine = (Button) view.findViewById(R.id.dlg_regist_know);
            // The layout's button labels are replaced by the caller's strings.
            btn_dlgprompt_determine.setText(sureStr);
            btn_dlgprompt_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback may be null, and it runs with a null argument before the dialog
                    // closes.
                    if (inter != null){
                        inter.determine(null);
                    }
                    sureDlg.dismiss();
                }
            });
            Button btn_dlgprompt_cancel = (Button) view.findViewById(R.id.dlg_regist_call);
            btn_dlgprompt_cancel.setText(cancelStr);
            btn_dlgprompt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inter != null){
                        inter.cancel(null);
                    }
                    sureDlg.dismiss();
                }
            });
            sureDlg.setCanceledOnTouchOutside(true);
            sureDlg.setCancelable(true);
            sureDlg.show();
        }
    }

    /**
     * 关闭确定，取消对话框
     */
    public void closeSureDlg(){
        // This does nothing if the confirm dialog was never built or is already hidden.
        if (sureDlg != null && sureDlg.isShowing()){
            sureDlg.dismiss();
        }
    }

    /**
     * 显示关于界面对话框
     */
    public void showAboutdlg() {
        if (aboutDlg != null && aboutDlg.isShowing()){
            aboutDlg.dismiss();
        }else {
            // The about dialog uses its own layout, but it is shown and closed like the others.
            View view = View.inflate(context, R.layout.dlg_about, null);
            aboutDlg = new Dialog(context, R.style.FullHeightDialog);
            aboutDlg.setContentView(view);
            aboutDlg.getWindow().setGravity(Gravity.CENTER);
            Button btn_dlgprompt_determine = (Button) view.findViewById(R.id.dlg_regist_know);
            btn_dlgprompt_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutDlg.dismiss();
                }
            });
            aboutDlg.setCanceledOnTouchOutside(true);
            aboutDlg.setCancelable(true);
            aboutDlg.show();
        }
    }

}
