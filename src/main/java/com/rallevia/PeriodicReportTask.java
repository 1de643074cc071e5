/*
 * Sends one report, then reposts itself on the owner's handler 3,600,000 ms (one hour) later, so
 * reports repeat every hour.
 */
package com.rallevia;

final class PeriodicReportTask implements Runnable {

    final AnalyticsReporter owner;

    PeriodicReportTask(AnalyticsReporter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.report();
        owner.handler.postDelayed(this, 3600000L);
    }
}
