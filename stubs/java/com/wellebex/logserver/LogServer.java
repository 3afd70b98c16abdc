package com.wellebex.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's log server, at the address of R.string.applogColloctor. It keeps in
 * memory each launch record, each uploaded trace file and each crash log record it gets, and
 * answers {"data":"<the id or file name it gave>"}.
 */
public class LogServer {
    public static final int PORT = 18089;
    private static final String BASE = "/flatservice/applog/";

    private final List<String> mLaunches = new ArrayList<>();
    private final Map<String, String> mFiles = new LinkedHashMap<>();
    private final List<String> mLogs = new ArrayList<>();
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        new LogServer().start();
        System.out.println("Log server on http://127.0.0.1:" + PORT);
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                in.close();
                byte[] reply = ("{\"data\":\"" + store(exchange.getRequestURI().getPath(), body) + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        };
        mServer.createContext(BASE + "save_applaunch_info", handler);
        mServer.createContext(BASE + "file/upload/txt", handler);
        mServer.createContext(BASE + "save_applog_info", handler);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized String store(String path, String body) {
        if (path.endsWith("save_applaunch_info")) {
            mLaunches.add(body);
            return String.valueOf(mLaunches.size());
        } else if (path.endsWith("upload/txt")) {
            String name = "crash" + (mFiles.size() + 1) + ".txt";
            mFiles.put(name, body);
            return name;
        }
        mLogs.add(body);
        return String.valueOf(mLogs.size());
    }

    public synchronized List<String> getLaunches() {
        return new ArrayList<>(mLaunches);
    }

    /** Uploaded files by the name the server gave them. */
    public synchronized Map<String, String> getFiles() {
        return new LinkedHashMap<>(mFiles);
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(mLogs);
    }
}
