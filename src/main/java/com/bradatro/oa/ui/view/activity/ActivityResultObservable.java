/*
 * Registry to which result handlers add or remove themselves.
 */
package com.bradatro.oa.ui.view.activity;

public interface ActivityResultObservable {
    void addResultHandler(ActivityResultHandler resultHandler);

    void removeResultHandler(ActivityResultHandler resultHandler);
}
