// Stand-in for uSDK's Facebook share listener.
package com.hero.global;

public interface FBShareListener {
    void onShareCallBack(boolean isSuccess);
}
