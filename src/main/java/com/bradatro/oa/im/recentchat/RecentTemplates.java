/*
 * Holds the ordered array of row templates and maps an item to the index of the first template
 * that accepts it. Both the adapter's view type and its template lookup use this one index, so the
 * two always agree.
 */
package com.bradatro.oa.im.recentchat;

import com.bradatro.oa.im.recentchat.viewhandlers.recentchatviewtemplate.SingleRecentChatTemplate;

public class RecentTemplates {

    /**
     * Order matters, because an earlier template wins when several accept the same item.
     */
    private RecentChatViewTemplate[] recentChatViewTemplates = null;

    public RecentTemplates() {
        recentChatViewTemplates = new RecentChatViewTemplate[]{
                new SingleRecentChatTemplate()
        };
    }

    public int getCount() {
        return recentChatViewTemplates.length;
    }

    /* 为目标项指定视图类型的
     * 标识，这样ListView就可以为其他种类的视图事项做出视图转换。
     */
    public int getRecentChatViewType(RecentChatInfo recentChatInfo) {

        for (int i = 0; i < recentChatViewTemplates.length; i++) {

            RecentChatViewTemplate recentChatViewTemplate = recentChatViewTemplates[i];

            if (recentChatViewTemplate.accept(recentChatInfo)) {
                return i;
            }
        }

        // -1 means no template accepts the item, and getRecentChatViewTemplate turns that into
        // null.
        return -1;
    }

    public RecentChatViewTemplate getRecentChatViewTemplate(RecentChatInfo recentChatInfo){

        int position = getRecentChatViewType(recentChatInfo);

        return  position==-1 ? null :recentChatViewTemplates[position];

    }


}
