package cn.jj.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellPropChecker
{
	/**
	 * True if any line of "getprop" output contains "init.svc.noxd". A failed command or read
	 * gives false.
	 */
	public static boolean isNoxdServicePresent()
	{
		String propName = "init.svc.noxd";
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec("getprop");
			InputStream is = process.getInputStream();
			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String aux = "";
			while ((aux = br.readLine()) != null)
			{
				if (aux.contains(propName))
				{
					return true;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (process != null)
			{
				process.destroy();
			}
		}
		return false;
	}
}
