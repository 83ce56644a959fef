/*
 * Holds the JSON key names for customer records as constants. Six names (ID, NAME, PHONE, EMAIL,
 * REMARK, CREATEDATE) also appear in ContactFieldDef with the same values. A class implementing
 * both interfaces cannot use those by simple name, since Java reports such references as
 * ambiguous.
 */
package com.eltetec.functions.crm;

public interface CustomerFieldDef {
    String ID = "id";
    String CODE = "code";
    String NAME = "name";
    String BRIEFNAME = "briefName";
    String ENGLISHNAME = "englishName";
    String TYPE = "type";
    String STATUS = "status";
    String SCALE = "scale";
    String SOURCE = "source";
    String INDUSTRY = "industry";
    String PHONE = "phone";
    String FAX = "fax";
    String EMAIL = "email";
    String ZIPCODE = "zipCode";
    String AREA = "area";
    String ADDRESS = "address";
    String WEBSITE = "website";
    String SETUPDATE = "setupDate";
    String BUSICERTNUM = "busiCertNum";
    String REMARK = "remark";
    String CREATEDATE = "createDate";
    String SALES = "sales";
    String MAINBUSINESS = "mainBusiness";
    String OWNERSHIP = "ownership";
    String NEXTFOLLOWUPDATE = "nextFollowupDate";
    String NEXTFOLLOWUPCONTENT = "nextFollowupContent";
    String LASTCONTACTDATE = "lastContactDate";
    String CONTACTS = "contacts";
    String CREATEUSERNAME = "createUserName";
    String SALESNAME = "salesName";
    String CUSTOMERADDRESS = "customerAddress";
    String X = "x";
    String Y = "y";
    String SALEVOLUME = "saleVolume";
    String LEVEL = "level";
}
