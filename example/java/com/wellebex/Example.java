/*
 * Drives several modules end to end inside Robolectric, with nothing asserted: only printed output
 * shows the results, and only a thrown exception fails the test. A local LogServer is started once
 * before the test and stopped in run's finally block. run calls four scenarios in order, sharing
 * the Application and one started Activity. The crash scenario installs the crash handler, crashes
 * a background thread and asks LogCollector to upload. The gesture scenario opens the lock page
 * and calls the gesture JSAPI, the keyboard scenario taps keys on its popup, and the preview
 * scenario hosts the gallery fragment.
 */
package com.wellebex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gesturepasswordgmu.gesturePwGMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.gmubase.widget.GMUFragmentActivity;
import com.wellebex.imageacquisition.mutilimagechoose.GalleryPriviewFragment;
import com.wellebex.logcollector.LogCollector;
import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logserver.LogServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: Robolectric plays Android and this class plays the host app. The app starts with
 * the log server running, then makes the calls a page makes; the callback prints what the page
 * would receive. Run: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Shared by the whole class: started once in startLogServer and stopped after the last
     * scenario in run, so every scenario talks to the same instance.
     */
    private static final LogServer server = new LogServer();

    /**
     * Builds the callback a plugin reports to; each result is printed prefixed with module, so
     * output lines show which plugin answered and whether it was a success or a failure.
     */
    private static IPluginCallback page(final String module) {
        return new IPluginCallback() {
            @Override
            public void sendSuccessInfoJavascript(JSONObject result) {
                System.out.println(module + " -> page: " + result);
            }

            @Override
            public void sendFailInfoJavascript(JSONObject result, String code, String message) {
                System.out.println(module + " -> page: fail " + code + " " + message);
            }
        };
    }

    @BeforeClass
    public static void startLogServer() throws Exception {
        server.start();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // openGmu is given an Activity to start the lock page from, so a started one is built
        // here.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            logCollector(app);
            gesturePassword(app, current);
            safeKeyboard();
            imagePreview(app);
        } finally {
            // Runs even when a scenario throws, since the server is started per class rather than
            // per test.
            server.stop();
        }
    }

    private void logCollector(Application app) throws Exception {
        // Grants the permission on Robolectric's shadow application, so permission checks for
        // phone state pass during this scenario.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set as the default handler before CrashHandler.init runs; any crash that reaches it is
        // printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("crash handed on: " + e));
        CrashHandler.getInstance(app).init();
        // The thread throws without catching, so the exception goes to the uncaught handler on
        // that thread; join returns only after the thread ends, so the folder is listed after the
        // crash has been handled.
        Thread crash = new Thread(() -> { throw new IllegalStateException("example crash"); });
        crash.start();
        crash.join();
        File logs = new File(app.getFilesDir(), "logs");
        System.out.println("files/logs: " + Arrays.toString(logs.list()));
        LogCollector.getInstance().upload();
        // Polls every 100 ms, at most 50 times (about 5 s), while files/logs still lists files,
        // giving upload time to finish before the server's records are read.
        for (int i = 0; i < 50 && logs.list().length > 0; i++) {
            Thread.sleep(100);
        }
        System.out.println("log server: launches " + server.getLaunches().size() + ", files "
                + server.getFiles().keySet() + ", logs " + server.getLogs());
    }

    private void gesturePassword(Application app, Activity current) throws Exception {
        GmuManager.getInstance().openGmu(current, "gmu://lock", new JSONObject("{\"type\":\"set\"}"), null);
        // Robolectric records started activities instead of running them; this pops the intent
        // openGmu started, and the next line builds gesturePwGMUActivity from it.
        Intent lockPage = shadowOf(app).getNextStartedActivity();
        System.out.println("opened " + lockPage.getData() + ": "
                + Robolectric.buildActivity(gesturePwGMUActivity.class, lockPage).setup().get().getLocalClassName());
        current = Robolectric.buildActivity(Activity.class).setup().get();
        com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI lock = new com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI();
        lock.setPluginCallback(page("gesture password"));
        // preVerifyOpeation and then verifyOpeation are called with the same GL type; the next
        // started activity is then popped and its data printed.
        lock.preVerifyOpeation(new JSONObject("{\"verifyType\":\"GL\"}"));
        lock.verifyOpeation(new JSONObject("{\"verifyType\":\"GL\"}"));
        System.out.println("opened " + shadowOf(app).getNextStartedActivity().getData());
        // Further calls with FP plus an otherTitle and with an empty verifyType; whatever they
        // report is printed by page.
        lock.verifyOpeation(new JSONObject("{\"verifyType\":\"FP\",\"otherTitle\":\"手势密码\"}"));
        lock.verifyOpeation(new JSONObject("{\"verifyType\":\"\"}"));
    }

    private void safeKeyboard() throws Exception {
        // The keyboard's callback is set through a static method before any instance exists,
        // unlike the gesture JSAPI's instance setter.
        com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI.setPluginCallback(page("safe keyboard"));
        com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI keyboard = new com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI();
        keyboard.show(new JSONObject("{\"keyboardType\":\"number\",\"maxLength\":6,\"titleText\":\"支付密码\","
                + "\"textShow\":\"delayAsterisk\",\"encryptMode\":\"SM4\",\"secretKey\":\"1234567890abcdef\"}"));
        // Robolectric's shadow records the last popup shown; its content view is searched for the
        // keys.
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String label : new String[]{"1", "2", "3"}) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the label, ignoring case, so an input
            // field showing entered characters can match too; EditText results are skipped so only
            // keys are clicked.
            keys.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            for (View key : found) {
                if (!(key instanceof EditText)) {
                    key.performClick();
                }
            }
        }
        keyboard.hide(new JSONObject());
    }

    private void imagePreview(Application app) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = "base64://" + Base64.getEncoder().encodeToString(png.toByteArray());
        JSONObject params = new JSONObject().put("imageparams", new JSONObject().put("title", "Photos")
                .put("images", new JSONArray().put(image).put(image).put("file:///no/such.png")));
        // The params JSON and the fragment class name go to GMUFragmentActivity as extras; the
        // lookup below reads the fragment back from android.R.id.content.
        Intent intent = new Intent(app, GMUFragmentActivity.class)
                .putExtra(GmuManager.EXTRA_PARAMS, params.toString())
                .putExtra(GMUFragmentActivity.EXTRA_FRAGMENT, GalleryPriviewFragment.class.getName());
        GMUBaseFragment fragment = (GMUBaseFragment) Robolectric.buildActivity(GMUFragmentActivity.class, intent)
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(com.wellebex.imageacquisition.R.id.gallery01);
        // The pager's adapter is set later, so the loop idles the main looper every 10 ms, at most
        // 500 times (about 5 s), until it appears; getCount then gives the pages built.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("image preview: " + pager.getAdapter().getCount() + " pages, title "
                + fragment.getHeader().getTitleView().getText());
    }
}
