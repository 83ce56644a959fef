/*
 * A deferred link, resolved when ViewDefSet.bindReferences calls bind.
 */
package com.bradatro.oa.ui.view;

public interface ViewDefReference {
    void bind();
}
