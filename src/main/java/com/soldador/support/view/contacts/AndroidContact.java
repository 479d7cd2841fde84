/*
 * Holds one contact's display name, email address and optional contacts-provider id for the token
 * autocomplete. Identity rests on the email alone: equals, hashCode and toString all use it. Two
 * entries with the same address therefore collapse in a HashSet even when their names differ.
 */
package com.soldador.support.view.contacts;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;

class AndroidContact implements Serializable {

	// Fields.
	private String mEmail;
	private String mContactId;
	private String mName;

	public AndroidContact(String name, String email, String contactId) {
		super();
		mName = name;
		mEmail = email;
		mContactId = contactId;
		if (mName == null) {
			mName = mEmail;
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String newValue) {
		this.mName = newValue;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String newValue) {
		this.mEmail = newValue;
	}

	public String getContactId() {
		return mContactId;
	}

	public void setContactId(String newValue) {
		this.mContactId = newValue;
	}

	/**
	 * @return Contact photo uri or null.
	 */
	public Uri getPhotoUri() {
		// Without a stored id there is no provider row to point at; otherwise the id is parsed as
		// a long, appended to the contacts URI, and the photo directory is appended after it.
		if (!TextUtils.isEmpty(mContactId)) {
			return Uri.withAppendedPath(
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(mContactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		}
		return null;
	}

	/**
	 * True when the name was copied from the email in the constructor or simply equals it; mName
	 * must be non-null here.
	 */
	public boolean justEmail() {
		return mName.equals(mEmail);
	}

	/**
	 * Case-sensitive substring match against the name, then the email; a null field is skipped
	 * rather than matched.
	 */
	public boolean matches(String filter) {
		if (mName != null && mName.contains(filter)) {
			return true;
		}
		if (mEmail != null && mEmail.contains(filter)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Based on the email only, matching equals.
		return mEmail.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AndroidContact)) {
			return false;
		}
		AndroidContact other = (AndroidContact) o;
		return mEmail.equals(other.mEmail);
	}

	@Override
	public String toString() {
		return mEmail;
	}
}
