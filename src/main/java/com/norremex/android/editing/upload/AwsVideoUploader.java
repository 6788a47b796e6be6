/*
 * Uploads one file to S3 in a single blocking call, building a fresh client each time and shutting
 * it down afterwards. Two volatile flags are shared with other threads. cancel() sets canceled,
 * which the wrapped stream checks on each buffered read. upload sets error only for failures not
 * caused by a cancel, and hasError reports it afterwards. Both flags are cleared when upload
 * starts, so a cancel only has effect once upload has begun.
 */
package com.norremex.android.editing.upload;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.internal.RepeatableFileInputStream;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.norremex.android.R;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts the file into the S3 bucket of the upload_s3_* settings with the AWS SDK (path-style
 * addressing, the settings' static key pair). The SDK reports 2 started, the bytes moved, then 4
 * completed or 8 failed; a cancel stops the file's stream, and the failure that follows is
 * reported as 16 canceled.
 */
public class AwsVideoUploader implements VideoUploader {
    private final Context context;
    /**
     * Written by the uploading thread and read from others, hence volatile.
     */
    private volatile boolean error = false;
    /**
     * Set by cancel() from another thread while putObject is running.
     */
    private volatile boolean canceled = false;

    public AwsVideoUploader(Context context) {
        this.context = context;
    }

    @Override
    public void upload(String key, String path, final ProgressListener listener) {
        // Resets the state of any earlier upload so this object can be reused.
        error = false;
        canceled = false;
        AmazonS3Client s3 = null;
        try {
            s3 = new AmazonS3Client(new StaticCredentialsProvider(new BasicAWSCredentials(
                    context.getString(R.string.upload_s3_access_key), context.getString(R.string.upload_s3_secret_key))),
                    new ClientConfiguration());
            s3.setEndpoint(context.getString(R.string.upload_s3_endpoint));
            // Path-style access puts the bucket in the URL path rather than the host name, which
            // the configured endpoint is addressed with.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

            File file = new File(path);
            ObjectMetadata metadata = new ObjectMetadata();
            // The length comes from the file, so an empty or missing file gives 0.
            metadata.setContentLength(file.length());
            metadata.setContentType("video/mp4");
            // resettable, so that the SDK can send it again after a dropped connection
            InputStream in = new FilterInputStream(new RepeatableFileInputStream(file)) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Checked before each chunk; the thrown IOException makes putObject fail,
                    // which ends the transfer.
                    if (canceled) {
                        throw new IOException("upload canceled");
                    }
                    return super.read(b, off, len);
                }
            };
            PutObjectRequest request = new PutObjectRequest(context.getString(R.string.upload_s3_bucket), key, in, metadata);
            request.setGeneralProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent event) {
                    // Only a failure seen after a cancel is relabeled; a failure without a cancel
                    // still reaches the listener as failed.
                    if (canceled && event.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                        event.setEventCode(ProgressEvent.CANCELED_EVENT_CODE);
                    }
                    listener.progressChanged(event);
                }
            });
            try {
                s3.putObject(request);
            } finally {
                // Closes the stream whether putObject returned or threw.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A canceled upload leaves error false, so hasError reports only real failures.
            error = !canceled;
        } finally {
            if (s3 != null) {
                // Runs on every path, including failures, once the client was built.
                s3.shutdown();
            }
        }
    }

    @Override
    public boolean hasError() {
        return error;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
