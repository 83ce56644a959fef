package com.eltetec.utils.cardscan;

/**
 * The new client's name for the ZBar scanner screen; it is that screen.
 */
public class CaptureActivity extends com.zbar.lib.CaptureActivity {
}
