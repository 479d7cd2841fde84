/*
 * Token input field whose tokens are AndroidContact entries, each token view showing the email
 * address. Every constructor runs init. init forbids duplicate tokens, splits typed text on comma,
 * semicolon or space, and starts the async contacts load that later installs the suggestion
 * adapter. Emails go in and come out as sets of strings.
 */
package com.soldador.support.view.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.soldador.main.R;
import com.soldador.support.util.Str;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsAutoCompleteTextView extends TokenCompleteTextView<AndroidContact> {

	public ContactsAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public ContactsAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContactsAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	protected void init() {
		allowDuplicates(false);
		setSplitChar(new char[] { ',', ';', ' ' });
		ContactsAutoCompleteAdapter.loadContactsEmailsAsync(this);
	}

	@Override
	protected View getViewForObject(AndroidContact contact) {
		LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout)l.inflate(R.layout.view_android_contact_token,
				(ViewGroup)getParent(), false);
		((TextView)view.findViewById(R.id.name)).setText(contact.getEmail());
		return view;
	}

	@Override
	protected AndroidContact defaultObject(String completionText) {
		if (Str.isValidEmail(completionText)) {
			int index = completionText.indexOf('@');
			return new AndroidContact(completionText.substring(0, index), completionText, null);
		}
		return null;
	}

	/**
	 * Replaces all tokens. Each token gets a null name, so its name falls back to the email.
	 */
	public void setEmails(Set<String> emails) {
		clear();
		for (String email : emails) {
			addObject(new AndroidContact(null, email, null));
		}
	}

	public Set<String> getEmails() {
		// Turns any pending typed text into a token first, so an address not yet followed by a
		// split character is included.
		performCompletion();
		List<AndroidContact> contacts = getObjects();
		Set<String> emails = new HashSet<>();
		for (AndroidContact contact : contacts) {
			emails.add(contact.getEmail());
		}
		return emails;
	}
}
