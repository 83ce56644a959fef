/*
 * Customer dictionary categories, each labeled through EnumEntity.
 */
package com.bradatro.oa.enums;

/**
 * 客户字典
 */
public enum CustomerBaseType {

    @EnumEntity("级别")
    level,

    @EnumEntity("状态")
    state,

    @EnumEntity("类型")
    type
}
