package qi.saoma.com.barcodereader.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import qi.saoma.com.barcodereader.base.BaseCameraActivity;

/**
 * Runs the scan loop of a camera screen on the main thread: asks the camera for one preview
 * frame, has a decode thread read it with ZXing, and on success calls
 * activity.handleDecode(result, bitmap); on failure asks for the next frame. After a success
 * nothing more is decoded until restartPreviewAndDecode().
 * <p>
 * Frames enter through {@link #decodeFrame(byte[], int, int)}, which the camera's preview
 * callback reaches through message {@link #PREVIEW_FRAME}; a test can call it directly.
 */
public final class CaptureActivityHandler extends Handler {
    /** A camera preview frame: arg1 width, arg2 height, obj NV21 bytes. */
    public static final int PREVIEW_FRAME = 1;
    /** From the decode thread: obj the Result, data "barcode_bitmap" the frame as a Bitmap. */
    public static final int DECODE_SUCCEEDED = 2;
    /** From the decode thread: the frame held no readable code. */
    public static final int DECODE_FAILED = 3;
    /** To the decode thread: decode arg1 x arg2 bytes in obj. */
    static final int DECODE = 4;
    /** To the decode thread: stop. */
    static final int QUIT = 5;

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {PREVIEW, SUCCESS, DONE}

    private final BaseCameraActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(BaseCameraActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Set<BarcodeFormat> formats;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // 一维码 + 二维码
            formats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                    BarcodeFormat.QR_CODE);
        } else {
            formats = EnumSet.copyOf(decodeFormats);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new DecodeThread(this, hints);
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.startPreview();
        }
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case PREVIEW_FRAME:
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case DECODE_SUCCEEDED:
                if (state == State.DONE) {
                    return;
                }
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    requestFrame();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands one frame (NV21 / luminance first, as the camera delivers it, landscape) to the
     * decode thread. The result comes back on the main thread.
     */
    public void decodeFrame(byte[] yuvData, int width, int height) {
        if (state == State.DONE || yuvData == null) {
            return;
        }
        decodeThread.getHandler().obtainMessage(DECODE, width, height, yuvData).sendToTarget();
    }

    /**
     * After a success: back to previewing and decoding.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            requestFrame();
            activity.drawViewfinder();
        }
    }

    /**
     * Stops the preview and the decode thread; waits (at most half a second) for the thread.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(PREVIEW_FRAME);
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void requestFrame() {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.requestPreviewFrame(this, PREVIEW_FRAME);
        }
    }

    private static final class DecodeThread extends Thread {
        private final CaptureActivityHandler owner;
        private final Map<DecodeHintType, Object> hints;
        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivityHandler owner, Map<DecodeHintType, Object> hints) {
            super("DecodeThread");
            this.owner = owner;
            this.hints = hints;
        }

        Handler getHandler() {
            try {
                ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new DecodeHandler(owner, hints);
            ready.countDown();
            Looper.loop();
        }
    }

    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler owner;
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(CaptureActivityHandler owner, Map<DecodeHintType, Object> hints) {
            super(Looper.myLooper());
            this.owner = owner;
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == QUIT) {
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }

        /**
         * The frame is read turned upright for the portrait screen first, then as delivered.
         */
        private void decode(byte[] data, int width, int height) {
            PlanarYUVLuminanceSource source = null;
            Result result = null;
            if (width > 0 && height > 0 && data.length >= width * height) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
                result = read(source);
                if (result == null) {
                    source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    result = read(source);
                }
            }
            if (result != null) {
                Message message = Message.obtain(owner, DECODE_SUCCEEDED, result);
                Bundle bundle = new Bundle();
                bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(owner, DECODE_FAILED).sendToTarget();
            }
        }

        private Result read(PlanarYUVLuminanceSource source) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                return null;
            } finally {
                reader.reset();
            }
        }

        private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
