/*
 * Builds and shows three kinds of centered dialogs for one context: a release-success prompt, an
 * evaluation-success notice and a loading indicator. Each show method is a toggle: it dismisses
 * its dialog if that dialog is showing, and otherwise creates a new one. Each dialog is kept in a
 * field so dismissEvaluation and dismissLoadingdlg can reach theirs. After isfinish clears the
 * context, every show and dismiss method does nothing.
 */
package com.dalrator.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.dalrator.views.AutoFitTextView;
import com.bdcluster.biniu.buyer.R;

public class NormalDialog {

    private Context context;
    private Dialog releasesucDlg, evaluationsucDlg, loadingDlg;

    public NormalDialog(Context context) {
        this.context = context;
    }

    /**
     * btn_main reports determine and btn_release_main reports cancel. Both close the dialog, and
     * inter may be null.
     */
    public void showReleaseSucdlg(final DialogImpl inter) {
        if (context != null) {
            if (releasesucDlg != null && releasesucDlg.isShowing()) {
                releasesucDlg.dismiss();
            } else {
                View view = View.inflate(context, R.layout.dialog_releasesuc, null);

                releasesucDlg = new Dialog(context, R.style.FullHeightDialog);

                releasesucDlg.setContentView(view);

                releasesucDlg.getWindow().setGravity(Gravity.CENTER);

                Button btn_main = (Button) view.findViewById(R.id.btn_main);
                btn_main.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (inter != null) {
                            inter.determine(null);
                        }
                        if (releasesucDlg != null) {
                            releasesucDlg.dismiss();
                        }
                    }
                });

                Button btn_release_main = (Button) view.findViewById(R.id.btn_release_main);
                btn_release_main.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (inter != null) {
                            inter.cancel(null);
                        }
                        if (releasesucDlg != null) {
                            releasesucDlg.dismiss();
                        }
                    }
                });
                // Outside touches are ignored, but back still cancels, which closes the dialog
                // without calling inter.
                releasesucDlg.setCanceledOnTouchOutside(false);
                releasesucDlg.setCancelable(true);
                releasesucDlg.show();
            }
        }
    }

    /**
     * The listener is attached to the sure button as given and does not close the dialog itself.
     */
    public void showEvaluationSucdlg(final View.OnClickListener listener) {
        if (context != null) {
            if (evaluationsucDlg != null && evaluationsucDlg.isShowing()) {
                evaluationsucDlg.dismiss();
            } else {
                View view = View.inflate(context, R.layout.dialog_evaluationsuc, null);

                evaluationsucDlg = new Dialog(context, R.style.FullHeightDialog);

                evaluationsucDlg.setContentView(view);

                TextView sure = (TextView) view.findViewById(R.id.dlg_evaluationsuc_sure);
                evaluationsucDlg.getWindow().setGravity(Gravity.CENTER);

                sure.setOnClickListener(listener);
                // Neither back nor outside touches close it, so it stays open until
                // dismissEvaluation or another showEvaluationSucdlg call.
                evaluationsucDlg.setCanceledOnTouchOutside(false);
                evaluationsucDlg.setCancelable(false);
                evaluationsucDlg.show();
            }
        }
    }

    public void dismissEvaluation() {
        if (context != null) {
            if (evaluationsucDlg != null && evaluationsucDlg.isShowing()) {
                evaluationsucDlg.dismiss();
            }
        }
    }

    public void dismissLoadingdlg() {
        if (context != null) {
            // Any exception from isShowing or dismiss is caught and ignored, so it never reaches
            // the caller.
            try {
                if (loadingDlg != null && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    public void showLoadingdlg(String loadingStr) {
        if (context != null) {
            // If a loading dialog is already showing, this call dismisses it and ignores
            // loadingStr rather than updating the text.
            if (loadingDlg != null && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            } else {

                View view = View.inflate(context, R.layout.dlg_loading, null);
                loadingDlg = new Dialog(context, R.style.FullHeightDialog);
                loadingDlg.setContentView(view);
                loadingDlg.getWindow().setGravity(Gravity.CENTER);
                AutoFitTextView tv_dlgloading_content = (AutoFitTextView) view.findViewById(R.id.tv_dlgloading_content);
                tv_dlgloading_content.setText(loadingStr);

                // The user cannot close it. Only dismissLoadingdlg or another showLoadingdlg call
                // does.
                loadingDlg.setCancelable(false);
                loadingDlg.setCanceledOnTouchOutside(false);
                loadingDlg.show();
            }
        }
    }

    /**
     * Clears the context so later calls do nothing. A dialog that is already showing is not
     * dismissed here.
     */
    public void isfinish() {
        context = null;
    }
}
