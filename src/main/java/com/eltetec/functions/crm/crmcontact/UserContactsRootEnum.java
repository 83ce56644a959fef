package com.eltetec.functions.crm.crmcontact;

/**
 * Value of the "type" parameter in a contact search. Its toString name is sent as-is.
 */
public enum UserContactsRootEnum {
    /**
     * Internal contacts.
     */
    E,// 内部
    /**
     * Contacts at a customer.
     */
    C// 客户处
}
