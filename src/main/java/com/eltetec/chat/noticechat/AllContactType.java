/*
 * Kinds of picker rows, each tagged with its header label.
 */
package com.eltetec.chat.noticechat;

import com.eltetec.utils.StringValue;

public enum AllContactType {

    @StringValue("")
    R,
    @StringValue("部门")
    O,
    @StringValue("员工")
    U,
    @StringValue("渠道")
    C

}
