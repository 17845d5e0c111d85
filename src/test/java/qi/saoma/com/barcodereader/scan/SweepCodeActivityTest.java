/*
 * Drives the scan screen in Robolectric with the same extras and stored settings the weight-entry
 * screen uses, then feeds it codes either as a real camera frame or straight through handleDecode.
 * Every test calls open first, because the other helpers all read the activity field it sets, and
 * closeScreen tears the screen down afterwards. The weight a code gives is cut out of the code by
 * the stored Intercept_point setting, read as start, length and decimals. Most tests end with
 * returned(), which presses 完成 and reads the list back newest entry first.
 */
package qi.saoma.com.barcodereader.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.Numberbean;
import qi.saoma.com.barcodereader.qr.CameraManager;
import qi.saoma.com.barcodereader.renwu.SweepCodeActivity;
import qi.saoma.com.barcodereader.utils.SpUtils;

/** The barcode scan screen (renwu.SweepCodeActivity), opened as the weight-entry screen opens it. */
public class SweepCodeActivityTest extends AppTestBase {

    /**
     * Set by open; it stays null in a test that fails before opening the screen, which is why
     * closeScreen checks it.
     */
    private ActivityController<SweepCodeActivity> controller;
    private SweepCodeActivity activity;

    @After
    public void closeScreen() {
        if (controller != null) {
            // Runs the rest of the lifecycle so no screen from one test is still running into the
            // next.
            controller.pause().stop().destroy();
        }
    }

    /** The cut-out is set on the weight-entry screen, which then starts the scan with total, lenght and list. */
    private void open(String interceptPoint, String listJson) {
        Context c = RuntimeEnvironment.getApplication();
        // The unit and price keys below are prefixed with this user id, so scan1 must match their
        // prefix.
        SpUtils.putString(c, "user_id", "scan1");
        SpUtils.putString(c, "scan1shopedanwei", "斤");
        SpUtils.putString(c, "scan1money", "8");
        // Three comma-separated numbers: start position counted from 1, length, and decimals;
        // "3,5,2" on AB12345XY takes 12345 and gives 123.45.
        SpUtils.putString(c, "Intercept_point", interceptPoint);
        // The phone is on vibrate, so the screen loads no beep (Robolectric's media player has no media).
        ((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Intent intent = new Intent(c, SweepCodeActivity.class);
        // total and lenght are zero with list "[]" for an empty start; a non-empty list JSON is
        // summed into the total on opening, as the average test shows.
        intent.putExtra("total", 0);
        intent.putExtra("lenght", 0);
        intent.putExtra("list", listJson);
        // setup() runs create, start and resume and makes the screen visible, so its views exist
        // when open returns.
        controller = Robolectric.buildActivity(SweepCodeActivity.class, intent).setup();
        activity = controller.get();
    }

    /** A code as the decode thread hands it to the screen. */
    private void scan(String code) {
        // Text and format are all this path needs here; raw bytes, result points and the captured
        // bitmap are null.
        activity.handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128), null);
        settle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so it counts only while showing; tests use a
        // null result to prove no new dialog came up.
        return d != null && d.isShowing() ? d : null;
    }

    /** 完成: the list goes back to the weight-entry screen as result 5 with "code". */
    private List<String> returned() {
        activity.findViewById(R.id.back).performClick();
        // Finishing and result code 5 are checked before the extras are read.
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultCode());
        List<String> weights = new ArrayList<>();
        for (Numberbean b : JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("code"), Numberbean.class)) {
            // Each entry becomes weight@code, such as 12.34@AB01234XY, in the order the screen
            // returns, which puts the latest entry first.
            weights.add(b.getMunber() + "@" + b.getCode());
        }
        return weights;
    }

    @Test
    public void aCameraFrameHoldingABarcodeAddsItsWeight() throws Exception {
        open("3,5,2", "[]");
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Iterates a copy so a callback that changes the holder's callback list cannot break the
        // loop; creating the surface is what starts the camera preview.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera is a private field of CameraManager, so it is read by reflection to reach its
        // Robolectric shadow.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue("the camera previews once the surface exists", shadowOf(camera).isPreviewing());

        // A Code128 label in the middle of a 640x480 NV21 frame, as the camera delivers it.
        BitMatrix label = new Code128Writer().encode("AB12345XY", BarcodeFormat.CODE_128, 480, 120);
        int width = 640;
        int height = 480;
        // NV21 layout: a luma plane of 640*480 = 307200 bytes followed by width*height/2 bytes of
        // interleaved chroma, 460800 bytes in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 0xFF is white paper, and chroma 0x80 is neutral, so the frame has no colour.
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // Centres the 480x120 label: left = (640-480)/2 = 80, top = (480-120)/2 = 180.
        int left = (width - label.getWidth()) / 2;
        int top = (height - label.getHeight()) / 2;
        for (int y = 0; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                if (label.get(x, y)) {
                    // Each dark module becomes luma 0 in the row-major luma plane.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        // The decode does not finish before this call returns, so the result is polled with
        // waitFor instead of asserted at once.
        shadowOf(camera).invokePreviewCallback(frame);
        // 12345 cut at 3,5,2 gives 123.45, shown with three decimals and the unit 斤 stored in
        // open.
        waitFor("the decoded weight", () -> text(R.id.total).equals("总重量：123.450斤"));
        assertEquals("当前条纹码：AB12345XY", text(R.id.tv_result));
        assertEquals("您已输入1件,单价8元/斤", text(R.id.count_price));
        assertEquals(Arrays.asList("123.45@AB12345XY"), returned());
    }

    @Test
    public void theCutOutTakesStartLengthAndDecimalsAndRefusesLetters() {
        open("3,5,2", "[]");
        scan("AB01234XY");   // "01234" -> 012.34, the leading zero goes
        // The setting is changed on the open screen; the results below show it is read again on
        // each decode.
        SpUtils.putString(activity, "Intercept_point", "1,2,2");
        scan("12");          // as many decimals as digits: 12 / 100
        SpUtils.putString(activity, "Intercept_point", "2,3,1");
        scan("X075Q");       // "075" -> 07.5 -> 7.5
        SpUtils.putString(activity, "Intercept_point", "3,5,2");
        scan("AB1C345XY");   // a letter inside the cut-out
        assertEquals("扫码失败，您的截取点设置有误，请重新设置！", ShadowToast.getTextOfLatestToast());
        scan("AB123");       // shorter than start + length - 1
        assertEquals("扫码失败，请重新扫码！",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Only the three good codes count: 12.34 + 0.12 + 7.5 = 19.96.
        assertEquals("总重量：19.960斤", text(R.id.total));
        // Latest first, so the reverse of the scan order.
        assertEquals(Arrays.asList("7.5@X075Q", "0.12@12", "12.34@AB01234XY"), returned());
    }

    @Test
    public void aRepeatedCodeShowsTheRepetitionDialogUntilItsWeightIsDeleted() {
        open("3,5,2", "[]");
        scan("AB01234XY");
        // The same code a second time is not added; the repetition dialog comes up instead.
        scan("AB01234XY");
        Dialog repeated = dialog();
        assertTrue(repeated.findViewById(R.id.alert_tv).isShown());
        // Closing the dialog adds nothing, so the count stays at one.
        repeated.findViewById(R.id.cancel_but).performClick();
        assertEquals("您已输入1件,单价8元/斤", text(R.id.count_price));

        // A long press deletes the weight, and with it the code: it may be scanned again.
        settle(100);
        RecyclerView grid = activity.findViewById(R.id.recy_view);
        grid.getChildAt(0).performLongClick();
        Dialog delete = dialog();
        assertEquals("您确定要删除12.34", ((TextView) delete.findViewById(R.id.tv_content)).getText().toString());
        delete.findViewById(R.id.tv_yes).performClick();
        // The total back at zero shows the weight is gone, and the next scan of the same code
        // raises no dialog.
        assertEquals("总重量：0.000斤", text(R.id.total));
        scan("AB01234XY");
        assertEquals(null, dialog());
        assertEquals(Arrays.asList("12.34@AB01234XY"), returned());
    }

    @Test
    public void aWeightFarFromTheAverageWaitsForConfirmation() {
        // Mean 110: only 44 to 176 goes in straight away.
        open("3,5,2", "[{\"munber\":\"100\",\"code\":\"c1\"},{\"munber\":\"120\",\"code\":\"c2\"}]");
        // The two listed weights are summed on opening: 100 + 120 = 220.
        assertEquals("总重量：220.000斤", text(R.id.total));
        scan("AB20000XY");
        Dialog high = dialog();
        assertEquals("您录入的200.00这个数量,大于平均值", ((TextView) high.findViewById(R.id.title_alert)).getText().toString());
        // 200 is above 176, so it is held back and the count stays at two.
        assertEquals("您已输入2件,单价8元/斤", text(R.id.count_price));
        // A code scanned while the dialog is open goes in on its own; the dialog still adds 200.00.
        scan("AB11000XY");
        high.findViewById(R.id.tv_yes_weg).performClick();
        // 100 + 120 + 110 + 200 = 530 over four entries.
        assertEquals("总重量：530.000斤", text(R.id.total));

        // Mean 132.5 now: 30.00 is too low; refused, and the box turns the check off for this screen.
        scan("AB03000XY");
        Dialog low = dialog();
        assertEquals("您录入的30.00这个数量小于平均值", ((TextView) low.findViewById(R.id.title_alert)).getText().toString());
        low.findViewById(R.id.check_box).performClick();
        low.findViewById(R.id.tv_canel_weg).performClick();
        assertEquals("您已输入4件,单价8元/斤", text(R.id.count_price));
        // 40.00 is below 53 (0.4 * 132.5), yet it goes in with no dialog because the check is off.
        scan("AB04000XY");
        assertEquals(null, dialog());
        // 200.00 comes before 110.00 because it went in on confirming, after 110.00; the two
        // opening entries stay at the end in their order.
        assertEquals(Arrays.asList("40.00@AB04000XY", "200.00@AB20000XY", "110.00@AB11000XY", "100@c1", "120@c2"), returned());
    }

    @Test
    public void aTypedWeightIsAdded() {
        open("3,5,2", "[]");
        // tv_shuru opens the typed-entry dialog.
        activity.findViewById(R.id.tv_shuru).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_scan_input)).setText("12.5");
        input.findViewById(R.id.tv_dialog_confirm).performClick();
        settle(100);
        // Confirming must also close the dialog.
        assertFalse(input.isShowing());
        assertEquals("总重量：12.500斤", text(R.id.total));
        // A typed weight uses its own text as its code.
        assertEquals(Arrays.asList("12.5@12.5"), returned());
    }
}
