/*
 * Stores the signed-in account, company membership, login site, website and device id in a private
 * SharedPreferences file. It also keeps the current UserInfo and login site in memory, guarded by
 * a read/write lock. Mutators commit their edits to the file first, then rebuild or replace the
 * in-memory UserInfo through initUserInfo, so later getters see the committed values. Getters read
 * the in-memory copy under the read lock and fall back to the file when that copy is null.
 * joinCompany and leaveCompany also clear company-scoped data through application services and
 * push a new function list to the function service.
 */
package com.eltetec.services.connectservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunction;
import com.eltetec.client.UserInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImLocation;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.utils.Logger;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserPreference {
    private static final String SITE_KEY = "site";
    private static final String USER_ID_KEY = "userId";
    public static final String LOGIN_ID_KEY = "loginId";
    private static final String COMPANY_NAME_KEY = "companyName";
    private static final String COMPANY_SHORT_NAME_KEY = "companyShortName";
    private static final String COMPANY_ACCOUNT_ID_KEY = "companyAccountId";
    private static final String COMPANY_USER_ID_KEY = "companyUserId";
    private static final String ENABLE_COMPANY_ACCOUNT_KEY = "enableCompanyAccount";
    private static final String COMPANY_USER_NAME_KEY = "companyUserName";
    private static final String COMPANY_ACCOUNT_DOMAIN_KEY = "companyAccountDomain";
    private static final String USER_NAME_KEY = "userName";
    private static final String MOBILE_KEY = "mobile";
    private static final String PASSWORD_KEY = "password";
    private static final String WEB_SITE = "webSite";
    public static final String USER_PREF = "user_pref";
    private static final String DEVICE_ID_KEY = "deviceId";
    /**
     * Backing store for every key above; the fields below only hold in-memory copies of parts of
     * it.
     */
    private SharedPreferences pref;
    private ReentrantReadWriteLock reentrantReadWriteLock;
    private Lock readLock;
    private Lock writeLock;
    /**
     * Null whenever the file has no user id; it is only reassigned inside write(), so readers
     * never see a half-built object.
     */
    private UserInfo userInfo;
    /**
     * Filled only by setLoginSite; the constructor does not load it, so getLoginSite reads the
     * file until the first setLoginSite call.
     */
    private String loginSite;
    private Context context;

    /**
     * Builds the in-memory UserInfo from whatever the file already holds, so a restarted process
     * sees the previous session's user.
     */
    UserPreference(Context context) {
        pref = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        this.context = context;
        reentrantReadWriteLock = new ReentrantReadWriteLock();
        readLock = reentrantReadWriteLock.readLock();
        writeLock = reentrantReadWriteLock.writeLock();
        initUserInfo();
    }

    /**
     * The in-memory value wins; the file is consulted only when the field is still null.
     */
    public String getLoginSite() {
        String site = read(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loginSite;
            }
        });
        if (site == null) {
            site = pref.getString(SITE_KEY, null);
        }
        return site;
    }

    /**
     * Unlike the other getters, this returns an empty string rather than null when neither the
     * in-memory copy nor the file has a user id.
     */
    public String getUserId() {
        String userId = read(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return userInfo == null ? null : userInfo.getUserId();
            }
        });
        if (userId == null) {
            userId = pref.getString(USER_ID_KEY, "");
        }
        return userId;
    }

    public String getLoginId() {
        return pref.getString(LOGIN_ID_KEY, null);
    }

    public String getLoginPwd() {
        return pref.getString(PASSWORD_KEY, null);
    }


    /**
     * The company user name takes precedence. Once the company keys are removed by leaveCompany or
     * by a non-company setUserInfo, this falls back to the personal user name.
     */
    public String getLoginName() {
        String name = pref.getString(COMPANY_USER_NAME_KEY, null);
        if (name == null) {
            name = pref.getString(USER_NAME_KEY, null);
        }
        return name;
    }

    public UserInfo getUserInfo() {
        return read(new Callable<UserInfo>() {
            @Override
            public UserInfo call() throws Exception {
                return userInfo;
            }
        });

    }

    /**
     * Swaps in the given object as is, without re-reading the file; passing null clears the
     * in-memory user.
     */
    private void initUserInfo(final UserInfo userInfo) {
        write(new Callable() {

            @Override
            public Object call() throws Exception {
                UserPreference.this.userInfo = userInfo;
                return null;
            }
        });
    }

    /**
     * Rebuilds from the file. Company fields are read only when the enable flag is true, and a
     * missing password becomes an empty string while a missing login id stays null.
     */
    private void initUserInfo() {
        write(new Callable() {

            @Override
            public Object call() throws Exception {
                String userId = pref.getString(USER_ID_KEY, null);
                if (userId == null) {
                    userInfo = null;
                } else {
                    userInfo = new UserInfo();
                    userInfo.setLoginId(pref.getString(LOGIN_ID_KEY, null));
                    userInfo.setPassword(pref.getString(PASSWORD_KEY, ""));
                    userInfo.setUserId(userId);
                    userInfo.setUserName(pref.getString(USER_NAME_KEY, null));
                    userInfo.setMobile(pref.getString(MOBILE_KEY, null));
                    userInfo.setEnableCompanyAccount(pref.getBoolean(ENABLE_COMPANY_ACCOUNT_KEY, false));
                    if (userInfo.isEnableCompanyAccount()) {
                        userInfo.setCompanyAccountId(pref.getString(COMPANY_ACCOUNT_ID_KEY, null));
                        userInfo.setCompanyName(pref.getString(COMPANY_NAME_KEY, null));
                        userInfo.setCompanyShortName(pref.getString(COMPANY_SHORT_NAME_KEY, null));
                        userInfo.setCompanyUserId(pref.getString(COMPANY_USER_ID_KEY, null));
                        userInfo.setCompanyUserName(pref.getString(COMPANY_USER_NAME_KEY, null));
                        userInfo.setCompanyAccountDomain(pref.getString(COMPANY_ACCOUNT_DOMAIN_KEY, null));
                    }
                }
                return null;
            }

        });
    }

    /**
     * Any exception from the callable is printed and swallowed, so callers cannot tell a failed
     * update; the lock is always released in finally.
     */
    private void write(Callable callable) {
        writeLock.lock();
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * An exception is turned into null, which the getters treat like a missing value and answer
     * from the file instead.
     */
    private <T> T read(Callable<T> callable) {
        readLock.lock();
        try {
            return callable.call();
        } catch (Exception e) {
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Commits every field before touching the in-memory copy, so the file is never behind it. On
     * Android, putString with null removes the key, so joining a company here clears the stored
     * website.
     */
    public void setUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor e = pref.edit();
        e.putString(LOGIN_ID_KEY, userInfo.getLoginId());
        e.putString(PASSWORD_KEY, userInfo.getPassword());
        e.putString(USER_ID_KEY, userInfo.getUserId());
        e.putString(USER_NAME_KEY, userInfo.getUserName());
        e.putString(MOBILE_KEY, userInfo.getMobile());
        e.putBoolean(ENABLE_COMPANY_ACCOUNT_KEY, userInfo.isEnableCompanyAccount());
        if (userInfo.isEnableCompanyAccount()) {
            e.putString(COMPANY_ACCOUNT_DOMAIN_KEY, userInfo.getCompanyAccountDomain());
            e.putString(COMPANY_ACCOUNT_ID_KEY, userInfo.getCompanyAccountId());
            e.putString(COMPANY_NAME_KEY, userInfo.getCompanyName());
            e.putString(COMPANY_SHORT_NAME_KEY, userInfo.getCompanyShortName());
            e.putString(COMPANY_USER_ID_KEY, userInfo.getCompanyUserId());
            e.putString(COMPANY_USER_NAME_KEY, userInfo.getCompanyUserName());
            e.putString(WEB_SITE, null);
        } else {
            e.remove(COMPANY_ACCOUNT_DOMAIN_KEY);
            e.remove(COMPANY_ACCOUNT_ID_KEY);
            e.remove(COMPANY_NAME_KEY);
            e.remove(COMPANY_SHORT_NAME_KEY);
            e.remove(COMPANY_USER_ID_KEY);
            e.remove(COMPANY_USER_NAME_KEY);
        }
        e.commit();
        // Caches the caller's own object instead of one rebuilt from the file.
        initUserInfo(userInfo);
    }

    /**
     * If a company is already active, it is left first with an empty function list, which removes
     * that company's chats, groups and colleagues. The short name is not written here, so it stays
     * absent until the two-argument updateCompanyName sets it.
     */
    public void joinCompany(String companyAccountId, String companyAccountDomain,
                            String companyUserId, String companyUserName, String companyName, UserFunction[] functions) {
        boolean enableCompanyUser = pref.getBoolean(ENABLE_COMPANY_ACCOUNT_KEY, false);
        if (enableCompanyUser) {
            leaveCompany(new UserFunction[]{});
        }
        SharedPreferences.Editor e = pref.edit();
        e.putString(COMPANY_ACCOUNT_DOMAIN_KEY, companyAccountDomain);
        e.putString(COMPANY_ACCOUNT_ID_KEY, companyAccountId);
        e.putString(COMPANY_NAME_KEY, companyName);
        e.putString(COMPANY_USER_ID_KEY, companyUserId);
        e.putString(COMPANY_USER_NAME_KEY, companyUserName);
        e.putBoolean(ENABLE_COMPANY_ACCOUNT_KEY, true);
        e.commit();
        initUserInfo();
        // Requires the application context to be an EltetecApplication; the cast throws otherwise.
        // Functions are pushed only after the file and in-memory copy are updated.
        EltetecApplication app = (EltetecApplication) context.getApplicationContext();
        app.getFunctionService().updateUserFunctions(functions);
    }

    /**
     * A null nick name leaves both the file and the in-memory user unchanged.
     */
    public void updateNickName(String nickName) {
        if (nickName != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putString(USER_NAME_KEY, nickName);
            e.commit();
            initUserInfo();
        }
    }

    /**
     * The finally block rebuilds the in-memory user and pushes the function list even if removal,
     * tracing shutdown or the commit throws.
     */
    public void leaveCompany(UserFunction[] functions) {
        EltetecApplication app = (EltetecApplication) context.getApplicationContext();
        try {
            removeCompanyInfos();
            SharedPreferences.Editor e = pref.edit();
            e.remove(COMPANY_ACCOUNT_DOMAIN_KEY);
            e.remove(COMPANY_ACCOUNT_ID_KEY);
            e.remove(COMPANY_NAME_KEY);
            e.remove(COMPANY_SHORT_NAME_KEY);
            e.remove(COMPANY_USER_ID_KEY);
            e.remove(COMPANY_USER_NAME_KEY);
            e.remove(ENABLE_COMPANY_ACCOUNT_KEY);
            e.commit();
            TraceSpUtil spUtil = app.getTraceSpUtil();
            // Location records are deleted only when tracing was open; with tracing off, existing
            // records are left alone.
            if (spUtil != null && spUtil.traceOpen()) {
                spUtil.stopTraceService("leaveCompany");
                try {
                    app.getEntityManager().delete(ImLocation.class, null, null);
                } catch (PersistException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            initUserInfo();
            app.getFunctionService().updateUserFunctions(functions);
        }
    }

    /**
     * Failures are only logged, so leaveCompany still goes on to remove the company keys.
     */
    private void removeCompanyInfos() {
        try {
            EltetecApplication app = (EltetecApplication) context.getApplicationContext();
            app.getRecentChatService().removeCompanyChats();
            app.getGroupService().removeCompanyGroups();
            app.getContactService().removeColleagues();
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Despite its name, this overload changes the company user name, and only while a company
     * account is enabled.
     */
    public void updateCompanyName(String companyUserName) {
        boolean enableCompanyUser = pref.getBoolean(ENABLE_COMPANY_ACCOUNT_KEY, false);
        if (enableCompanyUser) {
            SharedPreferences.Editor e = pref.edit();
            e.putString(COMPANY_USER_NAME_KEY, companyUserName);
            e.commit();
            initUserInfo();
        }

    }

    /**
     * Both names must be non-null and a company must be enabled; otherwise nothing is written.
     */
    public void updateCompanyName(String companyShortName, String companyName) {
        if (companyShortName != null && companyName != null) {
            boolean enableCompanyUser = pref.getBoolean(ENABLE_COMPANY_ACCOUNT_KEY, false);
            if (enableCompanyUser) {
                SharedPreferences.Editor e = pref.edit();
                e.putString(COMPANY_NAME_KEY, companyName);
                e.putString(COMPANY_SHORT_NAME_KEY, companyShortName);
                e.commit();
                initUserInfo();
            }
        }
    }

    /**
     * A null phone removes the mobile key, since putString with null acts as remove.
     */
    public void updateMobile(String phone) {
        SharedPreferences.Editor e = pref.edit();
        e.putString(MOBILE_KEY, phone);
        e.commit();
        initUserInfo();

    }

    /**
     * File first, then the in-memory field, matching the order the other setters use.
     */
    public void setLoginSite(final String site) {
        SharedPreferences.Editor e = pref.edit();
        e.putString(SITE_KEY, site);
        e.commit();
        write(new Callable() {
            @Override
            public Object call() throws Exception {
                loginSite = site;
                return null;
            }
        });
    }

    /**
     * Creates the id lazily and keeps it across logins, because loginOut never removes it. An
     * unparsable stored value such as "abc" makes fromString throw, so a fresh random UUID
     * replaces it.
     */
    UUID getDeviceId() {
        String deviceIdStr = pref.getString(DEVICE_ID_KEY, null);
        UUID deviceId = null;
        if (deviceIdStr != null) {
            try {
                deviceId = UUID.fromString(deviceIdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID();
            SharedPreferences.Editor e = pref.edit();
            e.putString(DEVICE_ID_KEY, deviceId.toString());
            e.commit();
        }
        return deviceId;
    }

    /**
     * Only the file changes; getUserInfo keeps returning the old password until something calls
     * initUserInfo.
     */
    public void setPassword(String password) {
        SharedPreferences.Editor e = pref.edit();
        e.putString(PASSWORD_KEY, password);
        e.commit();
    }

    /**
     * Removes only the site, user id and mobile keys; login id, password, names and company keys
     * remain. With the user id gone, getUserId afterwards returns an empty string.
     */
    public void loginOut() {
        SharedPreferences.Editor e = pref.edit();
        e.remove(SITE_KEY);
        e.remove(USER_ID_KEY);
        e.remove(MOBILE_KEY);
        e.commit();
        initUserInfo(null);
    }

    /**
     * Kept only in the file; no in-memory copy exists for it.
     */
    public void setWebsite(String webSite) {
        SharedPreferences.Editor e = pref.edit();
        e.putString(WEB_SITE, webSite);
        e.commit();
    }

    public String getWebsite() {
        return pref.getString(WEB_SITE, null);
    }
}
