/*
 * Lets the user search public accounts by keyword and open one of the results for details. The
 * search icon checks the input, search() empties the shown results, and searchOnLine() sends the
 * keyword with the user's IM number through PublicAccountService. On a successful reply the parsed
 * list becomes mData, the list of a new SearchListAdapter and the list view's tag. Tapping a row
 * reads its Account from that tag by position and starts PublicAccountInfoActivity for a result.
 * An OK result from that screen closes this one with OK as well.
 */
package com.eltetec.chat.publicaccount;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Account;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountSearchActivity extends BaseActivity {
    private EditText mEditTextCliet;
    private ListView accountListView;
    /**
     * After a successful search, mData, the adapter's list and the list view's tag are one object,
     * which is why clearing mData in search() also empties what the adapter and item clicks see.
     */
    private List<Account> mData;
    /**
     * Null until the first successful reply, so search() must check it before notifying.
     */
    private SearchListAdapter searchListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_search);

        // Created before any reply so that search() can clear it on the first search.
        mData = new ArrayList<Account>();
        initView();
    }

    private void initView() {
        ImageView button = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.syrenia_topview_title);
        titleText.setText("添加管信公号");

        TextView rightText = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        rightText.setVisibility(View.GONE);

        this.accountListView = (ListView) findViewById(R.id.clientlistView);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(PublicAccountSearchActivity.this, PublicAccountInfoActivity.class);
                // The tag holds the list from the last successful reply; position i indexes it
                // directly because the adapter shows that same list in the same order, and the
                // Account travels as a Serializable extra.
                intent.putExtra("account", (Serializable)((List<Account>)adapterView.getTag()).get(i));
                // The request code is never checked in onActivityResult; only the result code
                // matters there.
                startActivityForResult(intent, 1);

            }
        });

        this.mEditTextCliet = (EditText) findViewById(R.id.syrenia_search_box_input);
        this.mEditTextCliet.setHint("管信公号/名称");

        ImageView imageViewSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a blank or whitespace-only keyword is refused here, with a toast instead of
                // a request.
                if (TextUtils.isEmpty(mEditTextCliet.getText().toString().trim())) {
                    ToastUtil.showToast(PublicAccountSearchActivity.this, 2, "请输入关键字");
                }
                else {
                    search();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result, whatever its request code, finishes this screen and passes OK back to
        // whichever screen started it.
        if(resultCode == RESULT_OK) {

            this.setResult(RESULT_OK);
            finish();
        }

    }

    public void search() {
        // Clearing empties the same list object the adapter shows, so the adapter is notified at
        // once; on failure the list stays empty until the next success replaces both.
        mData.clear();
        if (searchListAdapter != null) {
            searchListAdapter.notifyDataSetChanged();
        }

        // The untrimmed text is sent, so leading or trailing spaces reach the server along with
        // the keyword.
        String keyword = mEditTextCliet.getText().toString();
        searchOnLine(keyword);
    }

    private void searchOnLine(String keyword) {

        JSONObject paramJson = new JSONObject();
        JsonUtil.setString(paramJson, "keyword", keyword);

        // The current user's IM number goes with the keyword on every search.
        JsonUtil.setString(paramJson, "userId", application.getContactService().getMyImNumber());

        PublicAccountService.getInstance(this).searchPublicAccounts(
                paramJson
                , new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json) {
                        try {
                            boolean success = json.getBoolean("success");
                            // A reply with success false, a missing field that throws
                            // JSONException, or a failed call all show the same not-found toast
                            // and leave the list empty.
                            if (success) {
                                JSONArray messagesJsonArray = json.getJSONArray("messages");
                                mData = JsonUtil.getAccountList2JsonArray(messagesJsonArray);

                                // A new adapter is built on each reply rather than refilling the
                                // old one, and the tag is set to the same list so item clicks
                                // index exactly what is shown.
                                searchListAdapter = new SearchListAdapter(mData);
                                accountListView.setAdapter(searchListAdapter);
                                accountListView.setTag(mData);
                                // A successful but empty result still installs the empty adapter,
                                // then shows the not-found toast.
                                if (mData.size() == 0) {
                                    ToastUtil.showToast(PublicAccountSearchActivity.this, 2, "没有找到相关公众号");
                                }
                            } else {
                                ToastUtil.showToast(PublicAccountSearchActivity.this, 2, "没有找到相关公众号");
                            }

                        } catch (JSONException e) {
                            ToastUtil.showToast(PublicAccountSearchActivity.this, 2, "没有找到相关公众号");
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtil.showToast(PublicAccountSearchActivity.this, 2, "没有找到相关公众号");
                    }
                }
        );


    }

    /**
     * Caches a row's three child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHold{
        ImageView imageViewIcon;
        TextView textViewName;
        TextView textViewContex;
    }

    class SearchListAdapter extends BaseAdapter {

        private List<Account> accountList;
        public SearchListAdapter(List<Account> mData){
            accountList = mData;
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int i) {
            return accountList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions in the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHold holder = null;
            // A recycled view already carries its ViewHold from an earlier pass, so only new rows
            // are inflated and tagged.
            if(view == null)
            {
                holder = new ViewHold();
                view = getLayoutInflater().inflate(R.layout.mygroup_listview_item, null);
                holder.imageViewIcon = (ImageView)view.findViewById(R.id.item_icon);
                holder.textViewName = (TextView) view.findViewById(R.id.item_name);
                holder.textViewContex = (TextView) view.findViewById(R.id.item_count);
                view.setTag(holder);

            }else{

                holder = (ViewHold)view.getTag();
            }

            Account a = accountList.get(i);
            // A null entry leaves the row's views as they were set before.
            if (a != null){
                try {
                    holder.textViewName.setText(a.getName());
                    holder.textViewContex.setText(a.getBelongName());

                    // Accounts without a logo string get the default group drawable; otherwise the
                    // logo is treated as Base64 image data and decoded each time the row is bound.
                    if (TextUtils.isEmpty(a.getLogo())) {
                        holder.imageViewIcon.setBackgroundResource(R.drawable.group_department);
                    }
                    else {
                        holder.imageViewIcon.setBackgroundDrawable(new BitmapDrawable(
                                PublicAccountService.getInstance(PublicAccountSearchActivity.this).stringToBitmap(a.getLogo())));
                    }
                } catch (Exception ex) { ex.printStackTrace();   }
            }

            return view;
        }
    }


}
