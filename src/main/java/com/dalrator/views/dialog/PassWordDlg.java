/*
 * Shows a full-width dialog at the bottom for entering a six-character payment password on an
 * in-dialog keyboard, and hands the entry to an onCompletelis listener. The keyboard listener
 * writes key codes into et_pwd at the cursor. A text watcher on et_pwd fires the callback and
 * closes the dialog once the text reaches six characters. The dialog is built once and reused;
 * each showPassWordDlg call clears the field and replaces the listener. A lost-password link opens
 * FindPayPwdActivity.
 */
package com.dalrator.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.activity.wallet.FindPayPwdActivity;
import com.dalrator.impl.onCompletelis;
import com.bdcluster.biniu.buyer.R;

public class PassWordDlg {

    private Context context;
    private Dialog passWordDlg;
    private EditText et_pwd;
    /**
     * Set on every showPassWordDlg call and read by the text watcher, so the newest caller
     * receives the password.
     */
    private onCompletelis listener;

    /**
     * Drives et_pwd from the KeyboardView; only onKey does any work.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        public static final int CodeDelete = Keyboard.KEYCODE_DELETE;
        public static final int CodeCancel = Keyboard.KEYCODE_CANCEL;

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            EditText edittext = et_pwd;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            // Delete removes the character before the cursor and does nothing at position 0. Any
            // other code is inserted as the char with that value, so a key with code 49 inserts
            // '1'.
            if (primaryCode == CodeDelete) {
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);
            } else {
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public PassWordDlg(Context context) {
        super();
        this.context = context;
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void dismissPassWordDlg() {
        if (passWordDlg != null && passWordDlg.isShowing()) {
            passWordDlg.dismiss();
        }

    }

    /**
     * The first call builds the dialog. Later calls only clear the field and show it again; the
     * password goes to the listener of the latest call.
     */
    public void showPassWordDlg(final onCompletelis onCompletelistener) {
        listener = onCompletelistener;
        if (passWordDlg != null) {
            // Clearing the field fires the watcher with empty text, which returns early, so no
            // callback is made.
            et_pwd.setText("");
            if (!passWordDlg.isShowing()) {
                passWordDlg.show();
            }
        } else {
            View view = View.inflate(context, R.layout.dialog_pwd, null);
            passWordDlg = new Dialog(context, R.style.FullParentDialog);
            passWordDlg.setContentView(view);

            KeyboardView mKeyboardView = (KeyboardView) view.findViewById(R.id.dlg_pwd_keyboardview);
            // The key layout comes from R.xml.hexkbd, and key previews are turned off.
            Keyboard mKeyboard = new Keyboard(context, R.xml.hexkbd);
            mKeyboardView.setKeyboard(mKeyboard);
            mKeyboardView.setPreviewEnabled(false);
            mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            TextView textView = (TextView) view.findViewById(R.id.dlg_pwd_lost);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FindPayPwdActivity.class));
                    passWordDlg.dismiss();
                }
            });
            ImageView iv_close = (ImageView) view.findViewById(R.id.dlg_pwd_close);
            iv_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    passWordDlg.dismiss();
                }
            });
            et_pwd = (EditText) view.findViewById(R.id.dlg_pwd_et);
            // TYPE_NULL stops the system soft keyboard from opening for this field, so typing goes
            // through the KeyboardView.
            et_pwd.setInputType(InputType.TYPE_NULL);
            et_pwd.setText("");
            et_pwd.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = null;
                    if (s == null) {
                        content = null;
                    } else {
                        content = s.toString();
                    }
                    // Fires only at exactly six characters. After "12345", one more key press
                    // sends the full six-character string to the listener and closes the dialog;
                    // shorter text just waits.
                    if (s == null || s.length() == 0 || content.length() != 6)
                        return;
                    listener.onComplete(content);
                    passWordDlg.dismiss();

                }
            });

            TextView tv_lost = (TextView) view.findViewById(R.id.dlg_pwd_lost);
            // This is the same dlg_pwd_lost view as textView above, and this listener replaces the
            // earlier one. Tapping it opens FindPayPwdActivity and leaves the dialog showing.
            tv_lost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FindPayPwdActivity.class));
                }
            });

            passWordDlg.setCancelable(true);
            passWordDlg.setCanceledOnTouchOutside(true);
            passWordDlg.show();
            Window window = passWordDlg.getWindow();
            // After show, the window is placed at the bottom center and stretched to the display
            // width.
            window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            WindowManager windowManager = window.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = passWordDlg.getWindow().getAttributes();
            lp.width = display.getWidth();
            window.setAttributes(lp);
        }
    }
}
