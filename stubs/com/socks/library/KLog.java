// Stand-in for KLog (com.socks.library): logging through android.util.Log, tagged with the calling class.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private KLog() {
    }

    public static void i(String msg) {
        Log.i(callerTag(), String.valueOf(msg));
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            String cls = stack[2].getClassName();
            return cls.substring(cls.lastIndexOf('.') + 1);
        }
        return "KLog";
    }
}
