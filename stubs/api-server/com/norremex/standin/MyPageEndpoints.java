package com.norremex.standin;

/** The backend stand-in's endpoints for my page, albums, folders, wallet, video info editing. */
final class MyPageEndpoints {
    private MyPageEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
