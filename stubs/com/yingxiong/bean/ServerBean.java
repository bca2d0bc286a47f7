// Replacement for the tracking SDK's ServerBean: what RecordSDK reports for this start, as JSON.
package com.yingxiong.bean;

import com.alibaba.fastjson.JSONObject;

public class ServerBean {
    private final JSONObject data;

    public ServerBean(String channel, String appId, String deviceId, long startTime) {
        data = new JSONObject(true).fluentPut("channel", channel).fluentPut("appId", appId)
                .fluentPut("deviceId", deviceId).fluentPut("startTime", startTime);
    }

    @Override
    public String toString() {
        return data.toJSONString();
    }
}
