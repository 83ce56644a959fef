/*
 * Feeds a RecyclerView with RecordTime items, delegating view types, holder creation and binding
 * to a FreeTipsViewTemplateList built from the given templates. Paging inputs (layout manager,
 * sync handler, command, params) go straight to the lazy-load superclass. Templates reach the
 * activity, data and refresh listener through this adapter's getters.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.FreeTipsViewTemplateList;
import com.eltetec.functions.recordtime.PriorityListener;
import com.eltetec.utils.invoke.CmdUrl;

import java.util.List;

import org.json.JSONObject;

public class FreeTipsAdapter extends RecyclerViewLazyLoadAdapter {

    private Activity activity;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly, so the caller's
     * later changes show after a notify.
     */
    private List<RecordTime> data;
    private PriorityListener refreshListener;
    private FreeTipsViewTemplateList freeTipsViewTemplateList;


    public PriorityListener getRefreshListener() {
        return refreshListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public List<RecordTime> getData() {
        return data;
    }

    public FreeTipsAdapter(Activity activity, LinearLayoutManager mLayoutManager, DbSynchronizeHandler dbSynchronizeHandler, CmdUrl command, JSONObject params, List<RecordTime> data, FreeTipsViewTemplate[] itemViewTemplateList, PriorityListener refreshListener) {
        super(activity, mLayoutManager, dbSynchronizeHandler, command, params);
        this.data = data;
        this.activity = activity;
        this.freeTipsViewTemplateList = new FreeTipsViewTemplateList(itemViewTemplateList);
        this.refreshListener = refreshListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The template list chooses the type from the item and its position, and the same list
        // later builds and binds holders of that type.
        return freeTipsViewTemplateList.getItemViewType(data.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return freeTipsViewTemplateList.getViewHolder(this, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int position) {
        freeTipsViewTemplateList.onBindViewHolder(myViewHolder, data.get(position), position , this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
