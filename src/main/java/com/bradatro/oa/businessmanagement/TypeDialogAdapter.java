/*
 * Adapts a list of TypeChoice items to checkable rows, using the same row layout as the contact
 * dialog, with each item's selection kept in the item rather than in the CheckBox. Callers toggle
 * a row with selectBox from their item-click handler and read the result with getSeletedNodes. The
 * initial check state comes from the TypeChoice constructor. The list passed in is held directly,
 * so later changes to it appear after notifyDataSetChanged.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

class TypeDialogAdapter extends BaseAdapter {

    private List<TypeChoice> mContacts;
    private LayoutInflater inflater;

    public TypeDialogAdapter(List<TypeChoice> mContacts, Activity activity) {
        this.mContacts = mContacts;
        activity.getLayoutInflater();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public TypeChoice getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Collects the checked items in list order into a new list, which is empty if none are
     * checked.
     */
    public List<TypeChoice> getSeletedNodes() {
        ArrayList<TypeChoice> ret = new ArrayList<TypeChoice>();
        List<TypeChoice> tMenus = this.mContacts;
        for (TypeChoice m : tMenus) {
            if (m.isChecked()) {
                ret.add(m);
            }
        }
        return ret;
    }

    /**
     * Toggles the flag and asks the list to rebind; a bad position is caught and printed rather
     * than thrown.
     */
    public void selectBox(int position) {
        try {
            boolean isCheck = mContacts.get(position).isChecked();
            mContacts.get(position).setChecked(!isCheck);
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_mycontacts_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.dialog_mycontacts_item_box);
            holder.textView = (TextView) convertView.findViewById(R.id.dialog_mycontacts_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TypeChoice item = mContacts.get(position);
        if (item != null) {
            try {
                // The CheckBox is tagged with its item and set from the item's flag on every bind,
                // so a recycled row never keeps the previous item's state.
                holder.checkBox.setTag(item);
                holder.checkBox.setChecked(item.isChecked());
                holder.textView.setText(item.getcName() + " ");
            } catch (Exception ex) {
            }
        }
        return convertView;
    }

    public class ViewHolder {
        CheckBox checkBox;
        TextView textView;
    }

    /**
     * Selectable option holding a numeric id (exposed through getImNUmber and setImNUmber), a
     * display name and the checked flag.
     */
    public static class TypeChoice {

        private Long id;
        private String cName;
        private boolean checked;

        public TypeChoice(Long id, String name, boolean checked) {
            this.id = id;
            this.cName = name;
            this.checked = checked;
        }

        public Long getImNUmber() {
            return id;
        }

        public void setImNUmber(Long id) {
            this.id = id;
        }

        public String getcName() {
            return cName;
        }

        public void setcName(String cName) {
            this.cName = cName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
