/*
 * Holds the signed-in user's company membership (account id, domain, company user id and name,
 * company name, enabled flag) both in fields and in a per-user SharedPreferences file named
 * "savepass_" plus the user id. joinCompany, leaveCompany and updateSession write the preferences
 * and the fields together while holding the lock on this object, and when a membership ends or
 * changes they delete that company's recent chats, groups and colleagues by its old domain.
 * Getters first call tryGet, which reloads the fields from preferences whenever valueFetched is
 * false. Each writer clears valueFetched on entry and sets it on exit, so a getter running
 * meanwhile blocks on the lock and then reloads the committed values.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bradatro.oa.im.imlocationmanage.TraceActivity;
import com.bradatro.oa.im.imlocationmanage.TraceService;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.util.LogUtil;
import com.syrenia.im.extension.packet.UserFunction;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;

/**
 * 类描述：用户登录后的企业信息
 */
public class CompanyAccountMgr
{
    /**
     * Preference keys in the per-user file; the enabled flag decides whether tryGet reads the
     * other five at all.
     */
    private static final String SESSION_CMP_ENABLED = "S_CMP_ENABLED";
    private static final String SESSION_CMP_ACCOUNT_ID = "S_CMP_ACCOUNT";
    private static final String SESSION_CMP_ACCOUNT_DOMAIN = "S_CMP_DOMAIN";
    private static final String SESSION_CMP_USER_ID = "S_UID";
    private static final String SESSION_CMP_USER_NAME = "S_USER_NAME";
    private static final String SESSION_CMP_NAME = "S_CMP_NAME";
    
    private Context context;
    
    private String companyAccountDomain;
    
    private String companyAccountId;
    
    private String companyUserId;
    
    private String companyUserName;
    
    private String companyName;
    
    private boolean enableCompanyAccount = false;
    
    /**
     * volatile so the unlocked check in tryGet sees writes made by other threads; false means the
     * cached fields must be reloaded from preferences.
     */
    private volatile boolean valueFetched = false;
    
    public CompanyAccountMgr(Context context)
    {
        this.context = context;
    }
    
    public void leaveCompany(String userId, UserFunction[] userFunctions)
    {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences("savepass_"
                + userId, Context.MODE_PRIVATE);
        boolean isEnableCompanyAccount = sharedPreferences.getBoolean(SESSION_CMP_ENABLED, false);
        // Read before taking the lock; when no domain was stored this is the empty default, and it
        // is what the removal calls below receive.
        String oldCompanyAccountDomain = sharedPreferences.getString(SESSION_CMP_ACCOUNT_DOMAIN, "");
        synchronized (this)
        {
            // 更新功能菜单
            FunctionService.newFunction(context).updateUserFunctions(userFunctions);
            
            valueFetched = false;
            // 清除多余数据
            RecentChatService recentChatService = RecentChatService.newRecentChatService(context);
            // Removal is keyed by the domain read from preferences rather than the cached field,
            // so it works even on an instance that never loaded its cache.
            recentChatService.removeCompanyChats(oldCompanyAccountDomain);
            
            // 清除企业的群组
            GroupService groupService = GroupService.newGroupService(context);
            groupService.removeCompanyGroups(oldCompanyAccountDomain);
            
            // 清除企业的通讯录
            RosterService rosterService = RosterService.newInstance(context);
            rosterService.removeColleagues(oldCompanyAccountDomain);
            
            SharedPreferences.Editor editor = sharedPreferences.edit();
            
            // The flag is written false and the other keys removed, so a later tryGet takes its
            // not-enabled branch and nulls the fields.
            editor.putBoolean(SESSION_CMP_ENABLED, false);
            editor.remove(SESSION_CMP_ACCOUNT_ID);
            editor.remove(SESSION_CMP_ACCOUNT_DOMAIN);
            editor.remove(SESSION_CMP_USER_ID);
            editor.remove(SESSION_CMP_USER_NAME);
            editor.remove(SESSION_CMP_NAME);
            companyAccountDomain = null;
            companyAccountId = null;
            companyName = null;
            companyUserId = null;
            companyUserName = null;
            enableCompanyAccount = false;
            
            // commit writes synchronously, so the preferences already match the cleared fields
            // before the location cleanup and before valueFetched is set again.
            editor.commit();
            
            // 解除与关系人的位置共享
            TraceActivity.clearSessionId(context);
            context.stopService(new Intent(context, TraceService.class));
            // A null selection deletes every row behind this content URI, not only rows tied to
            // the company.
            context.getContentResolver()
                .delete(ImLocation.CONTENT_URI, null, null);
            // 删除位置共享标志
            SharedPreferences mSPFreference =
                context.getSharedPreferences("get_location",
                    Context.MODE_APPEND);
            mSPFreference.edit()
                .remove("boolean_get_location")
                .commit();
            
            valueFetched = true;
        }
    }
    
    public void joinCompany(String userId, String newCompanyAccountId, String newCompanyAccountDomain,
        String newCompanyUserId, String newCompanyUserName, String newCompanyName, UserFunction[] userFunctions)
    {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences("savepass_"
                + userId, Context.MODE_PRIVATE);
        boolean isEnableCompanyAccount = sharedPreferences.getBoolean(SESSION_CMP_ENABLED, false);
        // The stored flag and domain decide the purge below; rejoining while already enabled
        // purges the old domain's data even when the new company is the same one.
        String oldCompanyAccountId = sharedPreferences.getString(SESSION_CMP_ACCOUNT_ID, "");
        String oldCompanyAccountDomain = sharedPreferences.getString(SESSION_CMP_ACCOUNT_DOMAIN, "");
        
        synchronized (this)
        {
            valueFetched = false;
            // 如果之前已加入企业，则清除原企业的相关信息
            if (isEnableCompanyAccount)
            {
                // 清除多余数据
                RecentChatService recentChatService = RecentChatService.newRecentChatService(context);
                recentChatService.removeCompanyChats(oldCompanyAccountDomain);
                
                // 清除企业的群组
                GroupService groupService = GroupService.newGroupService(context);
                groupService.removeCompanyGroups(oldCompanyAccountDomain);
                
                // 清除企业的通讯录
                RosterService rosterService = RosterService.newInstance(context);
                rosterService.removeColleagues(oldCompanyAccountDomain);
            }
            
            // 更新功能菜单
            FunctionService.newFunction(context).updateUserFunctions(userFunctions);
            
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Every key is overwritten with the new values, so none of the old keys needs removing
            // first.
            editor.putBoolean(SESSION_CMP_ENABLED, true);
            editor.putString(SESSION_CMP_ACCOUNT_ID, newCompanyAccountId);
            editor.putString(SESSION_CMP_ACCOUNT_DOMAIN, newCompanyAccountDomain);
            editor.putString(SESSION_CMP_USER_ID, newCompanyUserId);
            editor.putString(SESSION_CMP_USER_NAME, newCompanyUserName);
            editor.putString(SESSION_CMP_NAME, newCompanyName);
            
            this.companyAccountDomain = newCompanyAccountDomain;
            this.companyAccountId = newCompanyAccountId;
            this.companyUserId = newCompanyUserId;
            this.companyUserName = newCompanyUserName;
            this.companyName = newCompanyName;
            this.enableCompanyAccount = true;
            editor.commit();
            valueFetched = true;
        }
    }
    
    /**
     * Static so it runs without an instance; it writes only preferences, so an instance whose
     * valueFetched is already true keeps returning its cached values until a writer resets the
     * flag. Nothing is written when the stored flag is false, and any exception is logged rather
     * than thrown.
     */
    public static void updateCompanyName(Context context, String userId, String companyName)
    {
        try
        {
            SharedPreferences sharedPreferences =
                context.getSharedPreferences("savepass_"
                    + userId, Context.MODE_PRIVATE);
            boolean isEnableCompanyAccount = sharedPreferences.getBoolean(SESSION_CMP_ENABLED, false);
            if (isEnableCompanyAccount)
            {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putString(SESSION_CMP_USER_NAME, companyName);
                ed.commit();
            }
        }
        catch (Exception e)
        {
            LogUtil.print(e);
        }
    }
    
    public void updateSession(String userId, UserSessionPacketExtension userSessionExt)
    {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences("savepass_"
                + userId, Context.MODE_PRIVATE);
        boolean isEnableCompanyAccount = sharedPreferences.getBoolean(SESSION_CMP_ENABLED, false);
        String oldCompanyAccountId = sharedPreferences.getString(SESSION_CMP_ACCOUNT_ID, "");
        String oldCompanyAccountDomain = sharedPreferences.getString(SESSION_CMP_ACCOUNT_DOMAIN, "");
        
        // 更新功能菜单
        FunctionService.newFunction(context).updateUserFunctions(userSessionExt.getUserFunctions()
            .getFunctions());
        
        // The function menu above is always refreshed; the rest runs only when the enabled flag or
        // the company id differs from what is stored. An absent stored id reads as the empty
        // default, and since equals returns false for null, a session reporting a null id counts
        // as a change even when both flags are false.
        if (userSessionExt.isEnableCompanyAccount() != isEnableCompanyAccount
            || !oldCompanyAccountId.equals(userSessionExt.getCompanyAccountId()))
        {
            synchronized (this)
            {
                valueFetched = false;
                // Cases: stored false and session true is a join with no purge; true to false is a
                // leave and purges the old domain; true to true with a new id is a switch and
                // purges the old domain; false to false with a differing id passes both inner
                // tests and only rewrites the keys.
                if (!isEnableCompanyAccount && userSessionExt.isEnableCompanyAccount())
                {
                    // 加入企业，不需要做特殊处理
                }
                else
                {
                    // 离开企业或加入另一个新企业，此两种情况都需要将原企业的数据做清空处理
                    if (isEnableCompanyAccount && !userSessionExt.isEnableCompanyAccount())
                    {
                        // 清除多余数据
                        RecentChatService recentChatService =
                            RecentChatService.newRecentChatService(context);
                        recentChatService.removeCompanyChats(oldCompanyAccountDomain);
                        
                        // 清除企业的群组
                        GroupService groupService = GroupService.newGroupService(context);
                        groupService.removeCompanyGroups(oldCompanyAccountDomain);
                        
                        // 清除企业的通讯录
                        RosterService rosterService = RosterService.newInstance(context);
                        rosterService.removeColleagues(oldCompanyAccountDomain);
                    }
                    else
                    {
                        if (isEnableCompanyAccount && userSessionExt.isEnableCompanyAccount()
                            && !oldCompanyAccountId.equals(userSessionExt.getCompanyAccountId()))
                        {
                            // 清除多余数据
                            RecentChatService recentChatService =
                                RecentChatService.newRecentChatService(context);
                            recentChatService.removeCompanyChats(oldCompanyAccountDomain);
                            
                            // 清除企业的群组
                            GroupService groupService = GroupService.newGroupService(context);
                            groupService.removeCompanyGroups(oldCompanyAccountDomain);
                            
                            // 清除企业的通讯录
                            RosterService rosterService = RosterService.newInstance(context);
                            rosterService.removeColleagues(oldCompanyAccountDomain);
                        }
                    }
                }
                
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Fields and preferences follow the session together: when enabled all five values
                // are copied, otherwise the keys are removed and the fields set to null.
                editor.putBoolean(SESSION_CMP_ENABLED, userSessionExt.isEnableCompanyAccount());
                this.enableCompanyAccount = userSessionExt.isEnableCompanyAccount();
                if (userSessionExt.isEnableCompanyAccount())
                {
                    editor.putString(SESSION_CMP_ACCOUNT_ID, userSessionExt.getCompanyAccountId());
                    editor.putString(SESSION_CMP_ACCOUNT_DOMAIN, userSessionExt.getCompanyAccountDomain());
                    editor.putString(SESSION_CMP_USER_ID, userSessionExt.getCompanyUserId());
                    editor.putString(SESSION_CMP_USER_NAME, userSessionExt.getCompanyUserName());
                    editor.putString(SESSION_CMP_NAME, userSessionExt.getCompanyName());
                    
                    this.companyAccountDomain = userSessionExt.getCompanyAccountDomain();
                    this.companyAccountId = userSessionExt.getCompanyAccountId();
                    this.companyUserId = userSessionExt.getCompanyUserId();
                    this.companyUserName = userSessionExt.getCompanyUserName();
                    this.companyName = userSessionExt.getCompanyName();
                }
                else
                {
                    editor.remove(SESSION_CMP_ACCOUNT_ID);
                    editor.remove(SESSION_CMP_ACCOUNT_DOMAIN);
                    editor.remove(SESSION_CMP_USER_ID);
                    editor.remove(SESSION_CMP_USER_NAME);
                    editor.remove(SESSION_CMP_NAME);
                    
                    this.companyAccountDomain = null;
                    this.companyAccountId = null;
                    this.companyUserId = null;
                    this.companyUserName = null;
                    this.companyName = null;
                }
                editor.commit();
                valueFetched = true;
            }
        }
    }
    
    private void tryGet()
    {
        // The flag is tested once outside the lock and not again inside, so a caller that waited
        // on a writer still re-reads preferences; this repeats the same reads of committed values.
        if (!valueFetched)
        {
            synchronized (this)
            {
                // The user id comes from the uuid entry of the shared savepass file rather than
                // from any argument, so this reads whichever user that entry names.
                String userId = context.getSharedPreferences("savepass", Context.MODE_PRIVATE)
                    .getString("uuid", "");
                
                SharedPreferences sharedPreferences =
                    context.getSharedPreferences("savepass_"
                        + userId, Context.MODE_PRIVATE);
                enableCompanyAccount = sharedPreferences.getBoolean(SESSION_CMP_ENABLED, false);
                if (enableCompanyAccount)
                {
                    // When enabled, absent values come back as empty strings; when not enabled the
                    // fields become null instead.
                    companyAccountDomain = sharedPreferences.getString(SESSION_CMP_ACCOUNT_DOMAIN, "");
                    companyAccountId = sharedPreferences.getString(SESSION_CMP_ACCOUNT_ID, "");
                    companyUserId = sharedPreferences.getString(SESSION_CMP_USER_ID, "");
                    companyUserName = sharedPreferences.getString(SESSION_CMP_USER_NAME, "");
                    companyName = sharedPreferences.getString(SESSION_CMP_NAME, "");
                }
                else
                {
                    companyAccountDomain = null;
                    companyAccountId = null;
                    companyUserId = null;
                    companyUserName = null;
                    companyName = null;
                }
                valueFetched = true;
            }
        }
    }
    
    public String getCompanyAccountDomain()
    {
        tryGet();
        
        // Null and empty both return an empty string, so this getter never returns null, unlike
        // the others, which return null while no company is enabled.
        if (TextUtils.isEmpty(companyAccountDomain))
        {
            return "";
        }
        
        return companyAccountDomain;
    }
    
    public String getCompanyAccountId()
    {
        tryGet();
        return companyAccountId;
    }
    
    public String getCompanyUserId()
    {
        tryGet();
        return companyUserId;
    }
    
    public String getCompanyUserName()
    {
        tryGet();
        return companyUserName;
    }
    
    public boolean isEnableCompanyAccount()
    {
        tryGet();
        return enableCompanyAccount;
    }
    
    public String getCompanyName()
    {
        tryGet();
        return this.companyName;
    }
}
