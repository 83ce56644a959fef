/*
 * Customer base-data kinds offered for filtering, each tagged with a display label through
 * StringValue.
 */
package com.eltetec.functions.business;

import com.eltetec.utils.StringValue;

public enum CustomerBaseType {
    @StringValue("级别") level,
    @StringValue("状态") state,
    @StringValue("类型") type
}
