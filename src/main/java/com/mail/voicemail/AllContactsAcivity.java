/*
 * Shows the contacts list in a plain ListView with no title bar and keeps the screen on. Each time
 * the activity resumes, it creates a fresh static handler and rebuilds the list. A later message 8
 * on that handler rebuilds it again. The rebuild turns TabDispActivity.displayNameListold into
 * displayNameList through the inherited getIndexedList, then gives the shared list to a new
 * AllContactsAdapter.
 */
package com.mail.voicemail;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mail.voicemail.adapters.AllContactsAdapter;

import java.util.ArrayList;

/**
 * The Contacts tab: the contacts that use the app, with letter headings and a side index.
 */
public class AllContactsAcivity extends CustomListIndex {

	/**
	 * Replaced on every onResume, so a message posted here reaches the instance that resumed most
	 * recently; only what 8 triggers a refresh.
	 */
	public static Handler mHandler;
	ListView listViewAllContacts;
	TextView txtTitle;
	public Typeface fontNew;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.all_contacts_flipper);

		listViewAllContacts = (ListView) findViewById(R.id.listViewAllContacts);
		txtTitle = (TextView) findViewById(R.id.textViewTitleAllContacts);
		fontNew = Typeface.createFromAsset(getAssets(), "arial.ttf");
		txtTitle.setTypeface(fontNew);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8:
					showContacts();
					break;
				default:
					break;
				}
			}
		};
		showContacts();
	}

	private void showContacts() {
		// The name list is passed as both arguments, and the last two arguments are new lists held
		// by nothing else, so only the returned list is kept.
		ArrayList<String> indexed = getIndexedList(TabDispActivity.displayNameListold,
				TabDispActivity.displayNameListold, new ArrayList<String>(), new ArrayList<Integer>());
		// The list is cleared and refilled in place rather than replaced, so code holding a
		// reference to displayNameList sees the new contents.
		TabDispActivity.displayNameList.clear();
		TabDispActivity.displayNameList.addAll(indexed);
		// The inherited totalListSize must match the list just built before the adapter is
		// attached.
		totalListSize = TabDispActivity.displayNameList.size();
		listViewAllContacts.setAdapter(new AllContactsAdapter(this));
		getDisplayListOnChange(TabDispActivity.displayNameListold, "VmailContacts");
	}
}
