/*
 * Requests run-time permissions in two steps. checkPermissions drops the ones already granted,
 * then either answers at once or asks the system and stores the callback.
 * onRequestPermissionsResult, which the activity forwards, takes and clears that callback and
 * reports a pass only when every result is granted. Only one callback is held, so a second check
 * replaces a pending one.
 */
package qi.saoma.com.barcodereader.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions. The activity must forward onRequestPermissionsResult here.
 */
public class PermissionsUtils {
    /**
     * Tags this class's request, so results of other requests that the activity forwards are
     * ignored.
     */
    private static final int REQUEST_CODE = 1024;

    private IPermissionsResult permissionsResult;

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }

    /**
     * Calls passPermissions at once when every permission is held; otherwise asks for the
     * missing ones and answers in onRequestPermissionsResult.
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Cleared so that a late system answer to an earlier request finds no callback and is
            // dropped.
            permissionsResult = null;
            result.passPermissions();
        } else {
            permissionsResult = result;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        // Cleared before the callback runs, so each request answers at most once, even when the
        // callback starts a new check.
        permissionsResult = null;
        // A null or empty result array counts as refused.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            result.passPermissions();
        } else {
            result.forbidPermissions();
        }
    }
}
