/*
 * Lists the kinds a data field can take, alongside the value types in DataType.
 */
package com.eltetec.chat.bpmchat.ui.model;

/**
 * <p>数据字段类型</p>
 */
public enum FieldType {
    Text,
    Number,
    Date,
    Calculate,
    Enum,
    Employee,
    Detail,
    Refer,
    MultiEnum,
    Boolean,
    QuerySQL,
    MultiQuerySQL,
    Image,
    Voice,
    SignIn
}
