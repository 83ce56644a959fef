/*
 * Binds each image path in a grid to a thumbnail and a selection marker, and on tap adds or
 * removes that path in a selection list handed in by the owner. The list is changed in place, so
 * the owner and any other adapter built on the same list see each change at once. After each add
 * or remove the adapter calls onImageSelected.onSelect; a tap refused by the maxCount limit only
 * shows a toast. The three marker bitmaps are decoded once in the constructor and reused for every
 * row.
 */
package com.eltetec.utils.album.photoselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;

import java.util.List;

public class MyAdapter extends CommonAdapter<String> {

    /**
     * Owned by the caller and mutated here; a path counts as selected exactly when it is in this
     * list.
     */
    private List<String> mSelectedImage;
    private int maxCount;
    private OnImageSelected onImageSelected;
    private Bitmap defaultBitmap = null;
    private Bitmap unselectedBitmap = null;
    private Bitmap selectedBitmap = null;

    public MyAdapter(Context context, List<String> mDatas, final int itemLayoutId, List<String> mSelectedImage, int maxCount, OnImageSelected onImageSelected) {
        super(context, mDatas, itemLayoutId);
        this.mSelectedImage = mSelectedImage;
        this.maxCount = maxCount;
        this.onImageSelected = onImageSelected;
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pictures_no);
        this.unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_unselected);
        this.selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_box_on);
    }

    /**
     * A recycled row may still show the previous item's image, marker and dim filter, so all three
     * are reset before this item's own state is applied.
     */
    @Override
    public void convert(ViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageBitmap(R.id.id_item_image, defaultBitmap);
        //设置no_selected
        helper.setImageBitmap(R.id.id_item_select,
                unselectedBitmap);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, item);
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelect.setImageBitmap(unselectedBitmap);
                    mImageView.setColorFilter(null);
                } else // 未选择该图片
                {
                    // With maxCount 9 and nine paths already chosen, a tenth tap shows the limit
                    // toast and returns before onSelect, leaving the list and the row unchanged.
                    if (mSelectedImage.size() < maxCount) {
                        mSelectedImage.add(item);
                        mSelect.setImageBitmap(selectedBitmap);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        ToastUtil.showToast(mContext, 0, "最多添加" + maxCount + "张图片");
                        return;
                    }


                }
                onImageSelected.onSelect();
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(item)) {
            // Rows bound for a path that is already chosen, for example after scrolling back or
            // switching folders, get the chosen marker and dim filter again.
            mSelect.setImageBitmap(selectedBitmap);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }


    }

    public interface OnImageSelected {
        void onSelect();
    }
}
