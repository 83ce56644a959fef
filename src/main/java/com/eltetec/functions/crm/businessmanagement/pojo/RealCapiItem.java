package com.eltetec.functions.crm.businessmanagement.pojo;

/**
 * One paid-in capital entry of a partner; no field of it is shown.
 */
public class RealCapiItem {
}
