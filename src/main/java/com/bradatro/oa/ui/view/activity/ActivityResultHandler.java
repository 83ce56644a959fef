/*
 * Processes activity results: handle runs only after accept returns true.
 */
package com.bradatro.oa.ui.view.activity;

import android.content.Intent;

public interface ActivityResultHandler {

    boolean accept(int requestCode, Intent data);

    boolean handle(int requestCode, Intent data);
}
