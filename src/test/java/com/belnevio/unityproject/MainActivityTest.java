/*
 * Robolectric tests that call MainActivity's public methods the way Unity would and check what
 * comes out through the log and the record file. Each test gets a freshly created activity from
 * start. The stub UnityPlayer logs every message to Unity under tag "Unity" as
 * "GameObject.Method(message)", and the helpers turn those logs into strings or lists. record
 * reads the JSON lines that the stub RecordSDK appends. Most tests must call SdkInit before
 * anything else, because the stub SDKManager answers -2 until then and RecordSDK drops actions
 * while it has no context.
 */
package com.belnevio.unityproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.hero.global.SDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can drive lifecycle steps itself, as pauseAndResumeAreRecorded does with
     * pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The lambda runs nothing, so any background task the Facebook SDK schedules is discarded.
        // It is set before setup so that it already applies to anything that creating the activity
        // starts.
        FacebookSdk.setExecutor(r -> { });
        // setup takes the activity through create, start and resume, so lifecycle callbacks have
        // already run when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Joins, in order and with newlines, every message logged under the tag in this test, giving
     * "" when there is none.
     */
    private String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Removes every occurrence of the "USdkListenerAndroid." prefix, so entries read like
     * "LogIn(token)" and compare as Method(message).
     */
    private List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg.replace("USdkListenerAndroid.", ""))
                .collect(Collectors.toList());
    }

    /**
     * Throws IndexOutOfBoundsException when no Unity message was sent, because the index is then
     * -1.
     */
    private String last() {
        List<String> messages = unity();
        return messages.get(messages.size() - 1);
    }

    /**
     * Files.readAllLines throws NoSuchFileException when nothing has been recorded in this test's
     * files directory yet.
     */
    private List<String> record() throws Exception {
        return Files.readAllLines(new File(activity.getFilesDir(), "record_sdk.log").toPath());
    }

    @Test
    public void startsAnalyticsAndLogsOutOnAccountCancellation() {
        // This runs before SdkInit, so the analytics start must happen while the activity is being
        // created.
        assertTrue(log("HeroSDK").contains("https://data-track.sdk-vendor.example/v2/md/android/data"));
        activity.SdkInit(false);
        activity.TimeLogIn();
        SDKManager.cancelAccount(activity);
        activity.TimeAccountBindInfo();
        // The expected text must match exactly, including its full-width comma. The failure shows
        // that the cancellation listener ended the session, not only that the stored account was
        // cleared.
        assertEquals("AccountBindInfoFail(status:-2 ，msg:not signed in)", last());
    }

    @Test
    public void sdkInitSetsUpFacebookAndTrackingAndReportsTheServerBean() {
        activity.SdkInit(true);
        assertEquals("YOUR_FB_APP_ID", FacebookSdk.getApplicationId());
        // SdkInit must have installed the tracking CrashHandler as the default handler.
        assertEquals("com.yingxiong.common.CrashHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        // startTime changes on every run, so only the part of the JSON that comes before it is
        // compared.
        assertTrue(unity().get(0).startsWith("BdcServerBeanData({\"channel\":\"Google海外\",\"appId\":\"899\",\"deviceId\":\""
                + activity.GetBdcDeviceId() + "\",\"startTime\":"));
    }

    @Test
    public void logInSendsUserIdTypeThenTokenAndKeepsTheUid() {
        activity.SdkInit(false);
        activity.TimeLogIn();
        activity.TimeLogIn();
        List<String> m = unity();
        // Index 0 is the server bean that SdkInit sends. The first log-in adds indexes 1 to 3
        // (user id, type, token) and the second adds 4 to 6.
        assertTrue(m.get(1).startsWith("BdcUserId(") && m.get(3).startsWith("LogIn("));
        // 1 is the stub's default user type for an account that was never bound.
        assertEquals("LogInType(1)", m.get(2));
        // The uid kept in preferences is used again on the second log-in, while a new token is
        // issued each time. That is why index 4 equals index 1 and index 6 differs from index 3.
        assertEquals(m.get(1), m.get(4));
        assertTrue(!m.get(3).equals(m.get(6)));
    }

    @Test
    public void logInFailsBeforeSdkInit() {
        activity.TimeLogIn();
        // The stub compares the application it remembers with the current one. Robolectric gives
        // each test a new application, so a SdkInit from an earlier test does not count here.
        assertEquals(Arrays.asList("LogInFail(status:-2 ,err:SDK not initialised)"), unity());
    }

    @Test
    public void logOutEndsTheSession() {
        activity.SdkInit(false);
        activity.TimeLogIn();
        activity.TimeLogOut();
        activity.TimeAccountFbBind();
        // logout clears the session token, and a bind without a token fails.
        assertEquals("AccountBindFail(not signed in)", last());
    }

    @Test
    public void bindsFacebookAndGoogleAndReportsTheBindState() {
        activity.SdkInit(false);
        activity.TimeAccountGoogleBind();
        assertEquals("AccountBindFail(not signed in)", last());
        activity.TimeLogIn();
        activity.TimeAccountBindInfo();
        // Both start false because this test's preferences start empty.
        assertEquals("AccountBindInfo({\"facebook\":false,\"google\":false})", last());
        activity.TimeAccountFbBind();
        // The number is the user type that the bind stores: 2 for Facebook and then 3 for Google.
        assertEquals("AccountBindSuccess(2)", last());
        activity.TimeAccountGoogleBind();
        assertEquals("AccountBindSuccess(3)", last());
        activity.TimeAccountBindInfo();
        assertEquals("AccountBindInfo({\"facebook\":true,\"google\":true})", last());
    }

    @Test
    public void protocolInfoNamesTheConfiguredServerAndGame() {
        activity.SdkInit(false);
        // The stub builds these as urlServer[0] + "agreement/" + gameId + "/" + file name. The
        // configured server must therefore end in ".../hgsrv/" and the game id must be 16.
        assertEquals("{\"privacy\":\"https://asia.sdk-vendor.example/hgsrv/agreement/16/privacy.html\","
                + "\"agreement\":\"https://asia.sdk-vendor.example/hgsrv/agreement/16/user.html\"}", activity.GetSdkProtocolInfo());
    }

    @Test
    public void payInfoListsKnownProductsInOrderAndFailsBeforeInit() {
        activity.USdkPayInfo("[\"gem_60\"]");
        assertEquals("AccountPayPieceInfoFail(SDK not initialised)", last());
        activity.SdkInit(false);
        activity.USdkPayInfo("[\"gem_300\",\"unknown\",\"gem_60\"]");
        // Unknown ids are skipped and the rest keep the request order. Each product is written as
        // "id:currency:price|", with a bar after the last one too.
        assertEquals("AccountPayPieceInfo(gem_300:USD:4.99|gem_60:USD:0.99|)", last());
    }

    @Test
    public void payFailsForAnUnknownProductAndStaysSilentWhileUnpaid() {
        activity.SdkInit(false);
        int before = unity().size();
        activity.TimePay("gem_60", "order-1", "", "");
        // A known product gets the stub's answer -1 ("not paid"), and the test expects no Unity
        // message for it.
        assertEquals(before, unity().size());
        activity.TimePay("unknown", "order-2", "", "");
        // An unknown id gets -2, which reaches Unity as TimePayFail with this exact text.
        assertEquals("TimePayFail([支付失败], msg:unknown goods id unknown)", last());
    }

    @Test
    public void firebaseEventsAreLoggedWithStringValuesAndBadNamesDropped() {
        activity.SdkInit(false);
        activity.FirebaseEvent("level_up", "{\"level\":3,\"hero\":{\"id\":7}}");
        activity.FirebaseEventNoParams("tutorial_done");
        activity.FirebaseEventNoParams("");
        // Keys come out sorted, so hero comes before level. The nested object arrives as its JSON
        // text. The empty name fails the stub's name pattern and is logged with nothing after the
        // colon.
        assertEquals("Logging event: level_up {hero={\"id\":7}, level=3}\nLogging event: tutorial_done {}\n"
                + "Invalid event name, event dropped: ", log("FA"));
    }

    @Test
    public void facebookEventsReachTheAppEventsLogger() {
        // The stub init passes Config's log flag to FacebookSdk.setIsDebugEnabled and adds
        // APP_EVENTS logging. Facebook writes these logs only with both on.
        activity.SdkInit(true);
        activity.FbEvent("fb_level", "{\"level\":3}");
        activity.FbEventNoParams("fb_tutorial");
        String events = log("FacebookSDK.AppEvents");
        // The numeric level is expected as the string "3" in the logged event.
        assertTrue(events, events.contains("\"_eventName\":\"fb_level\"") && events.contains("\"level\":\"3\""));
        assertTrue(events, events.contains("\"_eventName\":\"fb_tutorial\""));
    }

    @Test
    public void bothDeviceIdCallsGiveTheTrackingDeviceId() {
        activity.SdkInit(false);
        assertNotNull(activity.GetBdcDeviceId());
        assertEquals(activity.GetBdcDeviceId(), activity.bdcDeviceId());
    }

    @Test
    public void sharesAPhotoToFacebookAndTwitter() throws Exception {
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG is written, because the share stubs report success only when they
            // receive a non-null bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.FbSharePhoto(png.getPath());
        activity.TwitterSharePhoto(png.getPath());
        // No SdkInit is needed: neither share stub checks whether the SDK was initialised.
        assertEquals(Arrays.asList("FacebookSharePhoto(1)", "TwitterSharePhoto(1)"), unity());
    }

    @Test
    public void bdcEventsAreRecordedAndMalformedOnesDropped() throws Exception {
        activity.SdkInit(false);
        activity.bdcEvent("{\"action\":\"open_shop\"}");
        activity.bdcEvent("not json");
        activity.bdcEvent("{\"action\":\"buy\",\"item\":5}");
        List<String> record = record();
        // "not json" fails to parse and is dropped, leaving 2 of the 3 actions.
        assertEquals(2, record.size());
        // The event's own fields keep their order, and deviceId, channel and time are appended
        // after them.
        assertTrue(record.get(0).startsWith("{\"action\":\"open_shop\",\"deviceId\":\"" + activity.bdcDeviceId()
                + "\",\"channel\":\"Google海外\",\"time\":"));
        assertTrue(record.get(1).startsWith("{\"action\":\"buy\",\"item\":5,"));
    }

    @Test
    public void crashesAreRecordedWithTheirStackTrace() throws Exception {
        activity.SdkInit(false);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Log.getStackTraceString starts with "ClassName: message", which is the text searched
        // for.
        assertTrue(record().get(0).contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void restartRelaunchesTheLauncherActivityAndKillsTheProcess() {
        activity.restartGame();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The relaunch must name MainActivity and carry FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void permissionStatusIsTrueUntilBothStoragePermissionsAreGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With only READ granted the status is still true; it becomes false once both storage
        // permissions are granted.
        assertTrue(activity.GetPermissionStatue());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(!activity.GetPermissionStatue());
    }

    @Test
    public void permissionRequestAsksThreeAndPassesTheAnswerOn() {
        activity.checkPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED. The answer must be
        // passed to RecordSDK, to SDKManager and to Unity.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0, -1});
        assertTrue(log("RecordSDK").contains("permission result 1"));
        assertTrue(log("HeroSDK").contains("permission result 1 [0, 0, -1]"));
        assertEquals("AndroidPermissionResults(1)", last());
    }

    @Test
    public void pauseAndResumeAreRecorded() throws Exception {
        activity.SdkInit(false);
        controller.pause().resume();
        List<String> record = record();
        assertTrue(record.get(0).startsWith("{\"action\":\"session_end\""));
        assertTrue(record.get(1).startsWith("{\"action\":\"session_start\""));
    }

    @Test
    public void activityResultsReachBothSdkHandlers() {
        activity.onActivityResult(64206, -1, new Intent());
        // The order in the log shows that the Facebook handler gets the result before the general
        // one. -1 is Activity.RESULT_OK.
        assertTrue(log("HeroSDK").endsWith("Facebook activity result 64206 -1\nactivity result 64206 -1"));
    }
}
