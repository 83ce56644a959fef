/*
 * Maps records to row kinds by asking each template in array order, then hands holder creation and
 * binding to the chosen template's handler.
 */
package com.eltetec.functions.recordtime;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

public class FreeTipsViewTemplateList {
    
    private FreeTipsViewTemplate[] itemViewTemplateList;
    
    public FreeTipsViewTemplateList(FreeTipsViewTemplate[] itemViewTemplateList) {
        this.itemViewTemplateList = itemViewTemplateList;
    }
    
    /**
     * Returns the index of the first accepting template, or -1 when none accepts; position is not
     * used, so a record maps to the same type wherever it sits.
     */
    public int getItemViewType(RecordTime modle, int position) {
        for (int i = 0; i < itemViewTemplateList.length; i++) {
            if (itemViewTemplateList[i].accept(modle))
                //当前记录使用哪个模版类
                return i;
        }
        return -1;
    }
    
    /**
     * viewType must be an index returned by getItemViewType; -1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public RecyclerView.ViewHolder getViewHolder(FreeTipsAdapter adapter, ViewGroup parent, int viewType) {
        return itemViewTemplateList[viewType].getViewHandler(adapter).onCreateViewHolder(parent);
    }
    
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, RecordTime modle, int position, FreeTipsAdapter adapter) {
        
        int type = getItemViewType(modle, position);
        
        if (type != -1)
            itemViewTemplateList[type].getViewHandler(adapter).onBindViewHolder(myViewHolder, modle, position);
    }

}
