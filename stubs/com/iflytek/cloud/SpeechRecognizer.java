// Stand-in for iFlytek MSC (com.iflytek.cloud): the recognizer object; the actual input happens in
// ui.RecognizerDialog, so this one only reports that it is ready.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private SpeechRecognizer() {
    }

    /** Calls listener.onInit(ErrorCode.SUCCESS) on the main thread. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
