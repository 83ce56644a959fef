/*
 * String codes naming how each customer custom column is edited.
 */
package com.bradatro.oa.enums;

/**
 * 客户自定义列编辑类型
 */
public class MyCustomerColumEditType {

    public static final String TEXTFIELD = "TextField";
    public static final String COMBOBOX = "ComboBox";
    public static final String DATE = "Date";
    public static final String BOOLEAN = "Boolean";
    /**
     * DATEFIELD and BOOLEANFIELD hold the same strings as DATE and BOOLEAN, so a comparison cannot
     * tell either pair apart.
     */
    public static final String DATEFIELD = "Date";
    public static final String BOOLEANFIELD = "Boolean";
    public static final String NUMBER = "Number";
    public static final String DOUBLEFIELD = "Double";
    public static final String STRINGFIELD = "String";
    public static final String TEXTAREA = "TextArea";
}
