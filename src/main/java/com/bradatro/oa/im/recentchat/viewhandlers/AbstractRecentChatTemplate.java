/*
 * Empty base class for row templates, holding no state.
 */
package com.bradatro.oa.im.recentchat.viewhandlers;

public  abstract class AbstractRecentChatTemplate {

    public AbstractRecentChatTemplate() {

    }
}
