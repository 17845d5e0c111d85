// Stand-in for iFlytek MSC (com.iflytek.cloud): event ids passed to SynthesizerListener.onEvent.
package com.iflytek.cloud;

public final class SpeechEvent {

    public static final int EVENT_SESSION_ID = 20001;
    public static final String KEY_EVENT_SESSION_ID = "session_id";

    private SpeechEvent() {
    }
}
