/*
 * Serves as a holder for a separate Dialog built from the dialog_delete layout: showDeleteDialog
 * creates and shows it, or dismisses it if it is already showing. Cancel closes it. Confirm passes
 * the clicked button to DialogImpl.determine and leaves the dialog open, so callers close it
 * through the overridden dismiss.
 */
package com.dalrator.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dalrator.impl.DialogImpl;
import com.bdcluster.biniu.buyer.R;

/**
 * 
 * 类说明:删除提示对话框
 */
public class DeleteDialog extends Dialog {
	private Context context;
	/**
	 * Replaced with a newly inflated dialog on each show.
	 */
	private Dialog deleteDialog;
	private Button delete_confirm;
	private Button delete_cancel;

	public DeleteDialog(Context context) {
		super(context);
		this.context = context;
	}

	/** Dismisses the dialog that showDeleteDialog shows. */
	@Override
	public void dismiss() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
	}

	public void showDeleteDialog(final DialogImpl dialogImpl) {
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		} else {
			View view = View.inflate(context, R.layout.dialog_delete, null);
			delete_cancel = (Button) view.findViewById(R.id.delete_cancel);
			delete_confirm = (Button) view.findViewById(R.id.delete_confirm);
			deleteDialog = new Dialog(context, R.style.FullHeightDialog);
			deleteDialog.setContentView(view);
			delete_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});
			delete_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Does not dismiss; determine decides what happens next.
					dialogImpl.determine(v);
				}
			});
			deleteDialog.getWindow().setGravity(Gravity.CENTER);

			deleteDialog.setCancelable(true);
			deleteDialog.setCanceledOnTouchOutside(true);
			deleteDialog.show();
		}
	}
}
