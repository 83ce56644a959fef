package com.bradatro.businesscard;

import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;

import cn.sharp.android.ncr.ocr.OCRItems;

/**
 * Shows what was read from a business card ("ocritems") in the personal contact form, and passes
 * the form's result back.
 */
public class DisplayRecResult extends BaseActivity {
    private static final int ADD_PERSONAL_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCRItems items = (OCRItems) getIntent().getSerializableExtra("ocritems");
        Customer customer = new Customer();
        customer.setBriefName(items.getCompany());
        customer.setAddress(items.getAddress());
        customer.setPhone(items.getPhone());
        Contact contact = new Contact();
        contact.setName(items.getName());
        contact.setMobilePhone(items.getMobile());
        contact.setEmail(items.getEmail());
        Intent intent = new Intent(this, PersonalContactAdd.class);
        intent.putExtra("business_client", customer);
        intent.putExtra("business_contact", contact);
        startActivityForResult(intent, ADD_PERSONAL_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
