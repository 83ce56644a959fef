/*
 * Sends the business-card image named by the "cardPath" extra to the card recognition service,
 * then shows each recognised field and fills a new personal contact from it. When a company,
 * address, title or landline list has exactly one usable value, that value is shown and written to
 * the contact at once. When a list has any other count, it becomes a single-choice list, and the
 * checked row is copied into the contact only when "next" is tapped. The "startActivityType" extra
 * decides whether "next" opens the contact save screen or the new-customer screen. Either screen
 * reports back under request code 100, which closes this activity.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.customer.CustomerAddAActivity;
import com.eltetec.res.R;
import com.eltetec.services.bcrservice.BCRCloudBack;
import com.eltetec.services.bcrservice.BCRCloudResultInfo;
import com.eltetec.services.bcrservice.BCRService;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.widgets.ListViewForScrollView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalContactAddCardScanActivity extends BaseActivity {
    /**
     * Recognised card data; set only by a successful decode whose result holds a vCard, and read
     * by every init method.
     */
    private VCard vCard;
    private TextView nextTxt;
    private String cardScanImgPath;
    /**
     * Stays null until the decode callback succeeds, so the "next" handler does nothing before
     * recognition finishes.
     */
    private BCRCloudResultInfo bcrInfo;
    private ImageView cardScanImg;
    private LinearLayout layoutList;
    private CrmPersonalContact personalContact;
    private String startActivityType;
    /**
     * Candidate lists filled once per decode; initPersonalContact later reads their check flags,
     * so they must outlive the views built from them.
     */
    private List<Item> compList = new ArrayList<Item>();
    private List<Item> addressList = new ArrayList<Item>();
    private List<Item> telPhoneList = new ArrayList<Item>();
    private List<Item> dutyList = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardScanImgPath = getIntent().getStringExtra("cardPath");
        startActivityType = getIntent().getStringExtra("startActivityType");
        personalContact = new CrmPersonalContact();
        setContentView(R.layout.activity_cus_contact_add_cardscan);
        initTopView("名片识别", "下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when recognition has produced a result image path; the contact is
                // completed from the list choices before it is handed to the next screen.
                if (bcrInfo != null &&  bcrInfo.getResultCardPath() != null && !TextUtils.isEmpty(bcrInfo.getResultCardPath())) {
                    initPersonalContact();
                    // An empty type and MyContact both lead to the save screen; any other
                    // unmatched type leaves the tap with no visible effect.
                    if (TextUtils.isEmpty(startActivityType)) {
                        startSaveCardScanActivity();
                    } else if (startActivityType.equals(CardScanStartActivityType.MyContact.name())) {
                        startSaveCardScanActivity();
                    } else if (startActivityType.equals(CardScanStartActivityType.MyCustomerContact.name())) {
                        startMyCustomerContact();
                    }

                }

            }
        });

        nextTxt = (TextView) findViewById(R.id.next_tv);
        // Hidden until a successful decode turns it into the retake button in nextTvListener.
        nextTxt.setVisibility(View.GONE);
        cardScanImg = (ImageView) findViewById(R.id.im_cus_contact_card_scan_detail);
        layoutList = (LinearLayout) findViewById(R.id.details_list);
        // Decoding runs through a callback, so the field views and the retake button appear only
        // after the service answers.
        startCodeScan2BCR(cardScanImgPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both forwarding methods use request code 100. A returned id other than -1 opens
                // the contact details and is copied into this activity's own intent, which goes
                // back to the caller as the result.
                case 100:
                    if (data.hasExtra("id") && data.getLongExtra("id", -1) != -1) {
                        Intent i = new Intent(PersonalContactAddCardScanActivity.this, PersonalContactBaseDetailsActivity.class);
                        i.putExtra("id", data.getLongExtra("id", -1));
                        PersonalContactAddCardScanActivity.this.startActivity(i);
                        getIntent().putExtra("id", data.getLongExtra("id", -1));
                    }
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the hidden top-bar text into a retake button that opens the card scanner again,
     * passing the same start type on.
     */
    private void nextTvListener() {
        nextTxt.setVisibility(View.VISIBLE);
        nextTxt.setText("重拍");
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalContactAddCardScanActivity.this, BusCardScanActivity.class);
                intent.putExtra("startActivityType", startActivityType);
                PersonalContactAddCardScanActivity.this.startActivityForResult(intent, 11);
                PersonalContactAddCardScanActivity.this.finish();
            }
        });
    }


    /**
     * Sends the contact with a fresh, empty customer wrapped for binding, so the customer screen
     * starts blank but has the card contact. The result image path is added only when non-empty.
     */
    private void startMyCustomerContact() {
        CrmCustomer c = new CrmCustomer();
        BeanBindObject bo = new BeanBindObject(c);
        Intent intent = new Intent(this, CustomerAddAActivity.class);
        intent.putExtra("PersonalContact", personalContact);
        if (! TextUtils.isEmpty(bcrInfo.getResultCardPath())) {
            intent.putExtra("cardScanImgPath", bcrInfo.getResultCardPath());
        }
        intent.putExtra("binding_object_extra", bo);
        startActivityForResult(intent, 100);
    }


    /**
     * Wraps the filled contact for binding and passes the recognised card image path along.
     */
    private void startSaveCardScanActivity() {
        Intent intent = new Intent(this, PersonalContactAddCardScanSaveActivity.class);
        BeanBindObject bo = new BeanBindObject(personalContact);
        intent.putExtra("binding_object_extra", bo);
        intent.putExtra("cardPath", bcrInfo.getResultCardPath());
        startActivityForResult(intent, 100);
    }

    /**
     * Builds the rows in a fixed order: name, first telephone as mobile, company, address, title,
     * email, landlines, QQ from the X-MS-IMADDRESS extended property, then the first URL, which is
     * stored as the contact's note. Each single value gets a row followed by a divider.
     */
    private void initView() {

        if (vCard.getFormattedName() != null && !TextUtils.isEmpty(vCard.getFormattedName().getValue())) {
            layoutList.addView(new CheckBoxTextView(this, "姓名：", vCard.getFormattedName().getValue()));
            layoutList.addView(addLine());
            personalContact.setName(vCard.getFormattedName().getValue());
        }
        // Only the first telephone entry is treated as the mobile number; initTelPhone handles the
        // full list.
        if (vCard.getTelephoneNumbers() != null && vCard.getTelephoneNumbers().size() > 0 && !TextUtils.isEmpty(vCard.getTelephoneNumbers().get(0).getText())) {
            layoutList.addView(new CheckBoxTextView(this, "手机：", vCard.getTelephoneNumbers().get(0).getText()));
            layoutList.addView(addLine());
            personalContact.setMobile(vCard.getTelephoneNumbers().get(0).getText());
        }
        initComp();
        initAddress();
        initDuty();
        if (vCard.getEmails() != null && vCard.getEmails().size() > 0) {
            layoutList.addView(new CheckBoxTextView(this, "邮箱：", vCard.getEmails().get(0).getValue()));
            personalContact.setEmail(vCard.getEmails().get(0).getValue());
            layoutList.addView(addLine());
        }
        initTelPhone();
        if (vCard.getExtendedProperty("X-MS-IMADDRESS") != null) {
            layoutList.addView(new CheckBoxTextView(this, "QQ：", vCard.getExtendedProperty("X-MS-IMADDRESS").getValue()));
            personalContact.setQq(vCard.getExtendedProperty("X-MS-IMADDRESS").getValue());
            layoutList.addView(addLine());
        }
        if (vCard.getUrls() != null && vCard.getUrls().size() > 0) {
            layoutList.addView(new CheckBoxTextView(this, "网址：", vCard.getUrls().get(0).getValue()));
            personalContact.setNote(vCard.getUrls().get(0).getValue());
            layoutList.addView(addLine());
        }
    }

    /**
     * Runs only when the card has two or more telephone entries. It lists every non-empty one, the
     * first included, as a landline candidate.
     */
    private void initTelPhone() {

        if (vCard.getTelephoneNumbers() != null && vCard.getTelephoneNumbers().size() > 1) {

            if (vCard.getTelephoneNumbers() != null && vCard.getTelephoneNumbers().size() > 1) {
                for (Telephone t : vCard.getTelephoneNumbers()) {
                    if (!TextUtils.isEmpty(t.getText())) {
                        telPhoneList.add(new Item("固话：", t.getText(), false));
                    }
                }
            }

            // If exactly one entry survives the empty-text filter, it is set directly as the
            // phone. Any other count, including zero, produces a selection list.
            if (telPhoneList.size() == 1) {
                layoutList.addView(new CheckBoxTextView(this, telPhoneList.get(0).name, telPhoneList.get(0).value));
                personalContact.setPhone(telPhoneList.get(0).value);
                layoutList.addView(addLine());

            } else {
                singleSelectListView(telPhoneList);
            }

        }
    }

    /**
     * Adds a list whose rows toggle their Item's check flag. The list keeps its own items, so the
     * choice is read back from those same items in initPersonalContact.
     */
    private void singleSelectListView(List<Item> list) {

        ListViewForScrollView listView = new ListViewForScrollView(this);
        listView.setBackgroundResource(R.drawable.geb_view_onclick);
        CompAdapter compAdapter = new CompAdapter(this, list);
        listView.setAdapter(compAdapter);
        listView.setDivider(null);
        layoutList.addView(listView);
    }

    /**
     * A divider 0.8dp high with a 2dp top margin, spanning the full width, drawn in the
     * isHoliday_BgColor resource colour.
     */
    private View addLine() {

        TextView view = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = PxUtil.dip2px(this, 0.8f);
        lp.setMargins(0, PxUtil.dip2px(this, 2), 0, 0);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.isHoliday_BgColor));
        return view;
    }


    /**
     * Collects non-empty job titles. One title is set as the duty at once; any other count becomes
     * a selection list.
     */
    private void initDuty() {
        if (vCard.getTitles() != null && vCard.getTitles().size() != 0) {
            for (Title t : vCard.getTitles()) {
                String s = t.getValue();

                if (!TextUtils.isEmpty(s)) {
                    dutyList.add(new Item("职务：", s, false));
                }
            }

            if (dutyList.size() == 1) {
                layoutList.addView(new CheckBoxTextView(this, "职务：", dutyList.get(0).value));
                personalContact.setDuty(dutyList.get(0).value);
                layoutList.addView(addLine());
            } else {
                singleSelectListView(dutyList);
            }
        }
    }

    /**
     * One selectable candidate: the row label, the recognised text, and whether the user has
     * picked it.
     */
    class Item {
        String name;  //公司 ， 地址， 职务， 固话
        String value; //具体属性
        boolean check;

        Item(String name, String value, boolean check) {
            this.name = name;
            this.value = value;
            this.check = check;
        }
    }

    /**
     * Each address becomes the locality joined directly to the street with no separator, or the
     * street alone when the locality is empty. For example, locality "X" with street "Y" gives
     * "XY".
     */
    private void initAddress() {
        if (vCard.getAddresses() != null && vCard.getAddresses().size() != 0) {
            for (Address address : vCard.getAddresses()) {
                String s;
                if (!TextUtils.isEmpty(address.getLocality())) {
                    s = address.getLocality() + address.getStreetAddress();
                } else {
                    s = address.getStreetAddress();
                }

                if (!TextUtils.isEmpty(s)) {
                    addressList.add(new Item("地址：", s, false));
                }
            }

            // Exactly one usable address is applied right away; zero or several addresses go to a
            // selection list.
            if (addressList.size() == 1) {
                layoutList.addView(new CheckBoxTextView(this, addressList.get(0).name, addressList.get(0).value));
                personalContact.setAddress(addressList.get(0).value);
                layoutList.addView(addLine());
            } else {
                singleSelectListView(addressList);
            }

        }
    }


    /**
     * Shared by all four candidate lists: each row binds an Item's label, value and check state to
     * the check_box_item layout.
     */
    public class CompAdapter extends AbstractAdapter<Item> {
        private List<Item> itemList;

        public CompAdapter(Context context, List<Item> mDatas) {
            super(context, mDatas, R.layout.check_box_item);
            itemList = mDatas;
        }

        @Override
        public void convert(BaseViewHolder helper, Item item, final int position) {

            helper.setText(R.id.title, item.name);
            helper.setText(R.id.content, item.value);
            CheckBox checkBox = (CheckBox) helper.getView(R.id.box);
            checkBox.setChecked(item.check);

            // Only tapping the content text selects a row. The final position captured here is the
            // index passed to selectBox.
            helper.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBox(position);
                }
            });


        }

        /**
         * Keeps the selection single: the tapped index is checked and every other item cleared,
         * then the list redraws. For example, tapping position 2 of three items leaves 0 and 1
         * unchecked and 2 checked.
         */
        public void selectBox(int position) {

            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                if (position == i) {
                    item.check = true;
                } else {
                    item.check = false;
                }

            }
            notifyDataSetChanged();
        }
    }


    /**
     * Each organisation can hold several values, such as nested unit names. Every non-empty value
     * becomes its own company candidate.
     */
    private void initComp() {
        if (vCard.getOrganizations() != null && vCard.getOrganizations().size() != 0) {
            for (Organization o : vCard.getOrganizations()) {
                for (String s : o.getValues()) {
                    if (!TextUtils.isEmpty(s)) {
                        compList.add(new Item("公司：", s, false));
                    }
                }
            }


            if (compList.size() == 1) {
                layoutList.addView(new CheckBoxTextView(this, compList.get(0).name, compList.get(0).value));
                personalContact.setCompany(compList.get(0).value);
                layoutList.addView(addLine());
            } else {
                singleSelectListView(compList);
            }

        }
    }


    /**
     * A null path does nothing; an empty path, or a file that is missing or zero bytes long, only
     * shows a toast. Otherwise the image and the device id are sent to the recognition service.
     */
    private void startCodeScan2BCR(String cardScanImgPath) {

        if (cardScanImgPath != null) {
            if (!TextUtils.isEmpty(cardScanImgPath) && new File(cardScanImgPath).exists() && new File(cardScanImgPath).length() > 0) {

                TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                BCRService.getInstance(this).cardDecode(cardScanImgPath, deviceId, new BCRCloudBack() {
                    @Override
                    public void success(BCRCloudResultInfo bcrCloudResultInfo) {
                        bcrInfo = bcrCloudResultInfo;
                        // A successful call without a vCard means the card could not be read, so
                        // no rows or retake button are created.
                        if (bcrInfo.getvCard() == null) {  //识别名片失败
                            ToastUtil.showToast(PersonalContactAddCardScanActivity.this, "识别名片失败，请重试");
                        } else {
                            vCard = bcrInfo.getvCard();
                            try {
                                if (!TextUtils.isEmpty(bcrInfo.getResultCardPath())) {

                                    // The preview loads the processed result image, not the
                                    // original capture, and tapping it opens that image in the
                                    // full-screen viewer.
                                    cardScanImg.setImageBitmap(BitmapUtil.revitionImageSize(bcrInfo.getResultCardPath()));
                                    cardScanImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<String> imgList = new ArrayList<String>();
                                            imgList.add(bcrInfo.getResultCardPath());
                                            ShowImgUtil.show(PersonalContactAddCardScanActivity.this, 0, imgList);
                                        }
                                    });

                                }
                            } catch (IOException e) {
                                // A failure to load the preview is only logged, so the fields
                                // below are still built.
                                e.printStackTrace();
                            }

                            // Runs after the preview attempt whether or not it loaded: shows the
                            // retake button, then builds the field rows from vCard.
                            nextTvListener();
                            initView();
                        }

                    }

                    @Override
                    public void fail(Throwable t) {
                        ToastUtil.showToast(PersonalContactAddCardScanActivity.this, t);

                    }
                });

            } else {
                ToastUtil.showToast(this, getResources().getString(R.string.card_img_notexit));
            }
        }

    }


    /**
     * Copies the checked item from each list that has more than one candidate. Lists with exactly
     * one value were already applied in initView, and a multi-value list with nothing checked
     * leaves that field unset.
     */
    private void initPersonalContact() {
        if (personalContact != null) {

            if (compList.size() > 1) {
                for (Item i : compList) {
                    if (i.check) {
                        personalContact.setCompany(i.value);
                    }
                }
            }

            if (addressList.size() > 1) {
                for (Item i : addressList) {
                    if (i.check) {
                        personalContact.setAddress(i.value);
                    }
                }
            }

            if (telPhoneList.size() > 1) {
                for (Item i : telPhoneList) {
                    if (i.check) {
                        personalContact.setPhone(i.value);
                    }
                }
            }

            if (dutyList.size() > 1) {
                for (Item i : dutyList) {
                    if (i.check) {
                        personalContact.setDuty(i.value);
                    }
                }
            }


            // Sex is set to male for every contact created here, whatever the card says.
            personalContact.setSex(SexEnum.Male);


        }
    }
}
