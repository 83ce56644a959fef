/*
 * Lower-case field type codes for sub custom columns, compared as plain strings.
 */
package com.bradatro.oa.enums;

/**
 * 子自定义类型
 */
public class SubCustomerColumFieldType {

    public static final String NUMBERFIELD = "number";
    public static final String STRINGFIELD = "string";
    public static final String DATEFIELD = "date";
    public static final String BOOLEANFIELD = "boolean";
}
