/*
 * Runs a SQL script that is stored encrypted in the app's assets against a given database.
 * executeSql streams schema/ plus the given name through a decrypting cipher from DesUtil. It
 * collects trimmed lines until one ends with a semicolon, then runs the collected statement.
 */
package com.bradatro.oa.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradatro.oa.im.imutil.DesUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.CipherInputStream;

public class ProviderUtil {
    /**
     * 执行加密的sql文件
     */
    public static void executeSql(SQLiteDatabase db, String schemaName, Context context) {
        InputStream fin =null;
        BufferedReader reader = null;
        CipherInputStream cin = null;
        try {
            DesUtil desUtil = new DesUtil("SCHEMA_DES_KEY_PLACEHOLDER", context);
            Log.e("db-error", "schemaName:" + schemaName);
            fin = context.getAssets().open("schema/"+schemaName);
            if (fin != null) {
                cin = new CipherInputStream(fin, desUtil.getDecryptCipher());
                reader = new BufferedReader(new InputStreamReader(cin));
                String tempString = null;
                String temp = "";
                //按分号拆分语句逐条执行
                while ((tempString = reader.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so the script must still
                    // parse without the line breaks; "CREATE TABLE a" followed by "(x INT);"
                    // becomes "CREATE TABLE a(x INT);".
                    temp = temp + tempString.trim();
                    if(tempString.trim().endsWith(";")){
                        // Every semicolon in the collected text is removed before execSQL. Text
                        // after the last line ending in a semicolon is never run.
                        db.execSQL(temp.replace(";", ""));
                        Log.e("db-error", "schemaName:" + temp);
                        temp = "";
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a failing statement, stops the script, while statements
            // already run stay applied.
            e.printStackTrace();
            return;
        } finally {
            // Closing the cipher stream also closes the asset stream it wraps.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (cin != null) {
                    cin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
