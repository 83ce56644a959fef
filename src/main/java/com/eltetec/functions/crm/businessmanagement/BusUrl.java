package com.eltetec.functions.crm.businessmanagement;

/**
 * 接口地址
 */
public class BusUrl {

	// 实时查询企业
	public static String DETAILBYNAMEONLINE = "http://api.qixin007.com/APIService/enterprise/getDetailByNameOnline";
	// 列表查询
	public static String SEARCHLISTPAGING = "http://api.qixin007.com/APIService/enterprise/searchListPaging";
	// 根据公司id查询
	public static String DETAILBYID = "http://api.qixin007.com/APIService/enterprise/getDetailById";
	// 根据公司名称查询
	public static String DETAILBYNAME = "http://api.qixin007.com/APIService/enterprise/getDetailByName";
	// 根据公司id联系人信息查询
	public static String CONTACTINFOBYID = "http://api.qixin007.com/APIService/enterprise/getContactInfoById";
	// 根据公司名称联系人信息查询
	public static String CONTACTINFOBYNAME = "http://api.qixin007.com/APIService/enterprise/getContactInfoByName";
	// 投资信息
	public static String INVESTLISTBYID = "http://api.qixin007.com/APIService/investment/getInvestListById";
	// 执行信息
	public static String EXECUTIONLISTBYID = "http://api.qixin007.com/APIService/execution/getExecutionListById";
	// 法律诉讼
	public static String LAWSUITLISTBYID = "http://api.qixin007.com/APIService/lawsuit/getLawsuitListById";
	// 法律诉讼详情
	public static String GETLAWSUITDETAIL = "http://api.qixin007.com/APIService/lawsuit/getLawsuitDetail";
}
