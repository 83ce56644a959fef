/*
 * A deferred link that ModelDefSet.bindReferences resolves by calling bind on each entry.
 */
package com.eltetec.chat.bpmchat.ui.model;

public interface ModelDefReference {
    void bind();
}
