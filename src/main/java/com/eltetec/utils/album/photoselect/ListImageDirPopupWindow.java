/*
 * A focusable popup around a ListView of folders. The anonymous adapter draws each folder's cover,
 * name and count. A row click records that folder as selected, redraws the list so its row is
 * highlighted, and then tells the listener. The selected folder is shared between the click
 * handler and convert, which compares by reference.
 */
package com.eltetec.utils.album.photoselect;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltetec.res.R;

import java.util.List;

/**
 * The drop-down list of picture folders (R.layout.list_dir, rows R.layout.list_dir_item) from
 * which the user picks the folder to show.
 */
public class ListImageDirPopupWindow extends PopupWindow {
    private List<ImageFloder> floders;
    private ImageFloder selectFloder;
    private OnImageDirSelected onImageDirSelected;
    private CommonAdapter<ImageFloder> adapter;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> floders, View convertView) {
        // The last argument makes the popup focusable, so it takes touch and key input while open;
        // with setOutsideTouchable, a tap outside closes it.
        super(convertView, width, height, true);
        this.floders = floders;
        setOutsideTouchable(true);
        ListView listView = (ListView) convertView.findViewById(R.id.listView);
        adapter = new CommonAdapter<ImageFloder>(convertView.getContext(), floders, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFloder item) {
                helper.setImageByUrl(R.id.image, item.getFirstImagePath());
                helper.setText(R.id.name, item.getName());
                // The count is shown with the suffix 张, so 12 gives "12张".
                helper.setText(R.id.count, item.getCount() + "张");
                // Identity comparison: only the very object passed to setSelectFloder is
                // highlighted, not an equal copy.
                helper.getConvertView().setSelected(item == selectFloder);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list given to the constructor, which is also the adapter's data, so
                // the position matches the row that was clicked.
                setSelectFloder(ListImageDirPopupWindow.this.floders.get(position));
                if (onImageDirSelected != null) {
                    onImageDirSelected.selected(selectFloder);
                }
            }
        });
    }

    public void setSelectFloder(ImageFloder selectFloder) {
        this.selectFloder = selectFloder;
        // The redraw is what moves the highlight; setting the field alone would leave the rows
        // already drawn unchanged. It runs before the listener is told.
        adapter.notifyDataSetChanged();
    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }
}
