/*
 * Resolves stored ids into display text for contact and user-defined base data. Each public lookup
 * queries a content provider. For choice fields, it reads one column (named by `road`) from the
 * first row, splits it into "id|value" entries and returns the value whose id matches. For tree
 * data, it scans rows for a matching `_id` and returns that row's `name`. Every lookup returns ""
 * rather than null when nothing matches or input is empty.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.UserDefinedBaseData;

/**
 * 替换联系人/用户自定义资料
 * 
 *
 */
public class ReplaceContactData {

	public static void replaceContactShowChoice(Activity activity, Contact contact) {
	}

	private static String replaceFollow(String strId, String methods) {
		String value = "";
		String[] items = spliteUtil.spliteContactData(methods);
		for (int i = 0; i < items.length; i++) {
			String id = items[i].substring(0, items[i].indexOf("|"));
			if (id.equals(strId)) {
				value = items[i].substring(items[i].indexOf("|") + 1,
						items[i].length());
				break;
			}
		}
		return value;
	}

	/**
	 * Reads the `road` column of the first user-defined base data row and resolves strId against
	 * it through replace. Any exception, a null cursor, an empty table or an empty strId all give
	 * "".
	 */
	public static String replaceUserDefinedBaseData(Activity activity, String strId,
			String road) {
		try {
			Cursor curs = activity.getContentResolver().query(
					UserDefinedBaseData.CONTENT_URI, null, null, null, null);

			if (curs != null) {
				// Only the first row is consulted; any further rows in the provider are ignored.
				if (curs.moveToNext()) {
					String methods = "";
					if (!TextUtils.isEmpty(strId)) {
						// getColumnIndex returns -1 for an unknown column name, and getString then
						// throws; the catch below turns that into "".
						methods = curs.getString(curs.getColumnIndex(road));
						if (curs != null && !curs.isClosed()) {
							curs.close();
						}
						return replace(strId, methods);
					}
					return "";
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 通过联系人的资料id值,基础数据type值替换成资料值
	 * 
	 * @param activity
	 * @param strId
	 * @param road
	 * @return
	 */
	public static String replaceClientShowChoice(Activity activity, String strId,
			String road) {
		// Same lookup as replaceUserDefinedBaseData, but against ContactData and without a
		// surrounding catch, so provider or column errors reach the caller.
		Cursor curs = activity.getContentResolver().query(
				ContactData.CONTENT_URI, null, null, null, null);
		String methods = "";

		if (curs != null) {
			if (curs.moveToNext()) {
				if (!TextUtils.isEmpty(strId)) {
					methods = curs.getString(curs.getColumnIndex(road));
					return replace(strId, methods);
				}
				if (curs != null && !curs.isClosed()) {
					curs.close();
				}
			}
		}
		return "";
	}
	
	/**
	 * 按id在树形基础数据中查找对应的名称
	 * @param activity
	 * @param strId
	 * @param uri
	 * @return
	 */
	public static String replaceClientShowTree(Activity activity, String strId, Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
		String name = "";
        // A non-null cursor always passes, since getCount is never negative. The toast is shown
        // only when the query itself returned null.
        if (cursor != null && cursor.getCount() >= 0) {
			if(!TextUtils.isEmpty(strId))
			{
				while (cursor.moveToNext()) {
					// Compares as strings, so strId "7" matches an `_id` stored as 7 but not "07".
					// The first matching row wins.
					if(strId.equals(cursor.getString(cursor.getColumnIndex("_id")))){
						name = cursor.getString(cursor.getColumnIndex("name"));
						if(cursor!=null&&!cursor.isClosed()){
							cursor.close();
						}
						break;
					}
				}
			}
        } else {
            Toast.makeText(activity, "基础数据未同步",Toast.LENGTH_LONG).show();
        }
        return name;
    }
	
	/**
	 * 将id值添加联系名称
	 * @param strId
	 * @param cursor
	 * @return
	 */
	private static String replaceTree(String strId, Cursor cursor) {
	
		if(!TextUtils.isEmpty(strId))
		{
			while (cursor.moveToNext()) {
				if (strId.indexOf("|")>=0&&strId.substring(strId.indexOf("|") + 1, strId.length()).equals(
						cursor.getString(cursor.getColumnIndex("_id")))) {
					
					String name = strId.substring(0, strId.indexOf("|")) + "|"
							+ cursor.getString(cursor.getColumnIndex("name"));
					if(cursor!=null&&!cursor.isClosed()){
						cursor.close();
					}
					return name;
				}
			}
			
			
		}
		return "";
	}
	
	/**
	 * Splits methods with spliteUtil.spliteContactData and returns the text after the first "|" of
	 * the entry whose id before it equals strId. For example, entries ["1|Phone", "2|Email"] with
	 * strId "2" give "Email".
	 */
	private static String replace(String strId,String methods)
	{
		try {
			String value = "";
			String[] items = spliteUtil.spliteContactData(methods);
			for (int i = 0; i < items.length; i++) {
				// An entry without "|" makes indexOf return -1 and substring throw, so the whole
				// call returns "" even if a later entry would have matched.
				String id = items[i].substring(0, items[i].indexOf("|"));
				if (id.equals(strId)) {
					value = items[i].substring(items[i].indexOf("|") + 1,
							items[i].length());
					break;
				}
			}
			return value;
		} catch (Exception e) {
			return "";
		}
	}
}
