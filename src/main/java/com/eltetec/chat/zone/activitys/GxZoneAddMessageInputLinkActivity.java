package com.eltetec.chat.zone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群空间添加图片或链接的输入链接或粘贴一步
 *
 */
public class GxZoneAddMessageInputLinkActivity extends BaseActivity {

    //链接地址
    private String httpUrl;
    //链接编辑框
    private EditText linkContent;
    //下一步
    private TextView nextBT;
    //剪切板
    private ClipboardManager clipboardManager;

    private  String groupId;

    //发送类型
    private String sendType;
    private  Pattern pattern;

    private  TextView topTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("groupId")){
            groupId=getIntent().getStringExtra("groupId");
        }
        if(getIntent().hasExtra("sendType")){
            sendType=getIntent().getStringExtra("sendType");
        }
        setContentView(R.layout.gx_zone_add_message_input_link);
        linkContent= (EditText)findViewById(R.id.link_content);
        linkContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 800 or more characters this only shows a toast on each edit; the text itself
                // is not cut here.
                if(s.toString().length()>=800){
                    ToastUtil.showToast(GxZoneAddMessageInputLinkActivity.this,"最多输入800个字符");
                }
            }
        });
        pattern=Pattern.compile("(http://|ftp://|https://|www){0,1}[^一-龥\\s]*?\\.(com|net|cn|me|tw|fr)[^一-龥\\s]*");
        initTopView();
    }

    /**
     * 初始化头部的view
     */
    private void initTopView() {
        ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        topTitle.setText("输入链接");
        nextBT= (TextView) findViewById(R.id.syrenia_topview_btnOk);
        nextBT.setText("下一步");
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否输入链接
                if(TextUtils.isEmpty(linkContent.getText().toString().trim())){
                    ToastUtil.showToast(GxZoneAddMessageInputLinkActivity.this, 2, "请输入链接");
                    return;
                }else{
                    httpUrl=linkContent.getText().toString().trim();
                    if(!httpUrl.startsWith("http://")&&!httpUrl.startsWith("https://")){
                        httpUrl="http://"+httpUrl;
                    }
                   Matcher m=pattern.matcher(httpUrl);
                    if(m.find()){
                        Intent addLinkIntent=new Intent(GxZoneAddMessageInputLinkActivity.this, GxZoneAddMessageLinkActivity.class);
                        // The extras are passed on only when this screen received them itself.
                        if(getIntent().hasExtra("groupId"))
                         addLinkIntent.putExtra("groupId",groupId);
                        addLinkIntent.putExtra("linkURL",m.group(0));
                        if(getIntent().hasExtra("sendType")){
                            addLinkIntent.putExtra("sendType",sendType);
                        }
                        // The code 105 is checked again in onActivityResult.
                        startActivityForResult(addLinkIntent, 105);
                    }else{
                        //url不正确，请重新输入
                        ToastUtil.showToast(GxZoneAddMessageInputLinkActivity.this, 2, "输入的链接不正确");
                        return;
                    }
                }
            }
        });
        clipboardManager= (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(clipboardManager==null){
            clipboardManager= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
       // The whole clipboard text, not only the matched part, replaces the box content on every
       // resume, including after returning from the next screen.
       if(clipboardManager.getText()!=null){
            String msg=clipboardManager.getText().toString();
            if(!TextUtils.isEmpty(msg)){
              Matcher m= pattern.matcher(msg);
                if(m.find()){
                    linkContent.setText(msg);
                }
            }
       }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
           if(requestCode==105){
               // The link screen's result intent is passed back unchanged to this screen's caller.
               setResult(RESULT_OK,data);
               finish();
           }
        }

    }

}
