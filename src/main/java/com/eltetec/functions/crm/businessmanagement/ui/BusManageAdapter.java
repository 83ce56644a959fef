/*
 * Binds each BusItem to one client_item row through AbstractAdapter, which hands convert the row
 * holder, the item and its position.
 */
package com.eltetec.functions.crm.businessmanagement.ui;

import android.content.Context;

import com.eltetec.functions.crm.businessmanagement.pojo.BusItem;
import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class BusManageAdapter extends AbstractAdapter<BusItem> {

    public BusManageAdapter(Context context, List<BusItem> mDatas) {
        super(context, mDatas, R.layout.client_item);
    }

    @Override
    public void convert(BaseViewHolder holder, BusItem item, int position) {
        // Both view ids must exist in client_item; the position argument is not used.
        holder.setText(R.id.client_fullname, item.getName());
        holder.setText(R.id.client_conatctname, item.getOper_name());
    }
}
