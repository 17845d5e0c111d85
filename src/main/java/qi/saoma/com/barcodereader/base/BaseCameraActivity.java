package qi.saoma.com.barcodereader.base;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import qi.saoma.com.barcodereader.qr.ViewfinderView;

/**
 * Base of a camera scan screen; qr.CaptureActivityHandler talks to it.
 */
public abstract class BaseCameraActivity extends BaseActivity {

    /** A code was read from a preview frame. */
    public abstract void handleDecode(Result rawResult, Bitmap barcode);

    public abstract ViewfinderView getViewfinderView();

    public abstract Handler getHandler();

    public abstract void drawViewfinder();
}
