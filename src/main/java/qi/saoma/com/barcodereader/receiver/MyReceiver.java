/*
 * Turns a system broadcast into an app-wide EventBus message, so screens subscribed to EventBean
 * can react to a home-key press without registering a receiver of their own.
 */
package qi.saoma.com.barcodereader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import qi.saoma.com.barcodereader.bean.EventBean;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: a press on the home key posts
 * EventBean("clickhomekey").
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action alone also fires when system dialogs close for other reasons, so the "reason"
        // extra must be "homekey" too; calling equals on the constants keeps a missing action or
        // reason from throwing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            EventBus.getDefault().post(new EventBean("clickhomekey"));
        }
    }
}
