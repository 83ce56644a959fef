/*
 * Holds the JSON key names for contact records; CrmContactService implements it so it can use them
 * as bare constants.
 */
package com.eltetec.functions.crm;

public interface ContactFieldDef {
    String ID = "id";
    String CUSTOMERID = "customerId";
    String NAME = "name";
    String TITLE = "title";
    String PHONE = "phone";
    String MOBILEPHONE = "mobilePhone";
    String EMAIL = "email";
    String SEX = "sex";
    String CUSTOMERNAME = "customerName";
    String CREATEDATE = "createDate";
    String REMARK = "remark";
}
