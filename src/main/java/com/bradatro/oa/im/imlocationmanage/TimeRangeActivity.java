/*
 * Shows a RangeBar configured in code with 12 ticks and fixed sizes and colors; its change
 * listener is empty, so moving the thumbs has no effect here.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.oa.R;
import com.edmodo.rangebar.RangeBar;

public class TimeRangeActivity extends Activity {
    private RangeBar rangebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_range);
        rangebar = (RangeBar) findViewById(R.id.rangebar1);
        // With 12 ticks the thumb indexes passed to the listener run from 0 to 11.
        rangebar.setTickCount(12);
        rangebar.setTickHeight(8);
        rangebar.setBarWeight(2);
        rangebar.setConnectingLineWeight(3);
        // The color is an ARGB int whose 0xFF alpha byte makes the line fully opaque.
        rangebar.setConnectingLineColor(0xFFFF6F3D);
        rangebar.setThumbRadius(8);
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

            }
        });
    }
}
