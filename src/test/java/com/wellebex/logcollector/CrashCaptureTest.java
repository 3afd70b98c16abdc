/*
 * Runs LogTestApp as the application, crashes a thread and checks what the crash handler leaves in
 * files/logs: a JSON .log record and a .txt trace, both named by the crash time. It also checks
 * that the exception then reaches the handler installed before it. The second test clears the
 * package's meta-data and label resource and checks the fallback version code and app names.
 */
package com.wellebex.logcollector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.wellebex.logcollector.capture.CrashHandler;
import com.wellebex.logcollector.upload.UploadLogManager;
import com.wellebex.logcollector.utils.CollectorParams;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LogTestApp.class)
public class CrashCaptureTest {
    @Test
    public void uncaughtExceptionIsSavedAsLogAndTraceThenHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogTestApp.crash("boom");

        File dir = new File(app.getFilesDir(), "logs");
        String[] names = dir.list();
        // Sorting puts .log before .txt, so the first name gives the shared time stem, and the
        // array compare also proves there are exactly two files.
        Arrays.sort(names);
        String time = names[0].replace(".log", "");
        assertArrayEquals(new String[] {time + ".log", time + ".txt"}, names);
        JSONObject log = new JSONObject(LogTestApp.read(new File(dir, time + ".log")));
        assertEquals(1, log.getInt("BuildNo"));
        assertEquals("Security", log.getString("AppName"));
        // The record's start time must equal the value kept under "startTime" in the "gmu"
        // preferences.
        assertEquals(app.getSharedPreferences("gmu", 0).getString("startTime", ""), log.getString("StartTime"));
        assertEquals(time, log.getString("CrashTime"));
        assertEquals(CollectorParams.getHSUDID(app).getString("UDID"), log.getString("UDID"));
        assertEquals("local", log.getString("Channel"));
        assertEquals("lock", log.getJSONArray("Components").getString(0));
        assertTrue(LogTestApp.read(new File(dir, time + ".txt")).contains("IllegalStateException: boom"));
        // LogTestApp's earlier default handler stores the exception, so this proves the crash was
        // passed on.
        assertEquals("boom", LogTestApp.handedOn.getMessage());
    }

    @Test
    public void appWithoutMetaDataOrLabelResource() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With meta-data and label resource cleared, only nonLocalizedLabel is left as the app
        // name, and the version code is expected to come out as "1".
        info.metaData = null;
        info.labelRes = 0;
        info.nonLocalizedLabel = "Plain";
        assertEquals("1", CrashHandler.getVersionCode(app));
        assertEquals("Plain", CrashHandler.getAppName(app));
        assertEquals("Plain", UploadLogManager.getAppName(app));
    }
}
