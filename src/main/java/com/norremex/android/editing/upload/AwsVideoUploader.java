package com.norremex.android.editing.upload;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads with an HTTP PUT of the file to the S3-style storage endpoint, object key in the path.
 */
public class AwsVideoUploader implements VideoUploader {
    private static final String STORAGE_URL = "https://api.videoshare.example/s3/";

    private volatile boolean error = false;
    private volatile boolean canceled = false;
    private volatile HttpURLConnection connection = null;

    @Override
    public void upload(String key, String path, ProgressListener listener) {
        error = false;
        canceled = false;
        int code = ProgressEvent.FAILED_EVENT_CODE;
        try {
            File file = new File(path);
            HttpURLConnection conn = (HttpURLConnection) new URL(STORAGE_URL + key).openConnection();
            connection = conn;
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "video/mp4");
            conn.setFixedLengthStreamingMode(file.length());
            listener.progressChanged(new ProgressEvent(ProgressEvent.STARTED_EVENT_CODE, 0));
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while (!canceled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    listener.progressChanged(new ProgressEvent(n));
                }
            } finally {
                in.close();
            }
            if (canceled) {
                code = ProgressEvent.CANCELED_EVENT_CODE;
            } else {
                out.close();
                int status = conn.getResponseCode();
                if (status / 100 == 2) {
                    code = ProgressEvent.COMPLETED_EVENT_CODE;
                } else {
                    error = true;
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (canceled) {
                code = ProgressEvent.CANCELED_EVENT_CODE;
            } else {
                error = true;
            }
        }
        connection = null;
        listener.progressChanged(new ProgressEvent(code, 0));
    }

    @Override
    public boolean hasError() {
        return error;
    }

    @Override
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
