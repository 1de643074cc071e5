/*
 * Logs messages filtered by a numeric level and formats each with a level name, a timestamp and a
 * tag. error, warn, info and debug use levels 0, 1, 2 and 4, and a message passes only when its
 * level is at most the static level, so at the default of 2 debug output is dropped. Passing
 * messages go to Android's Log when enabled is set, and to the writer when one is set.
 */
package cn.jj.util;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger
{
	// 是否显示原始LOG
	public static boolean enabled = true;
	// 显示LOG级别(0:ERROR 1:WARN 2:INFO 3:INFO2 4:INFO3)
	public static int level = 2;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private static String tag;
	private static PrintWriter writer = null;

	/**
	 * Every name is five characters wide, so the bracketed level column has a fixed width.
	 */
	private static String levelName(int level)
	{
		switch (level)
		{
		case 0:
			return "ERROR";
		case 1:
			return "WARN ";
		case 2:
			return "INFO ";
		case 3:
			return "INFO2";
		case 4:
			return "INFO3";
		default:
			return " N/A ";
		}
	}

	/**
	 * Index 1 of a fresh stack trace is the method that called callerInfo, giving a result such as
	 * "Foo.java.run.42". defContext is used only when that lookup throws, and an empty defContext
	 * is then replaced by "Unknown".
	 */
	public static String callerInfo(String defContext)
	{
		try
		{
			StackTraceElement caller = new Exception().getStackTrace()[1];
			return new StringBuffer(caller.getFileName()).append(".")
					.append(caller.getMethodName()).append(".")
					.append(caller.getLineNumber()).toString();
		}
		catch (Exception e)
		{
			if (CommonUtil.isNullOrEmpty(defContext))
			{
				return "Unknown";
			}
		}
		return defContext;
	}

	private static void logNative(int level, String tag, String contents)
	{
		switch (level)
		{
		case 0:
			Log.e(tag, contents);
			break;
		case 1:
			Log.w(tag, contents);
			break;
		case 2:
		case 3:
		case 4:
			Log.i(tag, contents);
			break;
		default:
			Log.w(tag, contents);
			break;
		}
	}

	private static void log(int level, String tag, String... details)
	{
		if (level > Logger.level)
		{
			return;
		}
		String dateTime = dateFormat.format(new Date());
		String contents = "";
		if (details != null)
		{
			for (int i = 0; i < details.length; i++)
			{
				// Details are joined with ", ", so info("T", "a", "b") logs "a, b". Android's Log
				// receives only this joined text, without the bracketed prefix.
				contents += details[i];
				if (i != details.length - 1)
				{
					contents += ", ";
				}
			}
		}
		String content = CommonUtil.format("[%s] [%s] [%s] %s", levelName(level), dateTime, tag,
				contents);
		if (writer != null)
		{
			writer.println(content);
			writer.flush();
		}
		if (enabled)
		{
			logNative(level, tag, contents);
		}
	}

	public static void error(String tag, String... details)
	{
		log(0, tag, details);
	}

	public static void warn(String tag, String... details)
	{
		log(1, tag, details);
	}

	public static void info(String tag, String... details)
	{
		log(2, tag, details);
	}


	public static void debug(String tag, String... details)
	{
		log(4, tag, details);
	}
}
