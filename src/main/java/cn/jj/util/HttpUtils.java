/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and hands back the whole
 * response body. A call returns true only when the server answers 200; the body bytes are then
 * stored in the caller's ValueHolder. On any other status or on an exception the holder is not
 * set, the result is false, and the exception is logged as a warning instead of thrown. The POST
 * variants try to parse the content as a JSON object to choose between a JSON and a form content
 * type. The short overloads pass a fixed 5000 ms timeout.
 */
package cn.jj.util;

import cn.jj.util.model.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils
{


	/**
	 * 执行GET请求
	 * 
	 * @param url
	 *            请求地址
	 * @param timeout
	 *            服务器返回超时时间(ms)
	 * @param out
	 *            服务器返回内容
	 * @return 执行GET请求的结果
	 */
	public static boolean getWithTimeout(String url, int timeout,
			ValueHolder<byte[]> out)
	{
		boolean ret = false;
		if (CommonUtil.isNullOrEmpty(url) || out == null)
		{
			return false;
		}
		try
		{
			// The same timeout applies separately to connecting and to reading, so a whole call
			// can last longer than timeout.
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// getResponseCode sends the request and waits for the status. Any code other than 200,
			// including other 2xx codes, counts as failure.
			if (conn.getResponseCode() == 200)
			{
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte b[] = new byte[1024];
				int len = 0;
				// Reads the body in 1024-byte chunks until end of stream, so the whole response is
				// held in memory.
				while ((len = input.read(b)) != -1)
				{
					output.write(b, 0, len);
				}
				output.close();
				input.close();
				out.setValue(output.toByteArray());
				ret = true;
			}
		}
		catch (Exception ex)
		{
			Logger.warn("HttpURLConnUtils", "doGet exception:" + ex.toString());
		}
		return ret;
	}

	/**
	 * 执行GET请求
	 * 
	 * @param url
	 *            请求地址
	 * @param out
	 *            服务器返回内容
	 * @return 执行GET请求的结果
	 */
	public static boolean get(String url, ValueHolder<byte[]> out)
	{
		return getWithTimeout(url, 5000, out);
	}


	/**
	 * 执行POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param content
	 *            提交的内容
	 * @param timeout
	 *            服务器返回超时时间(ms)
	 * @param out
	 *            服务器返回内容
	 * @return 执行POST请求的结果
	 */
	public static boolean postWithTimeout(String url, String content,
			int timeout, ValueHolder<byte[]> out)
	{
		boolean ret = false;
		// Empty content is rejected before any connection is made, so these methods cannot send a
		// POST with no body.
		if (CommonUtil.isNullOrEmpty(url) || CommonUtil.isNullOrEmpty(content)
				|| out == null)
		{
			return false;
		}
		boolean isJson = false;
		// Only a JSON object counts as JSON. Content such as "[1,2]" or "a=1&b=2" fails to parse
		// and is sent as form data.
		try
		{
			JSONObject json = new JSONObject(content);
			isJson = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// 内容为JSON时按json提交,否则按表单提交
			conn.setRequestProperty("Content-Type",
					isJson ? "application/json" :
							"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			// The body is written before getResponseCode is called, because reading the status
			// completes the request.
			conn.connect();

			DataOutputStream dos = new DataOutputStream(
					conn.getOutputStream());
			// Content is always sent as UTF-8 bytes, matching the Charset header.
			dos.write(content.getBytes("UTF-8"));
			dos.flush();
			dos.close();
			if (conn.getResponseCode() == 200)
			{
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte b[] = new byte[1024];
				int len = 0;
				while ((len = input.read(b)) != -1)
				{
					output.write(b, 0, len);
				}
				output.close();
				input.close();
				out.setValue(output.toByteArray());
				ret = true;
			}
		}
		catch (Exception ex)
		{
			Logger.warn("HttpURLConnUtils", "doPost exception:" + ex.toString());
		}
		return ret;
	}
	
	/**
	 * 执行POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param content
	 *            提交的内容
	 * @param out
	 *            服务器返回内容
	 * @return 执行POST请求的结果
	 */
	public static boolean post(String url, String content,
							   ValueHolder<byte[]> out)
	{
		return postWithTimeout(url, content, 5000,out);
	}

	// 带cookie的post
	/**
	 * 
	 * @param url
	 *            请求地址
	 * @param content
	 *            提交的内容
	 * @param cookie
	 *            请求附带的Cookie
	 * @param timeout
	 *            服务器返回超时时间(ms)
	 * @param out
	 *            服务器返回内容
	 * @return 执行POST请求的结果
	 */
	public static boolean postWithCookieTimeout(String url, String content,
			String cookie, int timeout, ValueHolder<byte[]> out)
	{
		boolean ret = false;
		if (CommonUtil.isNullOrEmpty(url) || CommonUtil.isNullOrEmpty(content)
				|| out == null)
		{
			return false;
		}
		boolean isJson = false;
		try
		{
			JSONObject json = new JSONObject(content);
			isJson = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// 内容为JSON时按json提交,否则按表单提交
			conn.setRequestProperty("Content-Type",
					isJson ? "application/json" :
							"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			// A null or empty cookie sends no Cookie header.
			if (cookie != null && cookie.length() > 0)
			{
				conn.setRequestProperty("Cookie", cookie);
			}
			conn.connect();

			DataOutputStream dos = new DataOutputStream(
					conn.getOutputStream());
			dos.write(content.getBytes("UTF-8"));
			dos.flush();
			dos.close();
			if (conn.getResponseCode() == 200)
			{
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte b[] = new byte[1024];
				int len = 0;
				while ((len = input.read(b)) != -1)
				{
					output.write(b, 0, len);
				}
				output.close();
				input.close();
				out.setValue(output.toByteArray());
				ret = true;
			}
			else
			{
				// In this method a non-200 status is also logged, as an error that includes the
				// code.
				Logger.error("HttpURLConnUtils",
						"doPost conn.getResponseCode():"
								+ conn.getResponseCode());
			}
		}
		catch (Exception ex)
		{
			Logger.warn("HttpURLConnUtils", "doPost exception:" + ex.toString());
		}
		return ret;
	}
	
	/**
	 * @param url
	 *            请求地址
	 * @param content
	 *            提交的内容
	 * @param out
	 *            服务器返回内容
	 * @return 执行POST请求的结果
	 */
	public static boolean postWithCookie(String url, String content,
									   String cookie, ValueHolder<byte[]> out)
	{
		return postWithCookieTimeout(url, content,cookie, 5000,out);
	}

}
