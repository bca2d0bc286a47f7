// Replacement for the tracking SDK's CrashHandler: a crash is written to RecordSDK's record with its
// stack trace, then handed to the handler that was there before.
package com.yingxiong.common;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yingxiong.recordsdk.RecordSDK;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        RecordSDK.getInstance().toRecordActionByJson(new JSONObject(true).fluentPut("action", "crash")
                .fluentPut("thread", thread.getName()).fluentPut("stack", Log.getStackTraceString(e)).toJSONString());
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
