package com.norremex.standin;

/** The backend stand-in's endpoints for the video player: video info, related videos, comments, products, subtitles, short URLs. */
final class PlayerEndpoints {
    private PlayerEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
