/*
 * Upload-success callback that logs, then marks the crash with the id given at construction as
 * uploaded through CrashManager.markUploaded.
 */
package com.rallevia;

// 更改上传状态 数据库操作
final class CrashStatusCallback implements Callback {

	final long crashId;
	final CrashManager owner;

	CrashStatusCallback(CrashManager owner, long crashId) {
		this.owner = owner;
		this.crashId = crashId;
	}

	@Override
	public final void run() {
		Logger.debug("Change database status of crash " + crashId + " uploaded");
		// 修改已上传崩溃的状态
        CrashManager.markUploaded(crashId);
	}
}
