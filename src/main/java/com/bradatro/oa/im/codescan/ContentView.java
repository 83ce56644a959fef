/*
 * Contract for a scanned-result view: viewCreate returns the root view that gets added to the
 * page.
 */
package com.bradatro.oa.im.codescan;

import android.view.View;

public interface ContentView {
    /**
     * 创建一个view
     * @return view
     */
    public View viewCreate();
}
