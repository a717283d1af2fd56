/*
 * Checks TabDispActivity after sign-in: its four tabs open the mailbox, contacts, help and more
 * screens, and the contact import keeps only people who use the app. Imported app contacts are
 * cached in a SQLite table and reloaded on the next start even when the device contacts are gone.
 * The outbox list is saved when the activity is destroyed and restored on restart. The contacts
 * tab adds letter headings and a side index whose touch selects the heading's row, and help shows
 * its usage text in an alert.
 */
package com.mail.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mail.voicemail.dao.Outbox;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsTest extends AppTestBase {

	@Test
	public void fourTabsOpenTheirScreens() throws Exception {
		setUpContactsAndUsers();
		TabDispActivity tabs = signedInTabs(annId, "ann@example.com", "secret1");
		Activity mailbox = openTab(tabs, 0);
		assertTrue(mailbox instanceof MailboxActivity);
		assertNotNull(mailbox.findViewById(R.id.viewFlipperMailboxes));
		Activity contacts = openTab(tabs, 1);
		assertTrue(contacts instanceof AllContactsAcivity);
		assertNotNull(contacts.findViewById(R.id.listViewAllContacts));
		Activity help = openTab(tabs, 2);
		assertTrue(help instanceof HelpActivity);
		assertNotNull(help.findViewById(R.id.buttonHowToUseVmail));
		Activity more = openTab(tabs, 3);
		assertTrue(more instanceof MoreActivity);
		assertNotNull(more.findViewById(R.id.viewFlipperMore));
	}

	@Test
	public void contactImportKeepsTheAppUsersAndTheNextStartLoadsThem() throws Exception {
		setUpContactsAndUsers();
		TabDispActivity tabs = signedInTabs(bobId, "bob@example.com", "secret2");
		runTasks();
		// Of the four imported contacts, only the two app users are kept in displayNameListold.
		assertEquals(Arrays.asList("Ann Lee", "Bob"), TabDispActivity.displayNameListold);
		assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), TabDispActivity.primaryEmailListold);
		assertEquals(4, Constants.contactsList.size());
		SQLiteDatabase db = tabs.openOrCreateDatabase("YouHaveGotVoicemailDatabase.db", Context.MODE_PRIVATE, null);
		// The imported app users are stored in APP_CONTACTS_TABLE with contactType "app".
		Cursor c = db.rawQuery("select contactEmail, contactType from APP_CONTACTS_TABLE order by contactEmail", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("ann@example.com", c.getString(0));
		assertEquals("app", c.getString(1));
		c.close();
		db.close();

		// Empties the fake device contacts and the in-memory lists, so the restart below can only
		// load contacts from the database.
		FakeContactsProvider.CONTACTS.clear();
		TabDispActivity.displayNameListold.clear();
		Constants.contactsList.clear();
		Robolectric.buildActivity(TabDispActivity.class).setup();
		assertEquals(Arrays.asList("Ann Lee", "Bob"), TabDispActivity.displayNameListold);
		assertEquals(2, Constants.contactsList.size());
		assertEquals("app", Constants.contactsList.get(0).contactType);
	}

	@Test
	public void theOutboxSurvivesARestart() throws Exception {
		createUser("Ann", "ann@example.com", "secret1");
		signedInTabs(1, "ann@example.com", "secret1");
		org.robolectric.android.controller.ActivityController<TabDispActivity> c = Robolectric
				.buildActivity(TabDispActivity.class).setup();
		// An outbox entry added in memory before destroy must come back after a fresh start, with
		// checkListOutBox holding its index 0.
		Outbox outbox = new Outbox();
		outbox.setToName(new ArrayList<String>(Arrays.asList("Bob")));
		outbox.setToEmail(new ArrayList<String>(Arrays.asList("bob@example.com")));
		outbox.setVoiceFile("/data/voice_1.wav");
		outbox.setDateTime("2026-12-01 10:00:00");
		Constants.outboxList.add(outbox);
		c.pause().stop().destroy();

		Constants.outboxList.clear();
		Robolectric.buildActivity(TabDispActivity.class).setup();
		assertEquals(1, Constants.outboxList.size());
		assertEquals("bob@example.com", Constants.outboxList.get(0).getToEmail().get(0));
		assertEquals("/data/voice_1.wav", Constants.outboxList.get(0).getVoiceFile());
		assertEquals(Arrays.asList(0), Constants.checkListOutBox);
	}

	@Test
	public void contactsTabListsAppContactsWithHeadingsAndASideIndex() throws Exception {
		setUpContactsAndUsers();
		TabDispActivity tabs = signedInTabs(bobId, "bob@example.com", "secret2");
		AllContactsAcivity contacts = openTab(tabs, 1);
		ListView list = (ListView) contacts.findViewById(R.id.listViewAllContacts);
		// The list stays empty until the first contact import ends.
		assertEquals(0, list.getAdapter().getCount());
		runTasks(); // the first contact import ends
		// A letter heading is put before each name group, so Bob's heading "B" sits at position 2.
		assertEquals(Arrays.asList("A", "Ann Lee", "B", "Bob"), TabDispActivity.displayNameList);
		assertEquals(4, list.getAdapter().getCount());
		LinearLayout side = (LinearLayout) contacts.findViewById(R.id.sideIndex);
		assertEquals(2, side.getChildCount());
		assertEquals("B", ((TextView) side.getChildAt(1)).getText().toString());

		int height = contacts.sideIndexHeight;
		long now = SystemClock.uptimeMillis();
		// With two letters in the index, a touch at 3/4 of its height falls in the second half,
		// picks "B" and selects row 2.
		side.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, height * 3 / 4f, 0));
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void helpShowsHowToUseVmail() throws Exception {
		createUser("Ann", "ann@example.com", "secret1");
		HelpActivity help = openTab(signedInTabs(1, "ann@example.com", "secret1"), 2);
		click(help, R.id.buttonHowToUseVmail);
		// The alert shows the how_to_use_vmail string resource.
		assertEquals(help.getString(R.string.how_to_use_vmail), latestAlertText());
	}
}
