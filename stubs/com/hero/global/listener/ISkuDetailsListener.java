// Stand-in for uSDK's listener of store product details.
package com.hero.global.listener;

import com.hero.global.bean.SkuDetailBean;

import java.util.List;

public interface ISkuDetailsListener {
    void onSuccess(List<SkuDetailBean> skus);

    void onFailed(String err);
}
