/*
 * Shows a centered confirmation dialog built from the delete layout with a caller-supplied
 * message, and reports a confirm tap through DialogImpl. showDialog acts as a toggle: a call while
 * the inner dialog is showing only dismisses it.
 */
package com.dalrator.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.bdcluster.biniu.buyer.R;

public class ExportChatRecordDialog extends Dialog{
	private Dialog exportDialog;
	private Context context;
	private Button export_cancel;
	private Button export_confirm;
	private TextView tv_message;

	public ExportChatRecordDialog(Context context) {
		super(context);
		this.context = context;
	}
	public void showDialog(final DialogImpl dialogImpl,String tvMessString) {
		if (exportDialog != null && exportDialog.isShowing()) {
			exportDialog.dismiss();
			return;
		}
		// The layout and the inner dialog are rebuilt on every call that opens, so the listeners
		// always use the latest callback and message.
		View view = View.inflate(context, R.layout.dialog_delete, null);
		export_cancel = (Button) view.findViewById(R.id.delete_cancel);
		export_confirm=(Button)view.findViewById(R.id.delete_confirm);
		tv_message =  (TextView) view.findViewById(R.id.tv_message);
		tv_message.setText(tvMessString);
		exportDialog = new Dialog(context, R.style.FullHeightDialog);
		exportDialog.setContentView(view);
		export_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportDialog.dismiss();
			}
		});
		export_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback receives the clicked confirm button and runs before the dismiss;
				// cancel, the back key or an outside tap close the dialog without calling it.
				dialogImpl.determine(v);
				exportDialog.dismiss();

			}
		});

		Window dialogWindow = exportDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		exportDialog.setCancelable(true);
		exportDialog.setCanceledOnTouchOutside(true);
		exportDialog.show();
	}

}
