package com.norremex.standin;

/** The backend stand-in's endpoints for export and upload: the upload calls and the S3 object store. */
final class UploadEndpoints {
    private UploadEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
