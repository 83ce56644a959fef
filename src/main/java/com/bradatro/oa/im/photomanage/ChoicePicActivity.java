/*
 * Shows the device's photo albums in a grid and opens ImageGridActivity with the images of the
 * tapped album. On creation it registers with BimpUtile so it can be finished along with the other
 * picker screens. It then starts a camera-folder rescan, loads buckets from AlbumHelper, sorts
 * them by image count and pulls the four known folders to the front.
 */
package com.bradatro.oa.im.photomanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoicePicActivity extends BaseActivity {

    AlbumHelper helper;
    GridView gridView;
    ImageBucketAdapter adapter;// 自定义的适配器
    ArrayList<ImageBucket> dataList;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String TYPE_MULTIPLE = "type_multiple";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        try{
            BimpUtile.addActivity(this);
            helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
            // If anything here throws, the error is printed and the grid may be left without an
            // adapter.
            initData();
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() throws  Exception{

        helper.allScan(this);
        dataList = helper.getImagesBucketList();
        // Sorts the largest album first via ImageBucket.compareTo.
        Collections.sort(dataList);

        List<ImageBucket>  tempList  = new ArrayList<>();
        // Albums with no images, or whose first image has an empty path, are dropped.
        for(ImageBucket imageBucket: dataList){
            if(imageBucket.imageList.size()>0){
                if(TextUtils.isEmpty(imageBucket.imageList.get(0).imagePath)){
                    continue;
                }
            }else{
                continue;
            }

            // Each known album is inserted at index 0, so among them the one met last, which is
            // the smallest, ends up first. For example, Camera with 50 images and Screenshots with
            // 10 appear as Screenshots, then Camera.
            if(imageBucket.bucketName.equals(AlbumHelper.T_CAMERA)){

                tempList.add(0,imageBucket);
            }else if(imageBucket.bucketName.equals(AlbumHelper.T_QQ)){

                tempList.add(0,imageBucket);

            }else if(imageBucket.bucketName.equals(AlbumHelper.T_WEICHAT)){

                tempList.add(0,imageBucket);

            }else if(imageBucket.bucketName.equals(AlbumHelper.T_SCREENSHOTS)){
                tempList.add(0,imageBucket);
            }else{
                tempList.add(imageBucket);
            }
        }
        // Refills dataList in place with the filtered, reordered albums that the adapter will
        // show.
        dataList.clear();
        dataList.addAll(tempList);


    }

    private void initView() throws  Exception{

        ImageView btnBack = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        // The back and OK buttons of the shared top bar are hidden, leaving only the title.
        btnBack.setVisibility(View.GONE);

        TextView exTV = (TextView)findViewById(R.id.syrenia_topview_title);
        exTV.setText("我的相册");

        TextView btnCancel = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        btnCancel.setVisibility(View.GONE);

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(ChoicePicActivity.this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try{
                    Intent intent = new Intent(ChoicePicActivity.this,
                            ImageGridActivity.class);
                    // The caller's TYPE_MULTIPLE value is passed through unchanged when present,
                    // so the grid screen receives the same value.
                    if(getIntent().hasExtra(TYPE_MULTIPLE)){
                        intent.putExtra(TYPE_MULTIPLE,getIntent().getStringExtra(TYPE_MULTIPLE));
                    }
                    // The clicked album's image list is sent as a Serializable extra; position
                    // indexes dataList, the list given to the adapter.
                    intent.putExtra(EXTRA_IMAGE_LIST,
                            (Serializable) dataList.get(position).imageList);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }




}
