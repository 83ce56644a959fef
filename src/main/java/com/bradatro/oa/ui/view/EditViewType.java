/*
 * Edit screen modes, each mapped to one builder in ActivityBuilder.
 */
package com.bradatro.oa.ui.view;

public enum EditViewType {
    bmpCreate,

    bpmDetialEdit,

    bpmHandle,

    bpmModify,
    bpmShow
}
