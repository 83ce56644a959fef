/*
 * Lists the field kinds a model definition may declare.
 */
package com.bradatro.oa.ui.model;

/**
 * 模型字段类型
 */
public enum  FieldType {
    Text,
    Number,
    Date,
    Boolean,
    Calculate,
    Enum,
    Employee,
    Detail,
}
