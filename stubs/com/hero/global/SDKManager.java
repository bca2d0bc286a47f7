// Stand-in for the publisher's account, store and share SDK (uSDK). No sign-in, billing or share
// service is reached: a guest account is kept on the device, the store is a small catalogue here
// that never charges, and a share succeeds when there is an image. Facebook's own SDK is set up for real.
package com.hero.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.hero.global.bean.SkuDetailBean;
import com.hero.global.listener.IPermissionsPromptListener;
import com.hero.global.listener.ISkuDetailsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SDKManager {
    private static final String TAG = "HeroSDK";
    private static final int TOURIST = 1, FACEBOOK = 2, GOOGLE = 3;
    private static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("gem_60", new String[]{"USD", "0.99"});
        CATALOGUE.put("gem_300", new String[]{"USD", "4.99"});
        CATALOGUE.put("gem_980", new String[]{"USD", "14.99"});
    }

    private static Config config = new Config();
    private static Context initialisedApp;
    private static boolean showTourist;
    private static OnResultListener cancellationListener;

    public static void startAnalyze(Context context, String url) {
        Log.i(TAG, "analytics started for " + url + ", nothing is sent");
    }

    public static Config getConfig() {
        return config;
    }

    public static void init(Activity activity, Config config) {
        SDKManager.config = config;
        initialisedApp = activity.getApplicationContext();
        FacebookSdk.setApplicationId(config.thirdExtra.get("FB_APP_ID"));
        FacebookSdk.setIsDebugEnabled(config.log);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.sdkInitialize(initialisedApp);
    }

    public static void setShowTouristButton(boolean show) {
        showTourist = show;
    }

    public static void setAccountCancellationListener(OnResultListener listener) {
        cancellationListener = listener;
    }

    /** What the user centre does when the player deletes the account. */
    public static void cancelAccount(Activity activity) {
        prefs(activity, "account").edit().clear().apply();
        cancellationListener.onResult(answer(0, "account deleted"));
    }

    public static void startLogin(Activity activity, OnResultListener listener) {
        if (!initialised(activity)) {
            listener.onResult(answer(-2, "SDK not initialised"));
            return;
        }
        if (!showTourist) {
            listener.onResult(answer(-2, "no sign-in offered"));
            return;
        }
        SharedPreferences account = prefs(activity, "account");
        String uid = account.getString("uid", UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString();
        account.edit().putString("uid", uid).apply();
        prefs(activity, "session").edit().putString("token", token).apply();
        listener.onResult(answer(0, "signed in").putExtra("token", token).putExtra("uid", uid)
                .putExtra("userType", account.getInt("userType", TOURIST)));
    }

    public static void logout(Activity activity) {
        prefs(activity, "session").edit().clear().apply();
    }

    public static void bindFacebook(Activity activity, OnResultListener listener) {
        bind(activity, "facebook", FACEBOOK, listener);
    }

    public static void bindGoogle(Activity activity, OnResultListener listener) {
        bind(activity, "google", GOOGLE, listener);
    }

    private static void bind(Activity activity, String platform, int userType, OnResultListener listener) {
        if (!signedIn(activity)) {
            listener.onResult(answer(-2, "not signed in"));
            return;
        }
        prefs(activity, "account").edit().putBoolean(platform, true).putInt("userType", userType).apply();
        listener.onResult(answer(0, "bound to " + platform).putExtra("userType", userType));
    }

    public static void getBindState(Activity activity, OnResultListener listener) {
        if (!signedIn(activity)) {
            listener.onResult(answer(-2, "not signed in"));
            return;
        }
        SharedPreferences account = prefs(activity, "account");
        JSONObject bindState = new JSONObject(true).fluentPut("facebook", account.getBoolean("facebook", false))
                .fluentPut("google", account.getBoolean("google", false));
        listener.onResult(answer(0, "ok").putExtra("bindState", bindState.toJSONString()));
    }

    public static String getPrivacyAgreement() {
        String base = config.urlServer[0] + "agreement/" + config.gameId + "/";
        return new JSONObject(true).fluentPut("privacy", base + "privacy.html")
                .fluentPut("agreement", base + "user.html").toJSONString();
    }

    public static void getSkuDetailsList(Activity activity, List<String> skuIds, ISkuDetailsListener listener) {
        if (!initialised(activity)) {
            listener.onFailed("SDK not initialised");
            return;
        }
        List<SkuDetailBean> skus = new ArrayList<>();
        for (String id : skuIds) {
            String[] product = CATALOGUE.get(id);
            if (product != null) {
                skus.add(new SkuDetailBean(id, product[0], product[1]));
            }
        }
        listener.onSuccess(skus);
    }

    public static void startPay(Activity activity, OrderInfo orderInfo, OnResultListener listener) {
        if (!CATALOGUE.containsKey(orderInfo.goodsId)) {
            listener.onResult(answer(-2, "unknown goods id " + orderInfo.goodsId));
            return;
        }
        listener.onResult(answer(-1, "not paid"));
    }

    public static void openFBSharePhoto(Activity activity, Bitmap bitmap, FBShareListener listener) {
        listener.onShareCallBack(bitmap != null);
    }

    public static void twitterShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        listener.onResult(bitmap != null ? 1 : 0);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "permission result " + requestCode + " " + Arrays.toString(grantResults));
    }

    public static void onFBActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Facebook activity result " + requestCode + " " + resultCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + " " + resultCode);
    }

    private static boolean initialised(Context context) {
        return initialisedApp == context.getApplicationContext();
    }

    private static boolean signedIn(Context context) {
        return prefs(context, "session").contains("token");
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences("hero_sdk_" + name, Context.MODE_PRIVATE);
    }

    private static Intent answer(int state, String msg) {
        return new Intent().putExtra("state", state).putExtra("msg", msg);
    }
}
