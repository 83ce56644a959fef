/*
 * Converts the English gender values "Male" and "Female" to the Chinese labels shown in the UI.
 */
package com.bradatro.oa.util;

import android.text.TextUtils;

/**
 * 将客户端英文性别，转换成界面汉字显示
 * 
 *
 */
public class SexUtil {
	/**
	 * 将客户端英文性别，转换成界面汉字显示
	 * 
	 * @param e
	 * @return
	 */
	public static String eToc(String e)
	{
		String c = "";
		if(!TextUtils.isEmpty(e))
		{
			// Matching is exact and case-sensitive; "male", null or any other value gives "".
			if(e.equals("Male"))
			{
				c = "男";
			}
			else if(e.equals("Female"))
			{
				c = "女";
			}
		}
		return c;
	}
}
