/*
 * Serves as a holder for a separate Dialog that reuses the dialog_delete layout and its button
 * ids, with an exit question as the message. showExitDialog builds and shows it, or dismisses it
 * if it is already showing. Cancel closes it, while confirm only passes the clicked button to
 * DialogImpl.determine, so callers close it through the overridden dismiss.
 */
package com.dalrator.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.bdcluster.biniu.buyer.R;

/**
 * 
 * 类说明:退出提示对话框
 */
public class ExitDialog extends Dialog {
	private Context context;
	/**
	 * Rebuilt from a fresh inflation on each show, replacing the previous one.
	 */
	private Dialog exitDialog;
	private Button exit_confirm;
	private Button exit_cancel;
	private TextView tv_message;

	public ExitDialog(Context context) {
		super(context);
		this.context = context;
	}

	/** Dismisses the dialog that showExitDialog shows. */
	@Override
	public void dismiss() {
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}

	public void showExitDialog(final DialogImpl dialogImpl) {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		} else {
			View view = View.inflate(context, R.layout.dialog_delete, null);
			exit_cancel = (Button) view.findViewById(R.id.delete_cancel);
			exit_confirm = (Button) view.findViewById(R.id.delete_confirm);
			tv_message = (TextView) view.findViewById(R.id.tv_message);
			// Replaces the layout's own message, since the layout is shared with the delete
			// prompt.
			tv_message.setText("确定退出？");
			exitDialog = new Dialog(context, R.style.FullHeightDialog);
			exitDialog.setContentView(view);
			exit_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			exit_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogImpl.determine(v);
				}
			});
			exitDialog.getWindow().setGravity(Gravity.CENTER);

			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.show();
		}
	}
}
