/*
 * Owns the one back camera used for scanning, as a process-wide instance that get returns only
 * after init has run. openDriver opens and configures the camera on a surface, and startPreview
 * and stopPreview switch the preview. requestPreviewFrame arms a one-shot callback that posts the
 * next frame to a handler, and closeDriver stops and releases everything. The flags previewing and
 * torchOn make repeated calls harmless no-ops.
 */
package qi.saoma.com.barcodereader.qr;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the scan screen (android.hardware.Camera): opens it on a surface, runs
 * the preview, hands single preview frames to a handler and switches the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /**
     * Null until init is called; get returns this field as is.
     */
    private static CameraManager cameraManager;

    /**
     * Null whenever no camera is open; every public method checks it first.
     */
    private Camera camera;
    private boolean previewing;
    private boolean torchOn;
    /**
     * Set by requestPreviewFrame and cleared on each delivery, so one request produces at most one
     * message.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Sends each requested frame to previewHandler as message previewMessage with arg1 = width,
     * arg2 = height, obj = the NV21 bytes.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // The handler is taken and cleared before any check, so a late frame after
            // stopPreview, or a second frame, is dropped.
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler == null || data == null || camera == null) {
                return;
            }
            // The size comes from the camera's current parameters, not from the frame itself.
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
        }
    };

    private CameraManager() {
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("无法打开相机");
            }
            try {
                camera.setPreviewDisplay(holder);
                // The scan screen is portrait; the sensor is landscape.
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is set only where the camera lists it; otherwise the
                // default focus mode stays.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            } catch (IOException | RuntimeException e) {
                // On any setup failure the camera is released and the field reset, so the next
                // openDriver starts over; the exception is rethrown to the caller.
                camera.release();
                camera = null;
                throw e;
            }
            // A freshly opened camera always starts with the torch marked off.
            torchOn = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped first so its callback and pending handler are cleared before
            // release.
            stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is cleared before stopping, so no frame reaches previewCallback after
            // this.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Asks for one preview frame, delivered to handler as message what (see previewCallback).
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Ignored when there is no camera or no preview; no message then arrives, so a loop
        // waiting for a frame stalls until preview restarts.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            // The one-shot callback fires for the next frame only and must be re-armed for each
            // frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 开关闪光灯
     */
    public void openFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The torch toggles from torchOn. The flag flips only after setParameters succeeds, so
            // on a camera without a torch the state stays unchanged.
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            torchOn = !torchOn;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
