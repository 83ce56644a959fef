/*
 * Runs a named SQL script by reading a static String field of ImSql through reflection, splitting
 * it on semicolons and executing each non-empty piece against the given database. Any failure is
 * logged and swallowed. newInstance lazily creates one shared instance.
 */
package com.bradatro.oa.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 按名称执行 ImSql 中定义的本地数据库脚本
 */
public class ServiceSql {

    private static ServiceSql serviceSql=null;
    
    public static ServiceSql newInstance(){
	if(serviceSql==null)
	    serviceSql = new ServiceSql();
	return serviceSql;
    }
    


    /**
     * 执行sql，脚本中的多条语句以分号分隔
     */
    public void executeSql(SQLiteDatabase db,String sqlName){
	try {
	    // An unknown name throws NoSuchFieldException into the catch below. Execution stops at the
	    // first failing statement, and the statements before it stay applied.
	    Field field = ImSql.class.getDeclaredField(sqlName);
	    if(field!=null&&field.get(null)!=null&&TextUtils.isEmpty((String)field.get(null))==false){
	    	String [] arr = ((String)field.get(null)).split(";");
    	    for(String  s:arr){
    	    	if(TextUtils.isEmpty(s)==false){
    	    		db.execSQL(s);
    		    	Log.e("db-error", "success-"+sqlName+":"+s);
    	    	}
    	    }
	    }
	  
	} catch (Exception e) {
	    e.printStackTrace();
	    Log.e("db-error", sqlName+":执行失败");
	}
    }
  
}
