package com.eltetec.functions.crm.businessmanagement.pojo;

/**
 * One subscribed capital entry of a partner; no field of it is shown.
 */
public class ShouldCapiItem {
}
