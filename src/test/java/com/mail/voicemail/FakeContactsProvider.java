/*
 * Answers contact queries from the static CONTACTS list, so the app's contact import reads a fixed
 * set of people. A query on "/contacts" returns one row per entry, with its 1-based position as
 * the id. Any other query takes the id from the digits of the selection and returns that contact's
 * phone or email rows. Inserts, updates and deletes change nothing.
 */
package com.mail.voicemail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part in the tests: a small contacts provider for ContactsContract's authority.
 * Each contact is {name, phone or null, emails...}; ids are 1-based positions.
 */
public class FakeContactsProvider extends ContentProvider {

	/**
	 * Shared by every test. setUpContactsAndUsers clears and refills it before it registers the
	 * provider. Index 0 is the name, 1 the phone or null, and 2 onward the emails.
	 */
	static final List<String[]> CONTACTS = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts")) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
			for (int i = 0; i < CONTACTS.size(); i++)
				c.addRow(new Object[] { i + 1, CONTACTS.get(i)[0], CONTACTS.get(i)[1] == null ? "0" : "1" });
			return c;
		}
		// Every non-digit is removed, so a selection such as "contact_id = 2" gives 2, which is
		// list index 1, Bob. The args array is never read, and a selection with no digits makes
		// parseInt fail.
		String[] contact = CONTACTS.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1);
		MatrixCursor c = new MatrixCursor(new String[] { "data1", "data2" });
		if (path.equals("/data/phones") && contact[1] != null)
			c.addRow(new Object[] { contact[1], 2 });
		if (path.equals("/data/emails"))
			for (int i = 2; i < contact.length; i++)
				c.addRow(new Object[] { contact[i], 1 });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
