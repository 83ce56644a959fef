/*
 * Names the three kinds of report a comment can target and maps each to its display label.
 */
package com.eltetec.functions.report;

public enum CommentType {
	DP, DR, WR;
	public static String getCommentTypeName(CommentType commentType) {
		String name = "";
		switch (commentType) {
		case WR:
			name = "周报";
			break;
		case DP:
			name = "日计划";
			break;
		case DR:
			name = "日报";
			break;
		}
		return name;
	}
}
