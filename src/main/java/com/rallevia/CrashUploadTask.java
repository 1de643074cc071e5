/*
 * Uploads the crash records that have not yet been sent, using the owner's context. It runs only
 * when LockUtil.tryLock succeeds for local_crash_lock, and it releases that lock when done. Each
 * loaded record's data goes to CrashDataUploader together with a CrashUploadCallback that marks
 * that record uploaded on success.
 */
package com.rallevia;

import java.util.List;

final class CrashUploadTask implements Runnable {

    final CrashManager owner;

    CrashUploadTask(CrashManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (LockUtil.tryLock(owner.context, "local_crash_lock")) {
                // 从数据库中批量取出尚未上传过的Crash
                List crashList = CrashManager.loadRecentCrashes();

                if (crashList == null) {
                    Logger.debug("Not found recent crash record in DB");
                } else {
                    Logger.debug("Size of crash list loaded from DB: %s", crashList.size());

                    // This loop only starts the uploads; each record is marked as sent later, in
                    // its callback, keyed by its uploadId.
                    for (SendState state : (List<SendState>) crashList) {
                        byte[] data = state.data;
                        long uploadId = state.uploadId;
                        CrashUploadCallback callback = new CrashUploadCallback(this, uploadId);
                        CrashDataUploader.upload(owner.context, callback, data, true);
                    }
                }
                LockUtil.unlock(owner.context, "local_crash_lock");
            }
        } catch (Throwable e) {
            // Only a pass holding the lock can throw, so the lock is released here too.
            LockUtil.unlock(owner.context, "local_crash_lock");
            Logger.error("req cr error %s", e.toString());
            if (!Logger.errorException(e)) {
                e.printStackTrace();
            }
        }
    }
}
