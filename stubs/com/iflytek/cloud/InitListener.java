// Stand-in for iFlytek MSC (com.iflytek.cloud): told when a synthesizer or recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
