/*
 * Static string helpers: random UUID text, capitalising, reversing, and null-or-empty checks
 * across varargs.
 */
package com.gardanex.utils;

import java.util.UUID;

public class StringUtil {

	public static String generateUUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * Needs a non-null, non-empty word; "" makes substring throw.
	 */
	public static String firstLetterToUpper(String word) {
		return (new StringBuilder()).append(
				word.substring(0, 1).toUpperCase()).append(word.substring(1))
				.toString();
	}
	
	public static String reverse(String str) {
		StringBuffer strBuf = new StringBuffer(str);
		return strBuf.reverse().toString();
	} 
	
	
	
	/**
	 * True for a null array, no arguments, or when every element is null or equal to "". Any other
	 * object, including non-strings, makes it false.
	 */
	public static boolean isEmpty(Object... strs) {
        boolean result = true;
        if (null != strs) {
            for (Object s : strs) {
                if (null != s && !(null != s && "".equals(s))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    } 
	 
    /**
     * False for a null array or any null or "" element, and true for zero arguments.
     */
    public static boolean isNotEmpty(Object... strs) { 
        boolean result = false;
        if (null != strs) {
	        for (Object s : strs) {
	            if (null == s || null != s && "".equals(s)) {
	                return false;
	            }
	        }
	        result = true;
        } 
        return result;
    }   
}
