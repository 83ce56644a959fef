/*
 * Holds direct references to the views of one memo list row, so a row handler can fill them
 * without looking them up again on each bind; the constructor resolves all six views once from the
 * inflated row.
 */
package com.eltetec.functions.recordtime;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

public class FreeTipsDefaultViewHolder extends RecyclerView.ViewHolder{

    public TextView topTime;
    public ImageView imageView;
    public TextView body;
    public TextView createTime;
    public TextView remindTime;
    public LinearLayout clickLin;

    /**
     * findViewById returns null for an id the row layout lacks, so a field can be null when
     * another layout is passed in.
     */
    public FreeTipsDefaultViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.img);
        topTime=(TextView) itemView.findViewById(R.id.date);
        body=(TextView) itemView.findViewById(R.id.title);
        createTime=(TextView) itemView.findViewById(R.id.create_time);
        remindTime=(TextView) itemView.findViewById(R.id.remind_time);
        clickLin= (LinearLayout) itemView.findViewById(R.id.lin);
    }


}
