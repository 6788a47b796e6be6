package com.norremex.standin;

/** The backend stand-in's endpoints for sign-in, sign-up, email confirmation, password, suspension, interests. */
final class MembershipEndpoints {
    private MembershipEndpoints() {
    }

    static void register(final ApiServer s) {
    }
}
