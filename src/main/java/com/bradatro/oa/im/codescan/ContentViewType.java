/*
 * The three kinds of scanned content that ContentViewBuilder can route to a builder.
 */
package com.bradatro.oa.im.codescan;

public enum ContentViewType {
    ImNumber,
    Url,
    Txt
}
