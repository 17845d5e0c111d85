/*
 * Shows a server-supplied advert in a dialog. The constructor sets the layout, size and
 * outside-touch rule. show(listener) loads the image with Glide, wires the image tap and the close
 * button, then shows the dialog. Image paths on the server's host are prefixed with
 * MyContants.IMGURL, read at show time.
 */
package qi.saoma.com.barcodereader.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.AdBean;
import qi.saoma.com.barcodereader.login.AdvertWebActivity;
import qi.saoma.com.barcodereader.utils.MyContants;

/**
 * The home-screen advert: the image and a close button. A tap on the image opens the advert's
 * page (login.AdvertWebActivity with "url" and "title") and closes the dialog.
 */
public class AdDialog extends Dialog {
    private final Context context;
    private final AdBean adBean;

    public AdDialog(Context context, AdBean adBean) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.adBean = adBean;
        setContentView(R.layout.dialog_ad);
        // Outside taps leave the dialog open; the close button, a tap on a linked image or the
        // back key close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the dialog; onDismiss (may be null) runs when it closes.
     */
    public void show(DialogInterface.OnDismissListener onDismiss) {
        // Without data the dialog is never shown and onDismiss never runs, so a caller waiting on
        // onDismiss gets no call.
        if (adBean == null || adBean.getData() == null) {
            return;
        }
        final AdBean.DataBean data = adBean.getData();
        ImageView image = findViewById(R.id.iv_ad_image);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_ad_dialog_default_img)
                .error(R.mipmap.icon_ad_dialog_default_img);
        // The default image shows while loading and again if loading fails.
        Glide.with(context).load(imageUrl(data.getImage())).apply(options).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An advert with no link ignores taps and leaves the dialog open.
                if (TextUtils.isEmpty(data.getUrl())) {
                    return;
                }
                Intent intent = new Intent(context, AdvertWebActivity.class);
                intent.putExtra("url", data.getUrl());
                intent.putExtra("title", data.getTitle());
                context.startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.tv_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Installed on each show call, so null clears any earlier listener.
        setOnDismissListener(onDismiss);
        show();
    }

    /**
     * The server gives the image as a path on its host ("/..."), or as a full address.
     */
    private static String imageUrl(String image) {
        // "/upload/a.png" becomes IMGURL + "/upload/a.png"; full http or https addresses and null
        // pass through unchanged.
        if (image == null || image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        return MyContants.IMGURL + image;
    }
}
