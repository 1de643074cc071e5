/*
 * Checks that a CrashUploadTask pass uploads the stored crashes only when it gets
 * local_crash_lock, and that it frees the lock when it ends, even if it found nothing. Two rows
 * are inserted straight into the database. The test holds the lock to see a pass do nothing, then
 * lets a free pass upload both rows while it polls until none are left.
 */
package com.rallevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import cn.jj.TestSdk;
import cn.jj.stubs.CollectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTaskTest {

	@Test
	public void storedCrashesAreUploadedOnePassAtATimeUnderTheLock() throws Exception {
		CollectionServer server = TestSdk.collector();
		Context context = RuntimeEnvironment.getApplication();
		AppInfo.getInstance(context);
		CrashDatabaseManager database = CrashDatabaseManager.getInstance(context);
		for (int i = 1; i <= 2; i++) {
			ContentValues crash = new ContentValues();
			// Each row gets its own _inst. Rows with _up 0 are the ones loadRecentCrashes lists:
			// two here.
			crash.put("_inst", 1700000000000L + i);
			crash.put("_up", 0);
			crash.put("_data", ("JJSecA2 crash " + i).getBytes());
			database.insertCrash(crash);
		}
		CrashManager manager = new CrashManager(context);

		assertEquals(2, CrashManager.loadRecentCrashes().size());
		// While the lock is held, a pass does nothing.
		assertTrue(LockUtil.tryLock(context, "local_crash_lock"));
		// A second tryLock by the same caller fails, so the lock is really held when the pass
		// runs.
		assertFalse(LockUtil.tryLock(context, "local_crash_lock"));
		new CrashUploadTask(manager).run();
		assertEquals(0, server.requests().size());
		LockUtil.unlock(context, "local_crash_lock");

		new CrashUploadTask(manager).run();
		for (int i = 0; i < 200 && CrashManager.loadRecentCrashes() != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(null, CrashManager.loadRecentCrashes());
		// The rows stay after the upload; they are only marked, since loadCrashRecords still gives
		// two.
		assertEquals(2, CrashDatabaseManager.loadCrashRecords().size());
		int uploads = 0;
		for (CollectionServer.Request request : server.requests()) {
			uploads += request.path.equals("/v1/app/upload") ? 1 : 0;
		}
		// One upload request per stored crash.
		assertEquals(2, uploads);

		// A pass that finds nothing frees the lock too.
		new CrashUploadTask(manager).run();
		assertTrue(LockUtil.tryLock(context, "local_crash_lock"));
		server.stop();
	}
}
