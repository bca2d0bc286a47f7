// Stand-in for uSDK's Config: holds the settings that MainActivity gives SDKManager.init.
package com.hero.global;

import java.util.HashMap;
import java.util.Map;

public class Config {
    String gameId, productCode, productKey, projectId;
    boolean log;
    String[] urlServer;
    final Map<String, String> thirdExtra = new HashMap<>();

    public void setGameId(String gameId) { this.gameId = gameId; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public void setLog(boolean log) { this.log = log; }
    public void setUrlServer(String[] urlServer) { this.urlServer = urlServer; }
    public void putThirdExtra(String key, String value) { thirdExtra.put(key, value); }
}
