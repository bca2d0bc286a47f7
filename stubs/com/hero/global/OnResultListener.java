// Stand-in for uSDK's result listener: the answer comes as Intent extras (state, msg, ...).
package com.hero.global;

import android.content.Intent;

public interface OnResultListener {
    void onResult(Intent intent);
}
