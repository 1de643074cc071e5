package com.rallevia;

/**
 * Registers the shared CrashReporter.receiver on the singleton's context. Any failure is printed
 * and swallowed, so the calling thread carries on.
 */
final class ReceiverRegisterTask implements Runnable {
    final CrashReporter owner;
    private CrashReporter bugly;

    ReceiverRegisterTask(CrashReporter callBack) {
        this.owner = callBack;
        this.bugly = CrashReporter.getInstance();
    }

    @Override
    public final void run() {
        try {
            Logger.infoTagged(CrashReporter.receiver.getClass(), "Register broadcast receiver of JJBugly.");
            synchronized (this) {
                this.bugly.context.registerReceiver(CrashReporter.receiver, this.bugly.intentFilter);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
