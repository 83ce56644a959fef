/*
 * Shows a JSON array as a plain list screen. formJson turns each array element into its JSON text.
 * initView then expects that List<String> and binds one string per row through a local adapter
 * subclass.
 */
package com.eltetec.chat.ctchat.dofunction;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDoFunctionBuilder extends DoFunctionBuilder {

    @Override
    public Object formJson(String json) {
        // Each element must be a JSON object; for example [{"a":1},"x"] fails on the second
        // element because getJSONObject throws.
        List<String> datas = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            datas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                datas.add(jsonObject.toString());
            }
        } catch (JSONException e) {
            // Any parse error replaces the partly filled list with an empty one, so the caller
            // gets an empty list and never null.
            datas = new ArrayList<>();
        }
        return datas;
    }

    @Override
    public void initView(Activity activity, Object data) {
        // The layout is inflated without a parent and then becomes the whole content view,
        // replacing anything the activity showed before.
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_public_list, null);
        activity.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        class Adp extends AbstractAdapter<String> {
            public Adp(Context context, List<String> mDatas) {
                super(context, mDatas, R.layout.dofunction_return_list_item);
            }

            @Override
            public void convert(BaseViewHolder holder, String item, int position) {
                holder.setText(R.id.name, item);
            }
        }
        // The unchecked cast assumes data came from this class's formJson; any other type fails
        // here with a ClassCastException.
        Adp adp = new Adp(activity, (List<String>) data);
        listView.setAdapter(adp);
    }

}
