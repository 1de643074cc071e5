/*
 * Runs a callback repeatedly on a Timer thread after an initial delay. start cancels any earlier
 * timer first, so each instance drives at most one schedule, and stop ends it.
 */
package cn.jj.util;

import cn.jj.util.callback.VoidCallback;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTask
{

	protected Timer timer;

	public void stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void start(final long period, long delay, final VoidCallback callback)
	{
		stop();
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override public void run()
			{
				callback.execute();
			}
		}, delay, period);
	}

}
