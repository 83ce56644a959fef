/*
 * Feeds BusItem rows to a list through MultiItemCommonAdapter. The adapter takes the anonymous
 * MultiItemTypeSupport built in the constructor as its strategy for layout and view type, and it
 * calls convert with each row's ViewHolder and item. convert then branches on the holder's layout
 * id.
 */
package com.eltetec.functions.crm.businessmanagement.ui;

import android.content.Context;

import com.eltetec.functions.crm.businessmanagement.pojo.BusItem;
import com.eltetec.functions.crm.businessmanagement.ui.base.MultiItemCommonAdapter;
import com.eltetec.functions.crm.businessmanagement.ui.base.ViewHolder;
import com.eltetec.res.R;

import java.util.List;

/**
 * Multi-type adapter for detail items; every item currently maps to the client_item layout and view
 * type 0.
 */
public class BusDetailsAdapter extends MultiItemCommonAdapter<BusItem> {

    /**
     * The strategy ignores both position and item, so changing the data never changes which layout
     * a row gets.
     */
    public BusDetailsAdapter(Context context, List<BusItem> datas) {
        super(context, datas,
                new MultiItemTypeSupport<BusItem>() {
                    @Override
                    public int getLayoutId(int position, BusItem chatMessage) {
                        return R.layout.client_item;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int postion, BusItem
                            msg) {
                        return 0;
                    }
                });
    }

    @Override
    public void convert(ViewHolder holder, BusItem chatMessage) {
        switch (holder.getLayoutId()) {
        }
    }
}
