// Stand-in for uSDK's listener of the Twitter share result.
package com.hero.global.listener;

public interface IPermissionsPromptListener {
    void onResult(int result);
}
