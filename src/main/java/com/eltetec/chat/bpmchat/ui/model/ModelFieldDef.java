package com.eltetec.chat.bpmchat.ui.model;

import android.content.Context;

/**
 * <p>Model的字段</p>
 */
public interface ModelFieldDef {
    /**
     * 字段id
     * 用于查找字段
     *
     * @return 字段id
     */
    String getId();

    /**
     * 字段名称
     *
     * @return 字段名称
     */
    String getName();

    /**
     * 是否是计算类型字段
     *
     * @return 字段是否是计算类型
     */
    boolean isCalculate();

    /**
     * 字段能否为空
     *
     * @return 能否为空
     */
    boolean isNullable();

    /**
     * 字段的数据类型
     *
     * @return 字段的数据类型
     */
    DataType getDataType();

    /**
     * 校验字段值，如果返回值不空，value则不合法
     *
     * @param value 待校验的字段值
     * @return 校验结果，如果不合法则返回验证结果
     */
    FieldValidateError validate(Object value);

    /**
     * 计算字段的值
     *
     * @param context 上下文
     * @param model   Model本身
     * @return 字段值
     */
    Object calculateValue(Context context, Model model);

    /**
     * 获取字段的初始值
     * @param context 上下文
     * @param model Model本身
     * @return 字段的初始值
     */
    Object getInitialValue(Context context, Model model);
}
