/*
 * Serializable data passed by intent to the comment screen: the report's owner and type, its
 * existing comments, and its items with creation times at matching indexes.
 */
package com.eltetec.functions.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CommentInfo implements Serializable {
	public CommentType type;
	public String typeName;
	public String department;
	public String subjectOwnerName;
	public String subjectOwnerId;
	public String subjectOwnerGlobalId;
	public String refId;
	public Date createDate;
	public ArrayList<Comment> comments;
	public ArrayList<Date> createTimea;
	public ArrayList<String> items;
}
