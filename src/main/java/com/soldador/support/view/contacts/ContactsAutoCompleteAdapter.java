/*
 * Loads the email addresses from the device contacts on a background thread and supplies them as
 * filterable suggestions to a ContactsAutoCompleteTextView. The permission check decides whether
 * the query runs at all. When it does not, an adapter is still installed, just with an empty list.
 * Results are posted to the UI handler before setAdapter is called, because views must be touched
 * on the main thread. Each dropdown row shows the name, the email unless it equals the name, and
 * the contact photo.
 */
package com.soldador.support.view.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tokenautocomplete.FilteredArrayAdapter;
import com.soldador.main.R;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.compat.PermissionRequester;
import com.soldador.support.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ContactsAutoCompleteAdapter extends FilteredArrayAdapter<AndroidContact> {

	/**
	 * The permission is marked non-mandatory, and the boolean passed to the callback decides
	 * whether contacts are queried or an empty list is used.
	 */
	public static void loadContactsEmailsAsync(
			final ContactsAutoCompleteTextView theCompleteTextView
	) {
		PermissionRequester requester = PermissionRequester.build(Manifest.permission.READ_CONTACTS,
				loadContacts -> loadContactsEmails(theCompleteTextView, loadContacts));
		requester.setMandatory(false);
		requester.check();
	}

	private static void loadContactsEmails(
			final ContactsAutoCompleteTextView theCompleteTextView, boolean loadContacts
	) {
		final Handler uiHandler = AppActivity.getUiHandler();
		new Thread() {
			@Override
			public void run() {
				List<AndroidContact> contactsList;
				if (loadContacts) {
					Set<AndroidContact> contacts = getContactEmails();
					contactsList = new ArrayList<>(contacts.size());
					contactsList.addAll(contacts);
				} else {
					contactsList = new ArrayList<>();
				}

				uiHandler.post(() -> {
					theCompleteTextView.setAdapter(new ContactsAutoCompleteAdapter(
							theCompleteTextView.getContext(),
							android.R.layout.simple_list_item_1,
							contactsList
					));
				});
			}
		}.start();
	}

	/**
	 * Queries the email data table, so a contact with three addresses yields three rows. The
	 * HashSet keeps one entry per distinct address, because AndroidContact equality is by email.
	 * HashSet.add ignores later duplicates, so the first row read wins.
	 */
	private static Set<AndroidContact> getContactEmails() {
		Set<AndroidContact> emailSet = new HashSet<>();
		ContentResolver cr = AppActivity.get().getContentResolver();

		String[] PROJECTION = new String[] {ContactsContract.RawContacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
				null, null, null);
		// A null cursor gives an empty set rather than an error.
		if (cursor == null) {
			return emailSet;
		}

		if (cursor.moveToFirst()) {
			do {
				String emailId = cursor.getString(cursor.getColumnIndex(ContactsContract
						.CommonDataKinds.Email.DATA));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract
						.Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract
						.CommonDataKinds.Email.CONTACT_ID));

				// Rows without an address are skipped, since hashing and equality depend on a
				// non-null email.
				if (emailId != null) {
					emailSet.add(new AndroidContact(name, emailId, contactId));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return emailSet;
	}

	public ContactsAutoCompleteAdapter(Context context, int resId, List<AndroidContact> objects) {
		super(context, resId, objects);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// Inflates only when no recycled row is offered; a reused row has every field below
		// overwritten.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
					.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_android_contact_dropdown, parent, false);
		}

		AndroidContact contact = getItem(position);

		TextView txtName = (TextView) convertView.findViewById(R.id.contact_name);
		txtName.setText(contact.getName());

		// INVISIBLE keeps the email view's layout space, and the else branch must reset visibility
		// because a recycled row may arrive hidden.
		if (contact.justEmail()) {
			convertView.findViewById(R.id.contact_email).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.contact_email).setVisibility(View.VISIBLE);
			TextView txtEmail = (TextView) convertView.findViewById(R.id.contact_email);
			txtEmail.setText(contact.getEmail());
		}

		CircleImageView thumb = (CircleImageView) convertView.findViewById(R.id.contact_image);
		// getPhotoUri gives null for contacts without an id, such as addresses built from typed
		// text.
		thumb.setImageURI(contact.getPhotoUri());
		return convertView;
	}

	@Override
	protected boolean keepObject(AndroidContact object, String mask) {
		// Called by FilteredArrayAdapter with the typed text for each item; the match is
		// case-sensitive.
		return object.matches(mask);
	}
}
