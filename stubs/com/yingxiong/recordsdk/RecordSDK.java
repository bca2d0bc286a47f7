// Replacement for the publisher's event-tracking SDK. Nothing is uploaded: each action, with the
// device id, channel and time added, is appended as one JSON line to files/record_sdk.log, which
// stands for the upload queue.
package com.yingxiong.recordsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.yingxiong.bean.ServerBean;
import com.yingxiong.common.ConfigSDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class RecordSDK {
    private static final String TAG = "RecordSDK";
    private static final RecordSDK INSTANCE = new RecordSDK();
    private OnServerBeanListener serverBeanListener;
    private Context context;
    private String channel;

    public interface OnServerBeanListener {
        void onChange(ServerBean serverBean);
    }

    public static RecordSDK getInstance() {
        return INSTANCE;
    }

    public void setOnServerBeanListener(OnServerBeanListener listener) {
        serverBeanListener = listener;
    }

    /** @param uploadUrl where the real SDK uploads (null: its default); nothing is uploaded here */
    public void init(Context context, String channel, String appId, String uploadUrl) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        SharedPreferences prefs = this.context.getSharedPreferences("record_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        ConfigSDK.instance().setDeviceId(deviceId);
        if (serverBeanListener != null) {
            serverBeanListener.onChange(new ServerBean(channel, appId, deviceId, System.currentTimeMillis()));
        }
    }

    public void toRecordActionByJson(String json) {
        JSONObject action;
        try {
            action = JSON.parseObject(json, Feature.OrderedField);
        } catch (RuntimeException e) {
            action = null;
        }
        if (action == null) {
            Log.e(TAG, "malformed action dropped: " + json);
            return;
        }
        record(action);
    }

    public void onResume() {
        record(new JSONObject(true).fluentPut("action", "session_start"));
    }

    public void onPause() {
        record(new JSONObject(true).fluentPut("action", "session_end"));
    }

    public void onRequestPermissionsResult(int requestCode) {
        Log.d(TAG, "permission result " + requestCode + ": no phone state is read here");
    }

    private void record(JSONObject action) {
        if (context == null) {
            Log.w(TAG, "not initialised, action dropped: " + action);
            return;
        }
        action.fluentPut("deviceId", ConfigSDK.instance().getDeviceId()).fluentPut("channel", channel)
                .fluentPut("time", System.currentTimeMillis());
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "record_sdk.log"), true)) {
            out.write(action.toJSONString() + "\n");
        } catch (IOException e) {
            Log.e(TAG, "action not recorded: " + action, e);
        }
    }
}
