/*
 * Registers CrashReporter's shared broadcast receiver with the reporter's Context and intent
 * filter when run, catching any Throwable so a failed registration is only printed.
 */
package com.rallevia;

final class ReceiverRegisterTask implements Runnable {
    final CrashReporter owner;
    private CrashReporter reporter;

    ReceiverRegisterTask(CrashReporter owner) {
        this.owner = owner;
        // The reporter is captured when the task is created, not when it runs.
        this.reporter = CrashReporter.getInstance();
    }

    @Override
    public final void run() {
        try {
            Logger.infoTagged(CrashReporter.receiver.getClass(), "Register broadcast receiver of JJBugly.");
            synchronized (this) {
                this.reporter.context.registerReceiver(CrashReporter.receiver, this.reporter.intentFilter);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
