/*
 * Builds a Dialog from a layout resource with a builder that holds size, gravity, padding,
 * animation and outside-touch settings. builder() passes the builder to the private constructor,
 * which inflates the layout, sets it as content and applies the settings to the window. Callers
 * then reach child views through getView and hide the dialog with close().
 */
package qi.saoma.com.barcodereader.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import qi.saoma.com.barcodereader.R;

/**
 * A dialog built from a layout: {@code new BaseDialog.Builder(ctx).setViewId(R.layout.x)...builder()}.
 * The layout is inflated by builder(), so getView works before show().
 */
public class BaseDialog extends Dialog {
    private final View contentView;

    private BaseDialog(Builder builder) {
        super(builder.context, R.style.MyDialog);
        // Inflated with no parent, so the layout root's own size attributes are dropped; the
        // window size comes from the builder's width and height instead.
        contentView = LayoutInflater.from(builder.context).inflate(builder.viewId, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(builder.touchCanceled);
        // With no window, padding, size, gravity and animation are all skipped, and only content
        // and the outside-touch setting apply.
        Window window = getWindow();
        if (window != null) {
            // Padding is in pixels here; setPaddingdp has already converted it from dp.
            window.getDecorView().setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = builder.width;
            params.height = builder.height;
            params.gravity = builder.gravity;
            window.setAttributes(params);
            // 0 means no animation was set, so the window keeps the style's default.
            if (builder.animation != 0) {
                window.setWindowAnimations(builder.animation);
            }
        }
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException at the
     * caller, and an id not in the layout gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) contentView.findViewById(id);
    }

    /**
     * Can be called whether or not the dialog is showing.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before builder(), because inflating needs a real layout id.
         */
        private int viewId;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        private int gravity = Gravity.CENTER;
        private int animation;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean touchCanceled = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setViewId(int layoutRes) {
            this.viewId = layoutRes;
            return this;
        }

        /**
         * The conversion uses the builder's context right away, so the stored values are already
         * pixels.
         */
        public Builder setPaddingdp(int left, int top, int right, int bottom) {
            paddingLeft = dip2px(context, left);
            paddingTop = dip2px(context, top);
            paddingRight = dip2px(context, right);
            paddingBottom = dip2px(context, bottom);
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAnimation(int styleRes) {
            this.animation = styleRes;
            return this;
        }

        /**
         * Takes pixels or the ViewGroup.LayoutParams constants; both default to WRAP_CONTENT.
         */
        public Builder setWidthHeightpx(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder isOnTouchCanceled(boolean canceled) {
            this.touchCanceled = canceled;
            return this;
        }

        /**
         * Each call makes a new dialog with a freshly inflated layout.
         */
        public BaseDialog builder() {
            return new BaseDialog(this);
        }
    }
}
