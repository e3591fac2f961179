/*
 * Prompts for a text label in a centered dialog and hands the trimmed, non-empty text to a
 * DialogImpl callback. Calling showLabelDialog while the dialog is up only dismisses it; otherwise
 * it inflates a fresh view and a new inner dialog each time.
 */
package com.dalrator.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.impl.DialogImpl;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;

public class LabelDialog extends Dialog {

	private Dialog labelDialog;
	private Context context;
	private TextView dialog_label_cancel;
	private TextView dialog_label_confirm;
	private EditText dialog_label_edit;

	public LabelDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void showLabelDialog(final DialogImpl dialogImpl) {
		if (labelDialog != null && labelDialog.isShowing()) {
			labelDialog.dismiss();
			return;
		}
		View view = View.inflate(context, R.layout.dialog_label, null);
		dialog_label_cancel = (TextView) view
				.findViewById(R.id.dialog_label_cancel);
		dialog_label_confirm = (TextView) view
				.findViewById(R.id.dialog_label_confirm);
		dialog_label_edit = (EditText) view
				.findViewById(R.id.dialog_label_edit);

		// 创建自定义样式dialog
		labelDialog = new Dialog(context, R.style.FullHeightDialog);
		labelDialog.setContentView(view);
		// Cancel closes the dialog without calling the callback.
		dialog_label_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				labelDialog.dismiss();
			}
		});
		dialog_label_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means input of only spaces counts as empty, while "  vip " is
				// passed on as "vip".
				String label = dialog_label_edit.getText().toString().trim();
				if (TextUtils.isEmpty(label)) {
					// On empty input the dialog stays open so the user can type again.
					ToastUtil.showToast("标签不能为空,请重新输入!");
				} else {
					// A null callback is allowed: the dialog then just closes on valid input.
					if (dialogImpl != null) {
						dialogImpl.determine(label);
					}
					labelDialog.dismiss();
				}

			}
		});

		// 定制对话框位置，用来实现居中显示
		Window dialogWindow = labelDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// 设置按返回键对话框是否可以取消
		labelDialog.setCancelable(true);
		// 设置点击Dialog外部任意区域关闭Dialog
		labelDialog.setCanceledOnTouchOutside(true);
		labelDialog.show();

	}

}
