/*
 * Bridges a Unity game to several Android SDKs: Unity calls these public methods for login,
 * account binding, purchases, sharing, analytics and permissions, and each asynchronous outcome
 * goes back to Unity as a string through AndroidCallUnity. onCreate only starts data tracking and
 * registers the account-cancellation listener. SdkInit must run afterwards, because it initializes
 * the account SDK, the record SDK and Firebase. Lifecycle, permission and activity-result
 * callbacks are forwarded to the SDKs so that their own flows can complete. The permission helpers
 * check both the device API level and the app's targetSdkVersion before doing anything.
 */
package com.belnevio.unityproject;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hero.global.Config;
import com.hero.global.FBShareListener;
import com.hero.global.OnResultListener;
import com.hero.global.OrderInfo;
import com.hero.global.SDKManager;
import com.hero.global.bean.SkuDetailBean;
import com.hero.global.listener.IPermissionsPromptListener;
import com.hero.global.listener.ISkuDetailsListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yingxiong.bean.ServerBean;
import com.yingxiong.common.ConfigSDK;
import com.yingxiong.common.CrashHandler;
import com.yingxiong.recordsdk.RecordSDK;

import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Both fields point to this activity once onCreate has run; the SDK calls use them
     * interchangeably with this.
     */
    Activity mActivity;
    Context mContext = null;

    /**
     * Stays null until SdkInit runs FirebaseInit, so FirebaseEvent and FirebaseEventNoParams rely
     * on SdkInit having been called first.
     */
    private FirebaseAnalytics mFirebaseAnalytics; //firebase统计应用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;

        // Data tracking starts in onCreate, before SdkInit, so it does not wait for Unity to
        // request initialization.
        SDKManager.startAnalyze(this,"https://data-track.sdk-vendor.example/v2/md/android/data");

        // SDKListener
        SDKManager.setAccountCancellationListener(new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                // When the SDK reports an account cancellation, the session is ended through the
                // same logout path that Unity can call.
                TimeLogOut();
            }
        });
    }

    /**
     * 初始化 SDK
     *
     * @param isDebug 是否开启调试
     */
    public void SdkInit(boolean isDebug){
        // USdk
        USdkInit(isDebug);
        // Bdc
        BdcInit();
        // Firebase
        FirebaseInit();
    }

    /**
     * uSDK登录
     */
    public void TimeLogIn(){
        SDKManager.startLogin(this, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                // The state defaults to -1 when the extra is absent. Only states 0 and -2 reach
                // Unity, so any other state produces no message at all.
                int status = intent.getIntExtra("state", -1);
                if (status == 0) {    //登录成功
                    String accessToken = intent.getStringExtra("token");
                    String uid = intent.getStringExtra("uid");
                    int userType = intent.getIntExtra("userType", 0);
                    // On success, three messages are sent in order: uid, then user type as decimal
                    // text, then the token last.
                    AndroidCallUnity("BdcUserId",uid);
                    AndroidCallUnity("LogInType",String.valueOf(userType));
                    AndroidCallUnity("LogIn",accessToken);
                } else if (status == -2) {    //登录失败
                    // For example, state -2 with msg "timeout" sends "status:-2 ,err:timeout".
                    String errorMsg = "status:" + status + " ,err:" + intent.getStringExtra("msg");
                    AndroidCallUnity("LogInFail",errorMsg);
                }
            }
        });
    }

    /**
     * uSDK登出
     */
    public void TimeLogOut(){
        SDKManager.logout(mActivity);
    }


    /**
     * 账号绑定Facebook
     */
    public void TimeAccountFbBind(){
        SDKManager.bindFacebook(mActivity, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                // A null intent is reported as a bind failure with a fixed message instead of
                // being dereferenced.
                if (intent == null) {
                    AndroidCallUnity("AccountBindFail","返回为空");
                    return;
                }
                // State 0 sends the user type and all states other than 0 and -1 send the SDK
                // message. State -1 stays silent, and that also covers a missing state extra,
                // since -1 is the default.
                int status = intent.getIntExtra("state", -1);
                if (status == 0) {    //绑定成功
                    int userType = intent.getIntExtra("userType", 0);
                    AndroidCallUnity("AccountBindSuccess",String.valueOf(userType));
                } else if (status == -1) {    //状态-1不通知Unity
                    return;
                } else {
                    String err = intent.getStringExtra("msg");
                    AndroidCallUnity("AccountBindFail",err);
                }
            }
        });
    }

    /**
     * 账号绑定Google
     */
    public void TimeAccountGoogleBind(){
        // Handles results exactly as the Facebook bind above: null, success, silent -1 and failure
        // all go to the same Unity keys.
        SDKManager.bindGoogle(mActivity, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                if (intent == null) {
                    AndroidCallUnity("AccountBindFail","返回为空");
                    return;
                }
                int status = intent.getIntExtra("state", -1);
                if (status == 0) {    //绑定成功
                    int userType = intent.getIntExtra("userType", 0);
                    AndroidCallUnity("AccountBindSuccess",String.valueOf(userType));
                } else if (status == -1) {    //状态-1不通知Unity
                    return;
                } else {
                    String err = intent.getStringExtra("msg");
                    AndroidCallUnity("AccountBindFail",err);
                }
            }
        });
    }

    /**
     * 账号绑定状态查询
     */
    public void TimeAccountBindInfo(){
        SDKManager.getBindState(this, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                // Here the default is -2, so a missing state extra falls into the failure branch,
                // as does any state other than 0.
                int status = intent.getIntExtra("state", -2);
                if (status == 0) {	//查询成功
                    String bindState = intent.getStringExtra("bindState");
                    AndroidCallUnity("AccountBindInfo",bindState);
                } else {
                    String errMsg = "status:" + status + " ，msg:"+ intent.getStringExtra("msg");
                    AndroidCallUnity("AccountBindInfoFail",errMsg);
                }
            }
        });
    }

    /**
     * 获取隐私及分享协议信息
     * @return 协议信息
     */
    public String GetSdkProtocolInfo(){
        return SDKManager.getPrivacyAgreement();
    }

    /**
     * 获取商品信息(支付信息）
     */
    public void USdkPayInfo(String skuIds){
        // skuIds must be a JSON array of strings, for example ["a","b"], which is parsed into the
        // list passed to the SDK.
        List<String> list = JSONObject.parseArray(skuIds, String.class);
        SDKManager.getSkuDetailsList(this, list, new ISkuDetailsListener() {
            @Override
            public void onSuccess(List<SkuDetailBean> skus) {
                // Each SKU becomes id:currency:price followed by "|". For example, two SKUs give
                // "a:USD:0.99|b:USD:1.99|" with a trailing separator, and an empty list sends "".
                StringBuilder skuInfo = new StringBuilder("");
                for (SkuDetailBean sku : skus) {
                    skuInfo.append(sku.getGoogleGoodsId());
                    skuInfo.append(":");
                    skuInfo.append(sku.getCurrency());
                    skuInfo.append(":");
                    skuInfo.append(sku.getPrice());
                    skuInfo.append("|");
                }
                AndroidCallUnity("AccountPayPieceInfo",skuInfo.toString());
            }
            @Override
            public void onFailed(String err) {
                AndroidCallUnity("AccountPayPieceInfoFail",err);
            }
        });
    }

    /**
     * uSDK支付
     */
    public void TimePay(String goodsId,String cpOrder,String customMsg,String callbackUrl){
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setGoodsId(goodsId);
        orderInfo.setCpOrder(cpOrder);
        orderInfo.setCustomMsg(customMsg);
        orderInfo.setCallbackUrl(callbackUrl);
        SDKManager.startPay(this, orderInfo, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                // Only state -2 (order creation error) is reported. Success and every other state
                // send nothing to Unity from this callback.
                int status = intent.getIntExtra("state", -1);
                if (status == -2) {    //订单生成错误，其余状态不通知Unity
                    String errMsg = intent.getStringExtra("msg");
                    String errorInfo = "[支付失败], msg:" + errMsg;
                    AndroidCallUnity("TimePayFail",errorInfo);
                }
            }
        });
    }

    /**
     * Firebase事件打包上传
     */
    public void FirebaseEvent(String event,String jsonInfo){
        // jsonInfo must be a JSON object. Every value is stored as its string form, so {"level":3}
        // puts the key "level" with the string "3" into the bundle.
        Map<String,Object>  map = JSONObject.parseObject(jsonInfo);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue().toString());
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Firebase事件打包上传(无上传参数)
     */
    public void FirebaseEventNoParams(String event){
        // Passing a null bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent(event,null);
    }

    /**
     * 获取Bdc设备ID
     * @return Bdc设备ID
     */
    public String GetBdcDeviceId(){
        // Returns the same value as bdcDeviceId below, which is kept under a second name.
        return ConfigSDK.instance().getDeviceId();
    }

    /**
     * FaceBook事件打包上传
     */
    public void FbEvent(String event,String jsonInfo){
        // Flattens the JSON the same way as FirebaseEvent, with every value converted to a string;
        // a new logger is created on each call.
        Map<String,Object>  map = JSONObject.parseObject(jsonInfo);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue().toString());
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent(event, bundle);
    }

    /**
     * FaceBook事件打包上传(无上传参数)
     */
    public void FbEventNoParams(String event){
        AppEventsLogger.newLogger(mContext).logEvent(event);
    }

    /**
     * Facebook分享照片
     * @param filePath 图片路径
     */
    public void FbSharePhoto(String filePath){
        // The image is decoded from the file path with default options, and the resulting bitmap
        // is handed to the SDK as is.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath,null);
        SDKManager.openFBSharePhoto(mActivity, bitmap, new FBShareListener() {
            @Override
            public void onShareCallBack(boolean isSuccess) {
                // The boolean outcome is sent to Unity as "1" for success and "0" otherwise.
                if (isSuccess){
                    AndroidCallUnity("FacebookSharePhoto","1");
                }else {
                    AndroidCallUnity("FacebookSharePhoto","0");
                }
            }
        });
    }

    /**
     * Twitter分享照片
     * @param filePath 图片路径
     */
    public void TwitterSharePhoto(String filePath){
        Bitmap bitmap = BitmapFactory.decodeFile(filePath,null);
        SDKManager.twitterShare(this, bitmap, new IPermissionsPromptListener() {
            @Override
            public void onResult(int result) {
                // The integer result from the SDK is forwarded unchanged as decimal text, so Unity
                // must interpret its codes.
                AndroidCallUnity("TwitterSharePhoto",String.valueOf(result));
            }
        });
    }

    /**
     * 自埋点信息打包上传
     * @param jsonInfo 事件信息
     */
    public void bdcEvent(String jsonInfo){
        // The JSON string is passed raw to the record SDK; no parsing happens here.
        RecordSDK.getInstance().toRecordActionByJson(jsonInfo);
    }

    /**
     * 获取自埋点设备ID
     * @return 设备ID
     */
    public String bdcDeviceId(){
        return ConfigSDK.instance().getDeviceId();
    }

    /**
     * 重启游戏
     */
    public void restartGame(){
        // Builds this app's own launch intent with CLEAR_TOP and starts it before killing the
        // current process, so that the app comes back up in a fresh process.
        Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        //关闭当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**============================================   SDK       ===============================================*/

    /**
     * 初始化uSDK
     */
    private void USdkInit(boolean isDebug){
        // Every config field is set before SDKManager.init receives the config; the identifiers
        // are fixed values rather than values supplied by Unity.
        Config config = SDKManager.getConfig();
        config.setGameId("16");
        config.setProductCode("31");
        config.setProductKey("YOUR_PRODUCT_KEY");
        config.setProjectId("10031");

        // isDebug only switches the SDK's console logging.
        config.setLog(isDebug);												        //控制台log(true开启 false关闭)
        config.setUrlServer(new String[]{"https://asia.sdk-vendor.example/hgsrv/"});

        // FaceBook  AppID
        config.putThirdExtra("FB_APP_ID", "YOUR_FB_APP_ID");

        // SDK初始化
        SDKManager.init(this, config);
        // Set after init, on the already-initialized SDK.
        SDKManager.setShowTouristButton(true);
    }

    /**
     * 初始化自埋点SDK
     */
    private void BdcInit(){
        // The listener is registered before RecordSDK.init. Each ServerBean change is sent to
        // Unity as its toString text.
        RecordSDK.getInstance().setOnServerBeanListener(new RecordSDK.OnServerBeanListener() {
            @Override
            public void onChange(ServerBean serverBean) {
                AndroidCallUnity("BdcServerBeanData",serverBean.toString());
            }
        });

        // The crash handler is set up before the record SDK is initialized.
        CrashHandler.getInstance().init(this);                                  // 该类：默认的异常处理创建
        RecordSDK.getInstance().init(this, "Google海外", "899",null);      // 初始化 RecordSDK

    }

    /**
     * 初始化Firebase
     */
    private void FirebaseInit(){
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
    /**============================================  权限          ===============================================*/
    /**
     *  判断是否仍有存储权限未授予
     *  @return true:有权限未授予     false:权限已全部授予或无需动态权限
     */
    public boolean GetPermissionStatue(){
        // sdk版本大于6才进行动态权限检查，安卓6及以下默认赋予全部权限
        if (!checkSdkVersion())
        {
            // On devices or targets below API 23 there is nothing to ask for, so this reports that
            // no permission is missing.
            return false;
        }
        String[] PermissionArry = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,						// 读取SD卡
                Manifest.permission.WRITE_EXTERNAL_STORAGE						// 写入SD卡
        };
        // Returns true at the first storage permission that is not granted, and false only when
        // both are granted.
        for(int i = 0;i < PermissionArry.length;i++){
            int permission = ContextCompat.checkSelfPermission(this,PermissionArry[i]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests three permissions with request code 1, including READ_PHONE_STATE, which
     * GetPermissionStatue does not check. The outcome arrives in onRequestPermissionsResult.
     */
    public void checkPermission()
    {
        // sdk版本大于6才进行动态权限检查，安卓6及以下默认赋予全部权限
        if (!checkSdkVersion())
        {
            return;
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, 1);
    }

    /**
     * 判断是否需要动态权限
     * @return true:当前安卓API版本及targetSdkVersion均 >= 安卓6     false:其他情况
     */
    private boolean checkSdkVersion(){
        // If the package lookup fails, the target stays 0 and the method returns false, which
        // skips all runtime permission handling.
        int applicationInfoTargetSdkVersion = 0;
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            applicationInfoTargetSdkVersion = info.applicationInfo.targetSdkVersion;
        }
        //6.0才用动态权限
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationInfoTargetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * 发送消息给Unity
     */
    private void AndroidCallUnity(String key,String value){
        // Every result goes to the Unity object "USdkListenerAndroid". The key names the Unity
        // method and the value is its single string argument.
        UnityPlayer.UnitySendMessage("USdkListenerAndroid", key, value);
    }


    /**
     * Unity本身方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The record SDK is told about each pause and resume so that it can track foreground time.
        RecordSDK.getInstance().onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        RecordSDK.getInstance().onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to both SDKs before super. Afterwards Unity always receives "1",
        // whatever was granted and whatever the request code was.
        RecordSDK.getInstance().onRequestPermissionsResult(requestCode);
        SDKManager.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限结果回调。
        AndroidCallUnity("AndroidPermissionResults","1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed first to the Facebook handler and then to the general
        // SDK handler, so each can pick out its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        //Facebook方法
        SDKManager.onFBActivityResult(MainActivity.this, requestCode, resultCode, data);
        SDKManager.onActivityResult(MainActivity.this, requestCode, resultCode, data);
    }
}
