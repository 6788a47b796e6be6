package com.norremex.standin;

/** The backend stand-in's endpoints for settings, account, PIN, earnings, notifications, recent videos, reports, subscriptions, web pages. */
final class SettingsEndpoints {
    private SettingsEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
