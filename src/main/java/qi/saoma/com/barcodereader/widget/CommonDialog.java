/*
 * A two-button message dialog built through its Builder. The builder collects title, description,
 * button texts and listener, and Builder.show constructs and shows the dialog in one step. Texts
 * are read from the builder when the dialog is built, but the listener is read at each click. Both
 * buttons go through answer.
 */
package qi.saoma.com.barcodereader.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.utils.BaseDialog;

/**
 * A message with a confirm button and an optional cancel button. Both buttons call the
 * listener (confirm true / false); the listener dismisses the dialog.
 */
public class CommonDialog extends Dialog {

    /**
     * Receives the dialog so the listener can dismiss it; confirm is false for the cancel button.
     */
    public interface OnClickListener {
        void onConfirm(Dialog dialog, boolean confirm);
    }

    private CommonDialog(final Builder builder) {
        super(builder.context, R.style.MyDialog);
        setContentView(R.layout.dialog_common);
        TextView title = findViewById(R.id.tv_dialog_title);
        TextView desc = findViewById(R.id.tv_dialog_desc);
        TextView cancel = findViewById(R.id.tv_dialog_cancel);
        TextView confirm = findViewById(R.id.tv_dialog_confirm);
        // A null or empty title hides the title view entirely.
        if (TextUtils.isEmpty(builder.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(builder.title);
        }
        // A desc that was never set stays null, which TextView shows as empty text.
        desc.setText(builder.desc);
        // Only null hides the cancel button, and its divider goes with it; an empty string leaves
        // a blank cancel button. Since the default is "取消", cancel is shown unless setButton
        // passes null.
        if (builder.cancelText == null) {
            cancel.setVisibility(View.GONE);
            findViewById(R.id.view_dialog_divider).setVisibility(View.GONE);
        } else {
            cancel.setText(builder.cancelText);
        }
        // A null confirm text keeps the layout's own text instead of the "确定" default.
        if (builder.confirmText != null) {
            confirm.setText(builder.confirmText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // builder.listener is read at click time, so a listener set on the builder after
                // show still takes effect.
                answer(builder.listener, false);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(builder.listener, true);
            }
        });
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // 300 dp wide on any screen, converted by BaseDialog.dip2px; the height follows the
            // content.
            window.setLayout(BaseDialog.dip2px(builder.context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * With a listener the dialog stays open until the listener dismisses it; without one, either
     * button just closes it.
     */
    private void answer(OnClickListener listener, boolean confirm) {
        if (listener != null) {
            listener.onConfirm(this, confirm);
        } else {
            dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String desc;
        private String cancelText = "取消";
        private String confirmText = "确定";
        private OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        /**
         * cancelText null: no cancel button.
         */
        public Builder setButton(String cancelText, String confirmText) {
            this.cancelText = cancelText;
            this.confirmText = confirmText;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
