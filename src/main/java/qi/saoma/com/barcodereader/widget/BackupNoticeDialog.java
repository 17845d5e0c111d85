package qi.saoma.com.barcodereader.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Home-screen reminder to back up the data, shown as a CommonDialog: 以后再说 (ok false) / 去备份
 * (ok true). The listener dismisses the dialog.
 */
public class BackupNoticeDialog {

    public interface OnClickListener {
        void onClick(Dialog dialog, boolean ok);
    }

    public static class Builder {
        private final CommonDialog.Builder builder;

        public Builder(Context context) {
            builder = new CommonDialog.Builder(context).setTitle("数据备份提醒").setButton("以后再说", "去备份");
        }

        public Builder setDesc(String desc) {
            builder.setDesc(desc);
            return this;
        }

        public Builder setOnClickListener(final OnClickListener listener) {
            builder.setOnClickListener(listener::onClick);
            return this;
        }

        public Dialog show() {
            return builder.show();
        }
    }
}
