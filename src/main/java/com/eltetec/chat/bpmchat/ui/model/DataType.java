/*
 * Value types of model fields; Model switches on them to convert values to and from JSON.
 */
package com.eltetec.chat.bpmchat.ui.model;

public enum DataType {
    String,
    Number,
    Date,
    Boolean,
    TimeSpan,
    ModelList,
    Model,
    Any,
    Enums,
    MulEnums,
    QuerySQL,
    MultiQuerySQL,
    Image,
    Voice,
    SignIn
}
