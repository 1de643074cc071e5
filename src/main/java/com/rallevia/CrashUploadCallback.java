/*
 * Upload-success callback that passes the id it was built with to CrashManager.markUploaded;
 * CrashUploadTask supplies each record's uploadId here.
 */
package com.rallevia;

final class CrashUploadCallback implements Callback {

	final long crashTime;
    final CrashUploadTask owner;

	CrashUploadCallback(CrashUploadTask owner, long crashTime) {
        this.owner = owner;
        this.crashTime = crashTime;
    }

	// 保存上传结果到数据库
	@Override
	public final void run() {
		Logger.info("CRASH UPLOAD CALL BACK IS CALLED size:" + crashTime);
		CrashManager.markUploaded(crashTime);
	}
}
