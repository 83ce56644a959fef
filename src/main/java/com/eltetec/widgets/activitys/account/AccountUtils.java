/*
 * Static helpers for a mobile account service: each method sends one URL-encoded POST form over
 * HTTPS to an endpoint built from ACCOUNT_HOST and reads the whole reply with readFullString. Most
 * of them parse the reply as JSON, throw its "errors" text when "success" is false, and otherwise
 * return "messages", the raw body or nothing. sendRandomCode returns the JSESSIONID taken from the
 * Set-Cookie header by getCookie. Later calls send that value back in a Cookie header through
 * their sessionId or codeId argument, and several reject a null or empty one with an IOException
 * before any network work. No state is shared between calls: each opens its own connection and
 * closes its streams and the connection in a finally block.
 */
package com.eltetec.widgets.activitys.account;

import android.text.TextUtils;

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
     * Every endpoint constant appends a path and a cmd query to this host, so changing it moves
     * all of them together.
     */
    public static final String ACCOUNT_HOST = "https://accounts.example/";
    public static final String SEND_RAND_CODE_URL = ACCOUNT_HOST + "rand.ext?cmd=sendMobileCode";
    public static final String VERIFY_URL = ACCOUNT_HOST + "verify.ext?cmd=doVerifyMobile";
    public static final String REGISTER_URL = ACCOUNT_HOST + "register.ext?cmd=register";
    public static final String CHECK_LOGIN_ID_URL = ACCOUNT_HOST + "login.ext?cmd=newCheckLoginId";
    public static final String MOBILE_TRY_LOGIN = ACCOUNT_HOST + "login.ext?cmd=tryLogin";
    public static final String CONFIG_MOBILE_PWD = ACCOUNT_HOST + "verify.ext?cmd=configMobileForMobile";
    public static final String CHECK_MOBILE_URL = ACCOUNT_HOST + "register.ext?cmd=checkMobile1";
    public static final String OPEN_ACCOUNT_URL = ACCOUNT_HOST + "account.ext?cmd=openAccount";
    public static final String REGISTER_ACCOUNT_URL = ACCOUNT_HOST + "register.ext?cmd=registerAccount";
    public static final String RESET_PWD_URL = ACCOUNT_HOST + "reset.ext?cmd=setPasswordByMobile";


    /**
     * Sends the login id as field "id" and returns the reply's "messages" string. A reply with
     * success false becomes a plain Exception carrying the "errors" text, and a missing key
     * surfaces as a JSONException.
     */
    public static String checkLoginId(String id) throws Exception {
        URL serverUrl = new URL(CHECK_LOGIN_ID_URL);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            // URLEncoder turns spaces into '+' and escapes '&' and '=', so "a b" is sent as
            // "id=a+b" and the value cannot split into extra fields.
            String str = "id=" +
                    URLEncoder.encode(id, "UTF-8");
            byte[] buffer = str.getBytes("UTF-8");

            // Both waits are 30000 ms; a slow connect or read ends in a SocketTimeoutException
            // instead of blocking the caller.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            // The fixed length must equal the exact byte count written below. URLEncoder output is
            // ASCII, so bytes equal characters: "id=a+b" is 6 bytes.
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput( true );
            // Headers and streaming mode must be set before connect; after it they can no longer
            // be changed.
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String message = readFullString(in);
            JSONObject json = new JSONObject(message);
            // getBoolean throws JSONException when "success" is absent, so a malformed reply never
            // counts as success.
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }
            return json.getString("messages");
        } finally {
            // The streams close in reverse order of opening; each null check covers a failure
            // before that stream was obtained.
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Same exchange as checkLoginId with a password added to the form; it returns "messages" or
     * throws the server's "errors".
     */
    public static String mobileTryLogin(String loginId, String loginPwd) throws Exception{
        URL serverUrl = new URL(MOBILE_TRY_LOGIN);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            // For loginId "u1" and password "p&1" the body is "id=u1&password=p%261"; encoding
            // keeps the '&' inside the password from starting a new field.
            String str = "id=" +
                    URLEncoder.encode(loginId, "UTF-8") +
                    "&password=" +
                    URLEncoder.encode(loginPwd, "UTF-8");
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput( true );
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String message = readFullString(in);
            JSONObject json = new JSONObject(message);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }
            return json.getString("messages");
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Checks both values locally and throws IOException before any network call. It then delegates
     * with null passwords, so configMobilePwd sends no password fields.
     */
    public static String configMobile(String id, final String mobileCode, String sessionId) throws Exception{
        if(TextUtils.isEmpty(id)){
            throw new IOException("No id");
        }
        if(TextUtils.isEmpty(mobileCode)){
            throw new IOException("No mobileCode");
        }

        return configMobilePwd(id, mobileCode, sessionId, null, null);
    }

    /**
     * Both passwords must be non-empty. mobileCode and sessionId are passed as null, so the form
     * has no code field and the request has no Cookie header.
     */
    public static String configResetPwd(String id, String password, String rePassword)throws Exception{
        if(TextUtils.isEmpty(id)){
            throw new IOException("No id");
        }
        if (TextUtils.isEmpty(password)|| TextUtils.isEmpty(rePassword)){
            throw new IOException("No password");
        }
        return configMobilePwd(id, null, null, password, rePassword);
    }

    /**
     * Builds a form in which only "id" is required and returns the whole response text, not its
     * "messages" field, once success is true. For id "u1" and code "123456" with no passwords, the
     * body is "id=u1&mobileCode=123456".
     */
    public static String configMobilePwd(String id, String mobileCode, String sessionId, String password, String rePassword) throws Exception{
        URL serverUrl = new URL(CONFIG_MOBILE_PWD);

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        String message;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();

            StringBuilder pam = new StringBuilder();
            pam.append( "id=" +
                    URLEncoder.encode(id, "UTF-8"));
            // A null mobileCode leaves the field out entirely instead of sending it empty.
            if(mobileCode != null){
                pam.append("&mobileCode=" + URLEncoder.encode(mobileCode, "UTF-8"));
            }
            // The passwords are added only as a pair; if either is null, neither is sent.
            if(password != null && rePassword != null){
                pam.append("&password=" + URLEncoder.encode(password, "UTF-8"));
                pam.append("&rePassword=" + URLEncoder.encode(rePassword, "UTF-8"));
            }

            String str = pam.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");

            // The Cookie header is sent only when a session exists; its value has the same form
            // that getCookie strips the prefix from.
            if (sessionId != null)
                conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            message = readFullString(in);
            JSONObject json = new JSONObject(message);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
        return message;
    }

    /**
     * Posts the phone as field "mobile" and returns the raw reply body unparsed, so the caller
     * must read any success flag itself. Only IOException is declared here because no JSON is
     * parsed.
     */
    public static String checkMobile(String phone) throws IOException {
        URL serverUrl = new URL(CHECK_MOBILE_URL);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();

            sb.append("mobile=" +
                    URLEncoder.encode(phone, "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();
            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String message = readFullString(in);
            return message;
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }


    /**
     * Needs a non-empty session id and posts the same four-field form, headers and endpoint
     * (OPEN_ACCOUNT_URL) that openAccount uses. It returns nothing on success and throws the
     * "errors" text otherwise.
     */
    public static void registerAccount(String sessionId, String userId, String companyName, String userName, String accountType) throws Exception {
        if (sessionId == null || sessionId.length() == 0) {
            throw new IOException("No session id");
        }

        URL serverUrl = new URL(OPEN_ACCOUNT_URL);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();
            // All four values pass through URLEncoder.encode, which throws NullPointerException on
            // null, so each argument must be non-null.
            sb.append("accountType=");
            sb.append(URLEncoder.encode(accountType, "UTF-8"));
            sb.append("&userId=");
            sb.append(URLEncoder.encode(userId, "UTF-8"));
            sb.append("&companyName=");
            sb.append(URLEncoder.encode(companyName, "UTF-8"));
            sb.append("&name=");
            sb.append(URLEncoder.encode(userName, "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            // The session travels only in this Cookie header; the form itself carries no session
            // field.
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setRequestProperty("x-client", "Android");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String message = readFullString(in);
            JSONObject json = new JSONObject(message);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Rejects a null or empty session id, posts accountType, userId, companyName and name with the
     * session cookie, and turns a false success flag into an Exception with the server's errors.
     */
    public static void openAccount(String sessionId, String userId, String companyName, String userName, String accountType) throws Exception {
        if (sessionId == null || sessionId.length() == 0) {
            throw new IOException("No session id");
        }

        URL serverUrl = new URL(OPEN_ACCOUNT_URL);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();
            StringBuffer sb = new StringBuffer();
            sb.append("accountType=");
            sb.append(URLEncoder.encode(accountType, "UTF-8"));
            sb.append("&userId=");
            sb.append(URLEncoder.encode(userId, "UTF-8"));
            sb.append("&companyName=");
            sb.append(URLEncoder.encode(companyName, "UTF-8"));
            sb.append("&name=");
            sb.append(URLEncoder.encode(userName, "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection",  "close");
            conn.setRequestProperty("Content-type",  "application/x-www-form-urlencoded");
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setRequestProperty("x-client", "Android");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            String message = readFullString(in);
            JSONObject json = new JSONObject(message);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Sends the id as field "mobile" together with both passwords and the code, under the session
     * cookie. The reply is read but not parsed, so a reply with success false still returns
     * normally. Only IOExceptions, including those HttpURLConnection raises for error status
     * codes, reach the caller.
     */
    public static void resetPassword(final String id, final String pwd1, final String pwd2, final String code, String sessionId)
            throws IOException {
        if (sessionId == null || sessionId.length() == 0) {
            throw new IOException("No session id");
        }
        URL serverUrl = new URL(RESET_PWD_URL);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();

            StringBuffer sb = new StringBuffer();
            sb.append("mobile=");
            sb.append(URLEncoder.encode(id, "UTF-8"));
            sb.append("&password=");
            sb.append(URLEncoder.encode(pwd1, "UTF-8"));
            sb.append("&rePassword=");
            sb.append(URLEncoder.encode(pwd2, "UTF-8"));
            sb.append("&mobileCode=");
            sb.append(URLEncoder.encode(code, "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setRequestProperty("x-client", "Android");

            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            // Reading the body to the end completes the exchange before the finally block closes
            // the connection.
            readFullString(in);
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }


    /**
     * A null register or an empty codeId is rejected before any request. codeId serves as the
     * JSESSIONID cookie value, and on success the reply's "messages" string is returned.
     */
    public static String register(final Register register) throws Exception {
        if (register == null || register.codeId == null || register.codeId.length() == 0) {
            throw new IOException("No session id");
        }
        URL serverUrl = new URL(REGISTER_ACCOUNT_URL);

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            conn = (HttpURLConnection) serverUrl.openConnection();

            StringBuffer sb = new StringBuffer();

            sb.append("mobile=");
            sb.append(URLEncoder.encode(register.phone, "UTF-8"));
            sb.append("&password=");
            sb.append(URLEncoder.encode(register.pwd1, "UTF-8"));
            sb.append("&rePassword=");
            // rePassword is filled from pwd1 as well, so the two password fields in the form
            // always match.
            sb.append(URLEncoder.encode(register.pwd1, "UTF-8"));
            sb.append("&mobileCode=");
            sb.append(URLEncoder.encode(register.code, "UTF-8"));
            sb.append("&nickName=");
            sb.append(URLEncoder.encode(register.nickName, "UTF-8"));
            sb.append("&companyName=");
            sb.append(URLEncoder.encode(register.company, "UTF-8"));
            // sid is always the literal "android"; encoding leaves it unchanged.
            sb.append("&sid=");
            sb.append(URLEncoder.encode("android", "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // The session cookie comes from the register object here, not from a separate
            // argument.
            conn.setRequestProperty("Cookie", "JSESSIONID=" + register.codeId + ";");
            conn.setRequestProperty("x-client", "Android");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();
            String tx = readFullString(in);
            JSONObject json = new JSONObject(tx);
            boolean success = json.getBoolean("success");
            if (!success) {
                throw new Exception(json.getString("errors"));
            }

            return  json.getString("messages");

        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * The endpoint comes from the caller; a reply whose success is false is thrown as an
     * IOException with its errors. This call sends no x-requested-with header.
     */
    public static void verify(final String urlAddr, final String userId, final String pwd, final String rePwd, final String mobileCode, String sessionId)
            throws IOException {

        if (sessionId == null || sessionId.length() == 0) {
            throw new IOException("No session id");
        }
        // A malformed address raises MalformedURLException, which is an IOException, so it matches
        // the declared throws clause.
        URL serverUrl = new URL(urlAddr);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();

            StringBuffer sb = new StringBuffer();
            sb.append("userId=");
            sb.append(URLEncoder.encode(userId, "UTF-8"));
            sb.append("&pwd=");
            sb.append(URLEncoder.encode(pwd, "UTF-8"));
            sb.append("&rePwd=");
            sb.append(URLEncoder.encode(rePwd, "UTF-8"));
            sb.append("&mobileCode=");
            sb.append(URLEncoder.encode(mobileCode, "UTF-8"));

            String str = sb.toString();
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection","close");
            conn.setRequestProperty("Content-type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + ";");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();

            // A JSONException is rewrapped so that only IOException leaves the method. optBoolean
            // yields false when "success" is missing, so such a reply counts as failure, and
            // optString yields "" when "errors" is missing.
            try {
                JSONObject json = new JSONObject(readFullString(in));
                if (!json.optBoolean("success")) {
                    throw new IOException(json.optString("errors"));
                }
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 发送验证码
     * @return 返回JSESSIONID
     */
    public static String sendRandomCode(final String urlAddr, String phone) throws IOException {

        URL serverUrl = new URL(urlAddr);
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) serverUrl.openConnection();

            // The body is only the encoded phone, e.g. "mobile=13800000000" for a plain digit
            // string.
            String str = "mobile=" + URLEncoder.encode(phone, "UTF-8");
            byte[] buffer = str.getBytes("UTF-8");

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("x-requested-with",  "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);
            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();
            in = conn.getInputStream();
            readFullString(in);
            // The cookie is read after the body has been drained; the response headers are already
            // available from the same connection.
            return getCookie(conn);
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /*
        查找cookie
     */
    private static String getCookie(HttpURLConnection conn) throws IOException {
        // getHeaderField returns a single value for the name; when the server sends several
        // Set-Cookie headers, only the last one is searched.
        String Cookies = conn.getHeaderField("Set-Cookie");
        if (Cookies == null) {
            return null;
        }
        // For "JSESSIONID=abc123; Path=/; HttpOnly" the pieces are "JSESSIONID=abc123", " Path=/"
        // and " HttpOnly"; trimming removes the leading spaces so the prefix test works on each
        // piece.
        String [] strs = Cookies.split(";");
        for (String str:strs){
            str = str.trim();
            if (str.startsWith("JSESSIONID=")) {
                // 11 is the length of "JSESSIONID=", so the result is "abc123" in the example
                // above.
                return str.substring(11);
            }
        }
        return null;
    }

    /**
     * Reads the stream to its end and decodes all bytes as UTF-8. The stream is left open; each
     * caller closes it in its own finally block.
     */
    public static String readFullString(InputStream data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[10240];
        // read returns -1 only at end of stream; a zero count writes nothing and the loop simply
        // reads again.
        int count = data.read(buffer);
        while (count >= 0) {
            bos.write(buffer, 0, count);
            count = data.read(buffer);
        }

        // Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character that
        // straddles two 10240-byte reads intact.
        return new String(bos.toByteArray(), "UTF-8");
    }
}
