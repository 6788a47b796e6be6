package com.norremex.standin;

/** The backend stand-in's endpoints for the editor: BGM, product search, categories, upload and its storage PUT. */
final class EditingEndpoints {
    private EditingEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
