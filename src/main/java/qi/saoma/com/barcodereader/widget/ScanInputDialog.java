/*
 * A dialog, made through its Builder, with one text field for a weight typed by hand. show raises
 * the keyboard on the field once the window is up. Both buttons close the keyboard before calling
 * the listener, and with no listener they just dismiss.
 */
package qi.saoma.com.barcodereader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.SoftKeyboardTool;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * Typing a weight by hand on the scan screen. 确定 answers only with a number ("12", "12.5",
 * "12."); other text is refused with a toast and the dialog stays open. The listener gets
 * isSure true, the trimmed text as content and flag true (the content is a valid number);
 * 取消 gives isSure false, content "" and flag false. The listener dismisses the dialog.
 */
public class ScanInputDialog extends Dialog {

    public interface OnClickListener {
        void onConfirm(Dialog dialog, boolean isSure, String content, boolean flag);
    }

    /**
     * Kept as a field because show, which runs after construction, needs it to focus the field and
     * raise the keyboard.
     */
    private final EditText input;

    private ScanInputDialog(final Builder builder) {
        super(builder.context, R.style.MyDialog);
        setContentView(R.layout.dialog_scan_input);
        input = findViewById(R.id.et_scan_input);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardTool.closeKeyboard(input);
                if (builder.listener != null) {
                    builder.listener.onConfirm(ScanInputDialog.this, false, "", false);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so " 12.5 " passes and reaches the listener as "12.5".
                String content = input.getText().toString().trim();
                // matches needs the whole text to fit and a leading digit. "12", "12." and "0.5"
                // pass, while ".5", "-1", "1e3", "12.5kg" and "" fail.
                if (!content.matches("[0-9]+[.]?[0-9]*")) {
                    // Returns with the keyboard and dialog still open, so the user can correct the
                    // text.
                    ToastUtils.showShort(getContext(), "请输入正确的重量");
                    return;
                }
                SoftKeyboardTool.closeKeyboard(input);
                if (builder.listener != null) {
                    builder.listener.onConfirm(ScanInputDialog.this, true, content, true);
                } else {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(BaseDialog.dip2px(builder.context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Asks the window to show the keyboard when it gains focus, alongside the explicit
            // request made in show.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void show() {
        // super.show runs first because the field must be in a shown window before it can take
        // focus and the keyboard.
        super.show();
        SoftKeyboardTool.showSoftKeyboard(input);
    }

    public static class Builder {
        private final Context context;
        private OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ScanInputDialog show() {
            ScanInputDialog dialog = new ScanInputDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
