/*
 * Lists the three public account states, each annotated with a display label.
 */
package com.eltetec.chat.publicaccount;

import com.eltetec.utils.StringValue;

public enum PublicAccountState {
    @StringValue("审核中")
    APPLYING,

    @StringValue("停用")
    STOPPED,

    @StringValue("正常")
    NORMAL;

}
