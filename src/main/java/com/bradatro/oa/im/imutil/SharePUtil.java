/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, with helpers to
 * save and read strings. Every read falls back to an empty string unless getString is given its
 * own default.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 获取共享参数
 */
public class SharePUtil 
{
    /**
     * 上下文
     */
    private Context mContext;
    
    /**
     * 共享参数
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 构造函数
     * @param context
     * @param shareName
     */
    public SharePUtil(Context context,String shareName)
    {
        super();
        this.mContext = context;
        // MODE_PRIVATE limits the named file to this app. The same shareName always opens the same
        // file.
        mSharedPreferences =  context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
    }
    
    /**
     * 保存字符串，空值不保存
     * @param key
     * @param value
     */
    public void saveString(String key, String value)
    {
        // Null or empty values are skipped, so the key keeps its earlier value instead of being
        // cleared.
        if(!TextUtils.isEmpty(value))
        {
            // commit writes synchronously on the calling thread before returning.
            mSharedPreferences.edit().putString(key, value).commit();
        }
    }
    
    /**
     * 获取共享参数，未传默认值时默认为空串
     * @param key
     * @param defValue
     * @return
     */
    public String getString(String key, String... defValue)
    {
        // Only the first extra argument is used as the default. With none, a missing key yields
        // "".
        return defValue.length > 0 ? mSharedPreferences.getString(key, defValue[0]) : mSharedPreferences.getString(key, "");
    }
    
    /**
     * 获取用户名
     *
     * @param key
     * @return
     */
    public String getUser(String key)
    {
        return mSharedPreferences.getString(key, "");
    }
    
    /**
     * 获取昵称
     *
     * @param key
     * @return
     */
    public String getNickName(String key)
    {
        return mSharedPreferences.getString(key, "");
    }
}
