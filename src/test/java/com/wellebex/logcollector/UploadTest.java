/*
 * One test walks a crash through three upload passes against the fixed LogServer.PORT: with no
 * server, with a server that accepts the trace but fails the record save, and with a working
 * LogServer. Both files stay until the trace and its record are both stored, and then both are
 * deleted. A final pass checks that a .log without a .txt stays and only a launch record is sent.
 */
package com.wellebex.logcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.logserver.LogServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LogTestApp.class)
public class UploadTest {
    @Test
    public void crashFilesWaitForTheServerThenAreUploadedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "logs");
        LogTestApp.crash("boom");
        String[] names = dir.list();
        Arrays.sort(names);
        // After sorting, names[1] is the .txt trace, read now to compare with what the server
        // receives later.
        String trace = LogTestApp.read(new File(dir, names[1]));

        LogCollector.getInstance().upload();
        // Nothing listens on LogServer.PORT yet, so this pass fails and both files remain.
        LogTestApp.awaitUpload();
        assertEquals(2, dir.list().length);

        // The trace uploads but its log record is not saved: both files stay for the next pass.
        HttpServer saveFails = HttpServer.create(new InetSocketAddress("127.0.0.1", LogServer.PORT), 0);
        saveFails.createContext("/", exchange -> {
            // Each reply names a stored file, but the path ending in save_applog_info gets a 500
            // status.
            byte[] reply = "{\"data\":\"crash0.txt\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("save_applog_info") ? 500 : 200,
                    reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        saveFails.start();
        LogCollector.getInstance().upload();
        LogTestApp.awaitUpload();
        // Stopped before the real LogServer binds the same port.
        saveFails.stop(0);
        assertEquals(2, dir.list().length);

        LogServer server = new LogServer();
        server.start();
        try {
            LogCollector.getInstance().upload();
            LogTestApp.awaitUpload();
            assertEquals(0, dir.list().length);
            // The server keeps launch records, stored files and log records, and the first of each
            // belongs to this crash.
            JSONObject launch = new JSONObject(server.getLaunches().get(0));
            Map<String, String> files = server.getFiles();
            // The name under which the server stored the trace must come back in the record as
            // CrashFile.
            String name = files.keySet().iterator().next();
            assertEquals(trace, files.get(name));
            JSONObject log = new JSONObject(server.getLogs().get(0));
            assertEquals(name, log.getString("CrashFile"));
            assertEquals(launch.getString("UDID"), log.getString("UDID"));
            assertEquals(names[0].replace(".log", ""), log.getString("CrashTime"));

            // A .log whose .txt is missing stays, and only the launch record is sent.
            new File(dir, "1.log").createNewFile();
            LogCollector.getInstance().upload();
            LogTestApp.awaitUpload();
            // The second pass adds a launch record but no new log record, and 1.log is left as the
            // only file.
            assertEquals(2, server.getLaunches().size());
            assertEquals(1, server.getLogs().size());
            assertEquals("1.log", dir.list()[0]);
        } finally {
            server.stop();
        }
    }
}
