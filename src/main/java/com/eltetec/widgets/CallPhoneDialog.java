/*
 * Adds one static helper to the inherited dialog. It gathers every contact field into a single
 * list of ContentProviderOperations and applies them in one batch, so the raw contact and its data
 * rows are written in one call, which reports success or failure. Each data row finds its raw
 * contact through a back-reference to operation 0, which is why that insert must stay first in the
 * list.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The call / message / copy dialog for a number, as in the old client, plus saving a whole card to
 * the phone's address book.
 */
public class CallPhoneDialog extends com.bradatro.oa.widget.CallPhoneDialog {

	public CallPhoneDialog(Activity activity, String number, String name) {
		super(activity, number, name);
	}

	/**
	 * Adds one contact with its numbers, mail, QQ, address, note and card photo to the address
	 * book; empty values are left out. Returns whether the contact was written.
	 */
	public static boolean addContact2VCard(Context context, String name, String organisation, String[] phones,
			String email, String qq, String address, String note, String imgPath) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name create a raw contact tied to no account. This must be
		// operation 0, because every later row takes its RAW_CONTACT_ID from this operation's
		// result.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// A null or empty name adds no name row, yet the raw contact is still inserted.
		addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, organisation);
		// Each non-empty number becomes its own phone row; null or empty entries in the array are
		// skipped by addData.
		if (phones != null) {
			for (String phone : phones) {
				addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone);
			}
		}
		addData(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, email);
		if (!TextUtils.isEmpty(qq)) {
			// QQ needs a protocol column besides its value, so it cannot go through addData.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, qq)
					.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ).build());
		}
		addData(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, address);
		addData(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, note);
		if (!TextUtils.isEmpty(imgPath)) {
			// A path that cannot be decoded gives null, and the photo is simply left out.
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The decoded picture is re-encoded at full size as JPEG quality 80 and stored as
				// bytes in the photo row.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, out.toByteArray())
						.build());
			}
		}
		try {
			// Sends every operation at once. With only a name given, the batch holds two
			// operations: the raw contact and its name row.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing contacts permission, is printed and reported as
			// false.
			return false;
		}
	}

	/**
	 * Appends a data row of the given MIME type with one column set, linked to the raw contact at
	 * operation 0. A null or empty value adds nothing, so callers need not check first.
	 */
	private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, mimeType).withValue(key, value).build());
		}
	}
}
