package com.crashlytics.android;

/**
 * Stand-in (see Crashlytics): a crash report, d() being its content.
 */
final class an {
    private final String content;

    an(String content) {
        this.content = content;
    }

    String d() {
        return content;
    }
}
