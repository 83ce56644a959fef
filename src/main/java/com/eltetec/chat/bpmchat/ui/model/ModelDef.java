/*
 * Describes a model type: its ID and name, its field definitions, a whole-model validation over a
 * value map, and the expressions Model evaluates for its descriptions.
 */
package com.eltetec.chat.bpmchat.ui.model;

import com.eltetec.chat.bpmchat.ui.model.expr.Expression;

import java.util.Map;

/**
 * <p>Model包含很多字段</p>
 */
public interface ModelDef {

    String getId();

    String getName();

    void setName(String name);

    ModelFieldDef[] getFields();

    /**
     * Model treats a null result as an unknown field; getProperty and setProperty throw, while
     * validate skips the binding.
     */
    ModelFieldDef findField(String fieldId);

    /**
     * 根据values里的字段，判断字段验证结果
     */
    ModelValidateError validate(Map<String, Object> values);

    /**
     * 生成简要描述的表达式
     * @return 表达式
     */
    Expression getSummaryDescriptionExpr();

    /**
     * 生成详细描述的表达式
     * @return 表达式
     */
    Expression getDetailDescriptionExpr();

}
