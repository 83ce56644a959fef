/*
 * Contract for one row kind: create a holder for the parent, then fill it from a record at a
 * position.
 */
package com.eltetec.functions.recordtime;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;

public interface FreeTipsViewHandler {
    
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);
    
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, RecordTime modle, int position);

}
