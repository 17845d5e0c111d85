package qi.saoma.com.barcodereader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.utils.BaseDialog;

/**
 * Home-screen reminder to back up the data: 以后再说 (ok false) / 去备份 (ok true). The listener
 * dismisses the dialog.
 */
public class BackupNoticeDialog extends Dialog {

    public interface OnClickListener {
        void onClick(Dialog dialog, boolean ok);
    }

    private BackupNoticeDialog(final Builder builder) {
        super(builder.context, R.style.MyDialog);
        setContentView(R.layout.dialog_backup_notice);
        TextView desc = findViewById(R.id.tv_dialog_desc);
        desc.setText(builder.desc);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(builder.listener, false);
            }
        });
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(builder.listener, true);
            }
        });
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(BaseDialog.dip2px(builder.context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void answer(OnClickListener listener, boolean ok) {
        if (listener != null) {
            listener.onClick(this, ok);
        } else {
            dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private String desc;
        private OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BackupNoticeDialog show() {
            BackupNoticeDialog dialog = new BackupNoticeDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
