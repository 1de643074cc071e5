/*
 * Runs after an analytics upload succeeds and only logs an info message.
 */
package com.rallevia;

final class AnalyticsUploadCallback implements Callback {
    final AnalyticsReporter owner;

    AnalyticsUploadCallback(AnalyticsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Logger.info("Send Analytics info Succeed");
    }
}
