/*
 * A test application that grants READ_PHONE_STATE and installs a recording default exception
 * handler before super.onCreate() runs, so anything installed during that call comes after it. Its
 * helpers crash a fresh thread and wait for it, drain the looper threads of UploadLogManager, and
 * read a file as UTF-8.
 */
package com.wellebex.logcollector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.HandlerThread;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.logcollector.upload.UploadLogManager;

import java.io.File;
import java.nio.file.Files;

/** The host app with READ_PHONE_STATE granted and a previous crash handler that records. */
public class LogTestApp extends HybridApplication {
    /**
     * Volatile because the crashing thread writes it and the test thread reads it.
     */
    static volatile Throwable handedOn;

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn = e);
        // Must come after the two lines above, so that the permission and the recording handler
        // are in place when the superclass starts.
        super.onCreate();
    }

    static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        // A thread runs its uncaught-exception handling before it ends, so join returns only after
        // the crash files are written.
        t.join();
    }

    /** Waits until the upload passes queued so far have run. */
    static void awaitUpload() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Upload threads are found by their name prefix and cast to HandlerThread, so a thread
            // with that prefix that is not a HandlerThread would throw here.
            if (t.getName().startsWith(UploadLogManager.class.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
