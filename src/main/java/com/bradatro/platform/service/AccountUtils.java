/*
 * Static HTTP helpers for mobile-number account operations, each sending one form-encoded POST and
 * reading the whole reply. Every call sets fixed-length streaming, connects, writes the UTF-8 body
 * and reads the input stream to the end. It then closes both streams and disconnects in a finally
 * block. sendRandomCode pulls the JSESSIONID value out of the Set-Cookie reply header.
 * openAccount, resetPassword, register and verify send a value from the caller back as that same
 * cookie. The JSON replies are checked for a "success" flag, and an "errors" text is raised as the
 * exception message.
 */
package com.bradatro.platform.service;

import android.util.Log;

import com.bradatro.oa.model.Register;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

	/**
	 * The command goes in the query string; each method puts its form fields in the POST body.
	 */
	public static final String SEND_RAND_CODE_URL = "http://accounts.example/rand.ext?cmd=sendMobileCode";

	public static final String CHECK_MOBIE_URL = "http://accounts.example/register.ext?cmd=checkMobile1";

	public static final String OPEN_ACCOUNT_URL = "http://accounts.example/account.ext?cmd=openAccount";

    public static final String VERIFY_URL = "http://accounts.example/verify.ext?cmd=doVerifyMobile";

    public static final String RESET_PWD_URL = "http://accounts.example/reset.ext?cmd=setPasswordByMobile";

    public static final String REGISTER_URL = "http://accounts.example/register.ext?cmd=register";
	
	public static String checkMobile(String phone) throws IOException {
		URL serverUrl = new URL(CHECK_MOBIE_URL);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			StringBuffer sb = new StringBuffer();
			sb.append("mobile=").append(URLEncoder.encode(phone, "UTF-8"));

			// The body length is counted in UTF-8 bytes, not characters; for example,
			// "mobile=13800000000" is 18 bytes.
			byte[] data = sb.toString().getBytes("UTF-8");

			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-client", "Android");

			// Must be set before connect(). Once set, the request sends exactly data.length bytes
			// with no chunking.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			// The raw reply is returned without parsing; callers read its meaning themselves.
			String response = readFullString(in);
            return response;
        } finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	public static void openAccount(String sessionId, String userId, String companyName, String userName,
			String accountType) throws Exception {
		// A null or empty id fails at once with IOException, before any connection is opened.
		if (sessionId == null || sessionId.length() == 0)
			throw new IOException("No session id");

		URL serverUrl = new URL(OPEN_ACCOUNT_URL);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			StringBuffer sb = new StringBuffer();
			sb.append("accountType=").append(URLEncoder.encode(accountType, "UTF-8"))
                    .append("&userId=").append(URLEncoder.encode(userId, "UTF-8"))
                    .append("&companyName=").append(URLEncoder.encode(companyName, "UTF-8"))
                    .append("&name=").append(URLEncoder.encode(userName, "UTF-8"));

			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId
					+ ";");
			conn.setRequestProperty("x-client", "Android");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");

			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			String response = readFullString(in);

			JSONObject json = new JSONObject(response);
			// getBoolean throws JSONException when "success" is missing; that error goes to the
			// caller instead of being treated as failure.
			boolean isSucc = json.getBoolean("success");
			if (isSucc)
				return;

			// A false result becomes a plain Exception whose message is the server's "errors"
			// text.
			String error = json.getString("errors");
			throw new Exception(error);
		} finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	public static void resetPassword(String phone, String pwd, String pwdRe, String code, String randCode)
			throws IOException {
		// The randCode value checked here is the one sent below as the JSESSIONID cookie.
		if (randCode == null || randCode.length() == 0)
			throw new IOException("No session id");

		URL serverUrl = new URL(RESET_PWD_URL);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			StringBuffer sb = new StringBuffer();
			sb.append("mobile=").append(URLEncoder.encode(phone, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(pwd, "UTF-8"))
                    .append("&rePassword=").append(URLEncoder.encode(pwdRe, "UTF-8"))
                    .append("&mobileCode=").append(URLEncoder.encode(code, "UTF-8"));

			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "JSESSIONID=" + randCode
					+ ";");
			conn.setRequestProperty("x-client", "Android");

			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			// The reply is read to the end but not inspected, so only a transport failure or an
			// HTTP error status reaches the caller.
			readFullString(in);
        } finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	public static String register(Register reg)
			throws Exception {
		// reg must be non-null with a non-empty codeId, because codeId becomes the session cookie
		// below.
		if (reg == null || reg.codeId == null
                || reg.codeId.length() == 0)
			throw new IOException("No session id");

		Log.d("syrenia_log", reg.toString());
		
		URL serverUrl = new URL(REGISTER_URL);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			StringBuffer sb = new StringBuffer();
			sb.append("mobile=").append(URLEncoder.encode(reg.phone, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(reg.pwd1, "UTF-8"))
                    .append("&rePassword=").append(URLEncoder.encode(reg.pwd1, "UTF-8"))
                    .append("&nickName=").append(URLEncoder.encode(reg.nickName, "UTF-8"))
                    .append("&mobileCode=").append(URLEncoder.encode(reg.code, "UTF-8"))
                    .append("&sid=").append(URLEncoder.encode("android", "UTF-8"));

			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "JSESSIONID=" + reg.codeId
					+ ";");
			conn.setRequestProperty("x-client", "Android");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");

			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			String response = readFullString(in);

			JSONObject json = new JSONObject(response);
			boolean isSucc = json.getBoolean("success");
			if (isSucc){
                // On success the "messages" string is the return value; getString throws if that
                // key is missing.
                return json.getString("messages");
            }

			String error = json.getString("errors");
			throw new Exception(error);
		} finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	/**
	 * doVerifyMobile
	 * @param url
	 * @param phone
	 * @param pwd
	 * @param pwdRe
	 * @param mobilCode
	 * @param randCode
	 * @throws IOException
	 */
	public static void verify(String url, String phone, String pwd, String pwdRe,
			String mobilCode, String randCode) throws IOException {
		if (randCode == null || randCode.length() == 0)
			throw new IOException("No session id");

		// The target comes from the url argument rather than from a constant of this class.
		URL serverUrl = new URL(url);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			StringBuffer sb = new StringBuffer();
			sb.append("userId=").append(URLEncoder.encode(phone, "UTF-8"))
                    .append("&pwd=").append(URLEncoder.encode(pwd, "UTF-8"))
                    .append("&rePwd=").append(URLEncoder.encode(pwdRe, "UTF-8"))
                    .append("&mobileCode=").append(URLEncoder.encode(mobilCode, "UTF-8"));

			byte[] data = sb.toString().getBytes("UTF-8");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "JSESSIONID=" + randCode
					+ ";");
			conn.setRequestProperty("x-client", "Android");

			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			// A reply without "success": true, or one that is not JSON, becomes an IOException.
			checkSuccess(readFullString(in));
		} finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	public static String sendRandomCode(String url, String phone)
			throws IOException {
		URL serverUrl = new URL(url);
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) serverUrl.openConnection();

			byte[] data = ("mobile=" + URLEncoder.encode(phone, "UTF-8"))
					.getBytes("UTF-8");

			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
			conn.setRequestProperty("x-client", "Android");

			conn.setFixedLengthStreamingMode(data.length);
			conn.setDoOutput(true);
			conn.connect();

			out = conn.getOutputStream();
			out.write(data);
			out.flush();

			in = conn.getInputStream();

			// The body is read to the end before the headers are used, which finishes the
			// exchange.
			readFullString(in);

			// If several Set-Cookie headers arrive, HttpURLConnection returns only the last one.
			String cooki = conn.getHeaderField("Set-Cookie");
			if (cooki == null)
                return null;

			// Example: "JSESSIONID=abc; Path=/; HttpOnly" splits into three parts, and the first
			// one, once trimmed, gives "abc". If no part starts with JSESSIONID=, the method
			// returns null.
			String[] cookis = cooki.split(";");
			for (String v : cookis) {
				v = v.trim();
				if (v.startsWith("JSESSIONID=")) {
					String sessionId = v.substring("JSESSIONID=".length());
					return sessionId;
				}
			}

			return null;
		} finally {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	private static void checkSuccess(String response) throws IOException {
		try {
			JSONObject json = new JSONObject(response);
			// optBoolean returns false when the key is missing, so a reply without "success"
			// counts as a failure.
			if (json.optBoolean("success"))
				return;
			// optString returns an empty string when "errors" is missing, so the exception message
			// can be empty.
			throw new IOException(json.optString("errors"));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Collects every byte before decoding, so a multi-byte UTF-8 character split across two reads
	 * still decodes whole; an empty stream gives "".
	 */
	private static String readFullString(InputStream data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		int rn;
		rn = data.read(buffer);
		// read returns -1 only at end of stream, so any non-negative count, zero included, is
		// written and the loop continues.
		while (rn >= 0) {
			bos.write(buffer, 0, rn);
			rn = data.read(buffer);
		}

		return new String(bos.toByteArray(), "UTF-8");
	}
	
}
