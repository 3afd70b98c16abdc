/*
 * Reads, writes, lists and deletes crash files in one folder under the app's files directory,
 * through a single shared instance built from the application context. saveLogFile2Internal and
 * saveLogFile share writeFile, which creates the folder when needed and prints I/O errors rather
 * than throwing them. fileRead passes its errors to the caller.
 */
package com.wellebex.logcollector.capture;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keeps the crash files under files/logs/: "<CrashTime>.log" holds the crash JSON and
 * "<CrashTime>.txt" its stack trace. Names passed in are relative to that folder.
 */
public class LogFileStorage {
    private static LogFileStorage sInstance;
    private static final String CHARSET = "UTF-8";

    private File mLogDir;

    private LogFileStorage(Context c) {
        // The application context is used so the instance holds no activity; the folder is not
        // created until the first write.
        mLogDir = new File(c.getApplicationContext().getFilesDir(), "logs");
    }

    public static synchronized LogFileStorage getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new LogFileStorage(c);
        }
        return sInstance;
    }

    public void saveLogFile2Internal(String crashTime, JSONObject crashInfo) {
        writeFile(crashTime + ".log", crashInfo.toString());
    }

    public void saveLogFile(String crashTime, String trace) {
        writeFile(crashTime + ".txt", trace);
    }

    /**
     * Returns the names of the files in dir that end with "." + ext, or null when dir can't be
     * listed.
     */
    public ArrayList<String> FileList(String dir, String ext) {
        // Unlike the other methods, dir is a full path, not a name under files/logs; with ext log,
        // 123.log is kept while 123.txt and 123log are not.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> fileNames = new ArrayList<String>();
        for (String name : names) {
            if (name.endsWith("." + ext)) {
                fileNames.add(name);
            }
        }
        return fileNames;
    }

    public File getLogFile(String name) {
        File file = new File(mLogDir, name);
        // Returns null rather than a File when nothing is there, so callers can test for a missing
        // file.
        return file.exists() ? file : null;
    }

    public String fileRead(String name) throws IOException {
        FileInputStream in = new FileInputStream(new File(mLogDir, name));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies 4096 bytes at a time until end of stream, then decodes the whole content as
        // UTF-8, so a multi-byte character split across reads still decodes correctly.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString(CHARSET);
    }

    public boolean deleteUploadLogFile(String name) {
        // Returns false when the file was not there or could not be deleted.
        return new File(mLogDir, name).delete();
    }

    private void writeFile(String name, String content) {
        try {
            mLogDir.mkdirs();
            // An existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(mLogDir, name));
            out.write(content.getBytes(CHARSET));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
