/*
 * Inflates a row layout once, stores itself as the row's tag, and caches child views by id in a
 * SparseArray so later binds skip findViewById. ViewHolder.get is the only way to get one: a null
 * convertView inflates a new row, and otherwise the holder is read back from the recycled row's
 * tag. setImageByUrl loads thumbnails through a BitmapCache and uses the ImageView's tag to drop
 * results that arrive after the row was reused.
 */
package com.eltetec.utils.album.photoselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.utils.BitmapCache;
import com.eltetec.utils.Logger;

import java.io.IOException;

/**
 * The views of one row, looked up once and kept in the row's tag.
 */
public class ViewHolder {
    private SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;
    private BitmapCache bitmapCache;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() reads this tag back and casts it, so the row's own tag must not be used for
        // anything else.
        mConvertView.setTag(this);
        // Every holder, and so every inflated row, gets its own BitmapCache.
        bitmapCache = new BitmapCache(context);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A convertView passed back must be a row this class inflated, since its tag is cast to
        // ViewHolder.
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id stores null, and because SparseArray.get treats a stored null as
            // absent, the next call looks it up again.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
    }

    /**
     * Shows a thumbnail of the picture at the path once it is loaded, unless the row shows another
     * picture by then.
     */
    public void setImageByUrl(int viewId, final String path) {
        ImageView view = getView(viewId);
        // The tag records which picture this view should show now; a recycled row overwrites it
        // before an earlier load finishes.
        view.setTag(path);
        try {
            bitmapCache.displayBmp(view, path, BitmapCache.MAXNUMOFPIXELS256, true, new BitmapCache.ImageCallback() {
                @Override
                public void imageLoad(View v, Bitmap bm, String sourceUrl) {
                    // Suppose a row shows a.jpg, is reused for b.jpg, and then a.jpg finishes
                    // loading. The tag now says b.jpg, so the late bitmap is dropped.
                    if (sourceUrl.equals(v.getTag())) {
                        ((ImageView) v).setImageBitmap(bm);
                    }
                }
            });
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
        }
    }
}
