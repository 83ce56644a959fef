/*
 * Renders contact rows through AbstractAdapter, showing a letter header above the first contact of
 * each head-letter group. An icon loader from the application fills each row's icon asynchronously
 * by IM number.
 */
package com.eltetec.widgets.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class ContactFragmentAdapter extends AbstractAdapter<Contact> {

    private EltetecApplication application;
    /**
     * The same list given to the superclass; convert reads the previous item from it.
     */
    private List<Contact> mDatas;

    public ContactFragmentAdapter(Context context, List<Contact> datas) {
        super(context, datas, R.layout.contact_fragment_item);
        mDatas = datas;
        application = (EltetecApplication) context.getApplicationContext();
    }

    @Override
    public void convert(BaseViewHolder holder, Contact contact, int position) {
        String currentStr = contact.getHeadLetter();
        String previewStr;
        // Position 0 compares with a single space, so the first row shows its header unless its
        // letter is a space. For letters A, A, B the header shows at rows 0 and 2 only.
        if ((position - 1) >= 0) {
            previewStr = mDatas.get(position - 1).getHeadLetter();
        } else {
            previewStr = " ";
        }
        TextView headtLetter = holder.getView(R.id.head_letter);
        if (!previewStr.equals(currentStr)) {
            headtLetter.setVisibility(View.VISIBLE);
            headtLetter.setText(currentStr);
        } else {
            headtLetter.setVisibility(View.GONE);
        }

        ImageView icon = holder.getView(R.id.icon);
        // The loader gets the ImageView itself, so a recycled row's icon is replaced when the new
        // request completes.
        application.getIconService().getIconLoader().requestIcon(contact.getImNumber(), icon);

        holder.setText(R.id.name, contact.getShowName());
        holder.setText(R.id.department, contact.getGroupName());
    }
}
