/*
 * Callback that receives the tree node a user selects from a drop tree.
 */
package com.eltetec.widgets.webapp.droplist;

import com.eltetec.widgets.crm.widget.TreeItem;

public interface OnTreeItemClick {

    void onItemSelect(TreeItem treeItem);

}
