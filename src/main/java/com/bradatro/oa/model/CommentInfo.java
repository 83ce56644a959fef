package com.bradatro.oa.model;

import com.bradatro.oa.enums.CommentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serializable payload passed to CommentAtivity. items and createTimea are parallel lists, paired
 * by index.
 */
public class CommentInfo implements Serializable {
	public CommentType type; // 类型
	public  String refId; // 自定义 ID
	public  String department; // 部门
	public  String subjectOwnerGlobalId; // 对象GlobalId
	public  String subjectOwnerId; // 对象ID
	public  String subjectOwnerName; // 对象名称
	public  String typeName; // 类型名称
	public  Date createDate;// 创建时间
	/**
	 * Entry i is the time of items entry i.
	 */
	public  ArrayList<Date> createTimea;// 创建时间
	public  ArrayList<String> items;// 内容
	public  ArrayList<Comment> comments;// 评论
}
