/*
 * Robolectric tests drive the gesture lock page and its JSAPI the way a user would: with real
 * touch events on the pattern grid, clicks, key events and main-looper time. Two entry points are
 * covered. One is GmuManager.openGmu with a "type" parameter; the other is LightJSAPI with
 * verifyType and GLOpeationType, where FP selects the fingerprint dialog. Each test checks three
 * outcomes: the stored AppConfig values, the broadcasts listed by sent(), and the JSAPI answers
 * collected in out.
 */
package com.wellebex.gesturepasswordgmu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private Application app;
    private Activity host;
    private final LightJSAPI api = new LightJSAPI();
    /**
     * Success results and failure codes are collected in the order they arrive.
     */
    private final List<String> out = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static state outlives a single test, so the callback holder's singleton and the page's
        // static callback are cleared before each one.
        java.lang.reflect.Field f = GestureCallbackHandle.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        gesturePwGMUActivity.jsapiCallback = null;
        // A plain started activity from which the lock page is opened.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api.setPluginCallback(new IPluginCallback() {
            public void sendSuccessInfoJavascript(JSONObject r) { out.add(r.optString("result")); }
            public void sendFailInfoJavascript(JSONObject r, String code, String m) { out.add(code); }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private gesturePwGMUActivity page() {
        // Takes the next activity start recorded by the application. This fails if the call under
        // test did not open the lock page.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("gmu://lock", i.getDataString());
        return Robolectric.buildActivity(gesturePwGMUActivity.class, i).setup().get();
    }

    private gesturePwGMUActivity open(String params) throws Exception {
        GmuManager.getInstance().openGmu(host, "gmu://lock", new JSONObject(params), null);
        return page();
    }

    private gesturePwGMUActivity js(String params) throws Exception {
        api.verifyOpeation(new JSONObject(params));
        return page();
    }

    /**
     * Draws a pattern given as digits 1 to 9 over the grid held at index 1 of the gesture
     * container, which is treated as 3 by 3 square cells.
     */
    private void draw(Activity a, String code) {
        View line = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(1);
        int[] loc = new int[2];
        line.getLocationInWindow(loc);
        int w = line.getWidth() / 3;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= code.length(); k++) {
            // '5' gives n = 4: column 4 % 3 = 1, row 4 / 3 = 1, so the touch lands at 1.5 cell
            // widths along both axes.
            int n = code.charAt(Math.min(k, code.length() - 1)) - '1';
            // For "1478" this sends DOWN on 1, MOVE on 4, 7 and 8, then UP on 8, because the index
            // is clamped to the last character.
            int act = k == 0 ? MotionEvent.ACTION_DOWN : k < code.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, act, loc[0] + n % 3 * w + w / 2, loc[1] + n / 3 * w + w / 2, 0));
        }
        // Runs the tasks the touch posted without advancing the clock.
        idle(0);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each broadcast becomes "action:content", so empty content reads "ACTION:".
     */
    private List<String> sent() {
        List<String> r = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            r.add(i.getAction() + ":" + i.getStringExtra("content"));
        }
        return r;
    }

    private ShadowFingerprintManager finger(boolean hardware, boolean enrolled) {
        // The feature flag is always on; only hardware and enrolment vary.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(hardware);
        fm.setHasEnrolledFingerprints(enrolled);
        return fm;
    }

    @Test
    public void setStoresPatternDrawnTwice() throws Exception {
        // A set needs the same pattern twice. Only the second drawing stores it, turns the switch
        // on, broadcasts the pattern and finishes the page.
        gesturePwGMUActivity a = js("{\"verifyType\":\"GL\",\"GLOpeationType\":\"set\"}");
        draw(a, "1478");
        assertEquals("请再次绘制手势密码", text(a, R.id.text_tip));
        draw(a, "1478");
        assertEquals("1478", AppConfig.getGesturePW());
        assertTrue(AppConfig.getGestureSwitch());
        assertEquals(Arrays.asList("SET_SUCCESS_ACTION:1478"), sent());
        assertEquals(Arrays.asList("success"), out);
        assertTrue(a.isFinishing());
    }

    @Test
    public void setRejectsShortAndDifferentDrawings() throws Exception {
        gesturePwGMUActivity a = open("{\"type\":\"set\"}");
        // Three points are refused, because at least four are needed.
        draw(a, "123");
        assertEquals("最少链接4个点, 请重新输入", text(a, R.id.text_tip));
        draw(a, "1235");
        draw(a, "1236");
        assertEquals("您两次绘制的手势不一致，请重新绘制", text(a, R.id.text_tip));
        // After the mismatch and 1.3 s, one more drawing still stores and broadcasts nothing.
        idle(1300);
        draw(a, "1236");
        assertEquals("", AppConfig.getGesturePW());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void verifyAcceptsStoredPattern() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = js("{\"verifyType\":\"GL\"}");
        assertEquals("请输入手势密码", text(a, R.id.text_tip));
        draw(a, "1236");
        // A miss reports four tries left. Each miss in these tests is followed by a second of idle
        // time before the next drawing.
        assertEquals("密码错误，还可以再输入4次", text(a, R.id.text_tip));
        idle(1000);
        draw(a, "1235");
        assertEquals(Arrays.asList("VERIFY_SUCCESS_ACTION:verify"), sent());
        assertEquals(Arrays.asList("success"), out);
        assertTrue(a.isFinishing());
    }

    @Test
    public void lastWrongTryLocksOutAndAnswersFail() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = js("{\"verifyType\":\"GL\"}");
        // Five misses count down from 4 to 0. The fifth both locks the page and answers fail.
        for (int n = 4; n >= 0; n--) {
            draw(a, "9875");
            assertEquals("密码错误，还可以再输入" + n + "次", text(a, R.id.text_tip));
            idle(1000);
        }
        idle(1000);
        assertEquals("31 秒后重试", text(a, R.id.text_tip));
        assertEquals(Arrays.asList("fail"), out);
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawingWorksAgainAfterLockOut() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = open("{\"type\":\"verify\"}");
        for (int n = 0; n < 5; n++) {
            draw(a, "9875");
            idle(1000);
        }
        idle(2000);
        // Two seconds into the lockout a correct pattern is ignored; after 33 more seconds the
        // prompt is back and the same pattern succeeds.
        draw(a, "1235");
        assertTrue(sent().isEmpty());
        idle(33000);
        assertEquals("请绘制手势密码", text(a, R.id.text_tip));
        draw(a, "1235");
        assertEquals(Arrays.asList("VERIFY_SUCCESS_ACTION:verify"), sent());
    }

    @Test
    public void updateVerifiesThenStoresNewPattern() throws Exception {
        AppConfig.setGesturePW("1235");
        gesturePwGMUActivity a = js("{\"verifyType\":\"GL\",\"GLOpeationType\":\"update\"}");
        assertEquals("请输入原手势密码", text(a, R.id.text_tip));
        draw(a, "1235");
        // The correct old pattern opens a second page for setting the new one, and the verify step
        // broadcasts nothing.
        gesturePwGMUActivity b = page();
        assertEquals("请设置新手势密码", text(b, R.id.text_tip));
        assertEquals("设置手势密码", b.getHeader().getTitleView().getText().toString());
        draw(b, "7415");
        assertEquals("请再次确认", text(b, R.id.text_tip));
        draw(b, "7415");
        assertEquals("7415", AppConfig.getGesturePW());
        // Only the new pattern is broadcast, followed by a single success.
        assertEquals(Arrays.asList("SET_SUCCESS_ACTION:7415"), sent());
        assertEquals(Arrays.asList("success"), out);
    }

    @Test
    public void closeVerifiesThenClears() throws Exception {
        AppConfig.setGesturePW("1235");
        AppConfig.setGestureSwitch(true);
        // A correct pattern on a close request empties the pattern and turns the switch off.
        draw(js("{\"verifyType\":\"GL\",\"GLOpeationType\":\"close\"}"), "1235");
        assertEquals("", AppConfig.getGesturePW());
        assertFalse(AppConfig.getGestureSwitch());
        assertEquals(Arrays.asList("SET_SUCCESS_ACTION:close"), sent());
        assertEquals(Arrays.asList("success"), out);
    }

    @Test
    public void jsapiClearsAndTellsIfPatternStored() throws Exception {
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"GL\"}"));
        AppConfig.setGesturePW("1235");
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"GL\"}"));
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"GL\",\"GLOpeationType\":\"clear\"}"));
        assertEquals("", AppConfig.getGesturePW());
        // preVerifyOpeation answers false before a pattern is stored and true after, and clear
        // answers success.
        assertEquals(Arrays.asList("false", "true", "success"), out);
    }

    @Test
    public void missingOrEmptyVerifyTypeFails() throws Exception {
        for (String p : new String[] {"{}", "{\"verifyType\":\"\"}"}) {
            api.verifyOpeation(new JSONObject(p));
            api.preVerifyOpeation(new JSONObject(p));
        }
        // The order shows that each method answers 10001 when verifyType is missing and 10002 when
        // it is empty.
        assertEquals(Arrays.asList("10001", "10001", "10002", "10002"), out);
    }

    @Test
    public void otherAdditionalAndBack() throws Exception {
        String p = "{\"verifyType\":\"GL\",\"otherTitle\":\"密码登录\",\"additionalTitle\":\"切换账号\"}";
        gesturePwGMUActivity a = js(p);
        assertEquals("密码登录", text(a, R.id.text_reset_2));
        assertEquals("切换账号", text(a, R.id.text_additional));
        a.findViewById(R.id.text_reset_2).performClick();
        js(p).findViewById(R.id.text_additional).performClick();
        // Each of the two extra labels answers with its own name through the callback.
        assertEquals(Arrays.asList("other", "additional"), out);
        open("{\"type\":\"set\"}").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gesturePwGMUActivity c = open("{\"type\":\"close\"}");
        c.getHeader().getBackBtn().performClick();
        assertTrue(c.isFinishing());
        // The four actions produce three broadcasts; only the close page's back key carries
        // content.
        assertEquals(Arrays.asList("FORGET_ACTION:", "EDIT_BACK_ACTION:", "VERIFY_BACK_ACTION:close"), sent());
    }

    @Test
    public void fingerprintFromJsapiMatches() throws Exception {
        ShadowFingerprintManager fm = finger(true, true);
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\",\"otherTitle\":\"手势密码\"}"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手势密码", ((TextView) d.findViewById(R.id.text_other)).getText().toString());
        fm.authenticationSucceeds();
        // A matched finger dismisses the dialog, and preVerifyOpeation has already answered true.
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("true", "success"), out);
    }

    @Test
    public void fingerprintCancelOtherAndFiveMisses() throws Exception {
        ShadowFingerprintManager fm = finger(true, true);
        for (int id : new int[] {R.id.cancle, R.id.text_other}) {
            api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\",\"otherTitle\":\"手势密码\"}"));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        }
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        for (int n = 0; n < 5; n++) {
            // Five failed reads end with a single fail, after cancel and other from the two
            // earlier dialogs.
            fm.authenticationFails();
            idle(1000);
        }
        assertEquals(Arrays.asList("cancel", "other", "fail"), out);
    }

    @Test
    public void fingerprintWithoutSensorOrFinger() throws Exception {
        finger(false, false);
        api.preVerifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        // Without a sensor, the failure callback's code carries the message text.
        assertEquals(Arrays.asList("false", "手机系统不支持指纹识别"), out);
        finger(true, false);
        api.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\"}"));
        // A sensor with no enrolled finger opens system Settings and reports the message that no
        // fingerprint is enrolled.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("未检测到存在的指纹，请先到系统的设置中录入指纹!", out.get(2));
    }

    @Test
    public void lockPageOffersAndUsesFingerprint() throws Exception {
        ShadowFingerprintManager fm = finger(true, true);
        gesturePwGMUActivity a = open("{\"type\":\"set\"}");
        draw(a, "1235");
        draw(a, "1235");
        // After the set succeeds, the page offers fingerprint; accepting and then matching stores
        // "openfinger" and finishes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        fm.authenticationSucceeds();
        assertEquals("openfinger", AppConfig.getOpenFinger());
        assertTrue(a.isFinishing());
        gesturePwGMUActivity b = open("{\"type\":\"verify\"}");
        // With fingerprint on, a verify page finishes on a matched finger alone and still
        // broadcasts the verify success.
        fm.authenticationSucceeds();
        assertTrue(b.isFinishing());
        assertEquals(Arrays.asList("SET_SUCCESS_ACTION:1235", "VERIFY_SUCCESS_ACTION:verify"), sent());
    }
}
