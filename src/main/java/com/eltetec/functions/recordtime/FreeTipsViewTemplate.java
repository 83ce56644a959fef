/*
 * Pairs a test of whether a record belongs to a row kind with the handler that draws it.
 */
package com.eltetec.functions.recordtime;

import com.eltetec.entity.RecordTime;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

public interface FreeTipsViewTemplate {

    public boolean accept(RecordTime modle);

    public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter);
    

}
