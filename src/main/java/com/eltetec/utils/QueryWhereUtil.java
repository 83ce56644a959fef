/*
 * Builds SQL-style WHERE text with one placeholder per column name.
 */
package com.eltetec.utils;

public class QueryWhereUtil {
	
	/**
	 * example: arg1=? AND arg2=? 
	 * 
	 * @param parms
	 * @return
	 */
	public static String toWhereClause(String... parms) {
		// A null array gives null, while an empty array gives "".
		if (parms == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parms.length; i++) {
			if (i != 0) {
				builder.append(" AND ");
			}
			// For ("name", "age") this yields "name=? AND age=? ", with a trailing space after the
			// last placeholder.
			builder.append(parms[i]).append("=? ");
		}
		return builder.toString();
	}
}
