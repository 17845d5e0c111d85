// Stand-in for iFlytek MSC (com.iflytek.cloud): speech synthesis handed to Android's TextToSpeech. onCompleted(null)
// is reported on the main thread when the text was spoken, or at once when TextToSpeech is not available.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SynthesizerListener> listeners = new HashMap<>();
    private final TextToSpeech tts;
    private volatile boolean ready;
    private int utteranceCount;

    private SpeechSynthesizer(Context context) {
        Context app = context.getApplicationContext();
        tts = new TextToSpeech(app != null ? app : context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
            }
        });
        // Only onSpeakBegin and onCompleted are ever reported; onBufferProgress, onSpeakProgress
        // and onEvent are never called here, while iFlytek reports buffer and speaking progress
        // during synthesis.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener l = listener(utteranceId, false);
                if (l == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                complete(listener(utteranceId, true), null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(listener(utteranceId, true), new SpeechError(20999, "语音合成失败"));
            }
        });
    }

    /** Calls listener.onInit(ErrorCode.SUCCESS) on the main thread when listener is not null. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(context);
        if (listener != null) {
            // SUCCESS is reported at once, without waiting for TextToSpeech's own init, which may
            // still fail.
            synthesizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** SPEED and PITCH ("0".."100", 50 = normal) are applied to TextToSpeech; other parameters are accepted. */
    public boolean setParameter(String key, String value) {
        if (value == null) return true;
        try {
            if (SpeechConstant.SPEED.equals(key)) {
                tts.setSpeechRate(Math.max(1, Integer.parseInt(value)) / 50f);
            } else if (SpeechConstant.PITCH.equals(key)) {
                tts.setPitch(Math.max(1, Integer.parseInt(value)) / 50f);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        String id = "sid" + (++utteranceCount);
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(id, listener);
            }
        }
        if (!ready || tts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), id) != TextToSpeech.SUCCESS) {
            complete(listener(id, true), null);
        }
        // SUCCESS even when speak was refused; iFlytek returns an error code when speaking cannot
        // start.
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public boolean destroy() {
        tts.stop();
        tts.shutdown();
        return true;
    }

    private SynthesizerListener listener(String id, boolean remove) {
        synchronized (listeners) {
            return remove ? listeners.remove(id) : listeners.get(id);
        }
    }

    private void complete(final SynthesizerListener l, final SpeechError error) {
        if (l == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onCompleted(error);
            }
        });
    }
}
