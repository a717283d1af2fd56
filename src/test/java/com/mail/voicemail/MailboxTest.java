/*
 * Tests the Mailbox tab against the local server. Each test registers users, sends messages
 * through the server's upload and send calls, and opens tab 0 as Bob. It then checks the app's
 * static lists in Constants, the ListView adapters and what the server lists. AsyncTasks wait on a
 * paused executor, so a click that starts one must be followed by runTasks() before the checks.
 * The push tests pass intents straight to GCMIntentService. The last test opens the tab before the
 * first contact import has run.
 */
package com.mail.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MailboxTest extends AppTestBase {

	/**
	 * Used with server.clockShiftMs: -10 * DAY dates a message ten days back, outside the one-week
	 * page that the app first shows.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * A 12-byte RIFF/WAVE header with a zero size field. Its length is what the download check
	 * compares against.
	 */
	private static final byte[] WAV = new byte[] { 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E' };

	@Before
	public void media() {
		// Reports every media source as 1000 ms long, so MediaPlayer can prepare and play without
		// decoding real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The flipper's child index: 0 is the sender list, 1 one sender's messages and 2 the sent box,
	 * as the tests below use them.
	 */
	private static int page(MailboxActivity m) {
		return ((ViewFlipper) m.findViewById(R.id.viewFlipperMailboxes)).getDisplayedChild();
	}

	private static ListView list(MailboxActivity m, int id) {
		return (ListView) m.findViewById(id);
	}

	/**
	 * Ann sends Bob two messages and Bob sends Ann one. Bob's inbox collapses to one sender row
	 * with unread count 2. The two messages sit under her email in mapInbox, and the sent box
	 * names Ann by her registered name.
	 */
	@Test
	public void messagesLoadGroupedBySenderWithUnreadCounts() throws Exception {
		setUpContactsAndUsers();
		sendMessage(annId, "bob@example.com", "one.wav", WAV);
		sendMessage(annId, "bob@example.com", "two.wav", WAV);
		sendMessage(bobId, "ann@example.com", "three.wav", WAV);
		MailboxActivity m = openTabAsBob(0);

		assertEquals(Arrays.asList("ann@example.com"), Constants.inboxList);
		assertEquals(Arrays.asList("Ann"), Constants.mailboxNameList);
		assertEquals(Arrays.asList(2), Constants.unreadInboxListMain);
		assertEquals(2, Constants.mapInbox.get("ann@example.com").size());
		assertEquals(1, list(m, R.id.listViewInbox).getAdapter().getCount());
		assertEquals(1, Constants.sentboxList.size());
		assertEquals(Arrays.asList("Ann"), Constants.sentboxList.get(0).getToName());
		assertTrue(Constants.sentboxList.get(0).getVoiceFile().endsWith("three.wav"));
	}

	@Test
	public void aSendersMessagesAndTheSentBoxShowAWeekAtATime() throws Exception {
		setUpContactsAndUsers();
		// The first two messages are backdated ten days. The rest are current, so each list holds
		// one week's page plus an older page.
		server.clockShiftMs = -10 * DAY;
		sendMessage(annId, "bob@example.com", "old.wav", WAV);
		sendMessage(bobId, "ann@example.com", "oldsent.wav", WAV);
		server.clockShiftMs = 0;
		sendMessage(annId, "bob@example.com", "new1.wav", WAV);
		sendMessage(annId, "bob@example.com", "new2.png", WAV);
		sendMessage(bobId, "ann@example.com", "newsent.wav", WAV);
		MailboxActivity m = openTabAsBob(0);

		ListView senders = list(m, R.id.listViewInbox);
		senders.performItemClick(null, 0, 0);
		assertEquals(1, page(m));
		ListView messages = list(m, R.id.listViewSubInbox);
		// Only the two recent messages from Ann show at first. Load more adds the old one, making
		// 3, and then hides its button because nothing older is left.
		assertEquals(2, messages.getAdapter().getCount());
		assertTrue(m.findViewById(R.id.buttonLoadMoreInbox).isShown());
		click(m, R.id.buttonLoadMoreInbox);
		assertEquals(3, messages.getAdapter().getCount());
		assertTrue(!m.findViewById(R.id.buttonLoadMoreInbox).isShown());

		click(m, R.id.buttonSent);
		assertEquals(2, page(m));
		ListView sent = list(m, R.id.listViewSentBox);
		assertEquals(1, sent.getAdapter().getCount());
		click(m, R.id.buttonLoadMoreSentBox);
		// The sent box works the same way: 1 recent message, then 2 after load more.
		assertEquals(2, sent.getAdapter().getCount());
	}

	@Test
	public void listeningPlaysTheMessageAndMarksItRead() throws Exception {
		setUpContactsAndUsers();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x3 PNG, so the image path can decode it and the test can read its width back.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		sendMessage(annId, "bob@example.com", "photo.png", png.toByteArray());
		sendMessage(annId, "bob@example.com", "hello.wav", WAV);
		MailboxActivity m = openTabAsBob(0);
		list(m, R.id.listViewInbox).performItemClick(null, 0, 0);
		// Row 0 is hello.wav: the message list puts the newest first. The click downloads the
		// file, plays it and marks it read on both the device and the server.
		list(m, R.id.listViewSubInbox).performItemClick(null, 0, 0);
		runTasks();

		assertTrue(m.mediaPlayer.isPlaying());
		assertEquals("Y", Constants.mapInbox.get("ann@example.com").get(0).getIsRead());
		// The sender's unread count falls from 2 to 1, and to 0 after the image below is opened.
		assertEquals(Arrays.asList(1), Constants.unreadInboxListMain);
		assertEquals("Y", box(bobId, "inbox").getJSONObject(0).getString("isRead"));
		assertEquals(WAV.length, new java.io.File(m.strDownloadedFile).length());

		list(m, R.id.listViewSubInbox).performItemClick(null, 1, 1);
		runTasks();
		// An image message opens in an AlertDialog whose view is an ImageView holding the decoded
		// bitmap. The width of 4 shows the PNG bytes came through.
		ImageView shown = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		assertEquals(Arrays.asList(0), Constants.unreadInboxListMain);
		assertEquals("Y", box(bobId, "inbox").getJSONObject(1).getString("isRead"));
	}

	@Test
	public void editModeDeletesFromTheInboxAndTheSentBox() throws Exception {
		setUpContactsAndUsers();
		sendMessage(annId, "bob@example.com", "a.wav", WAV);
		sendMessage(annId, "bob@example.com", "b.wav", WAV);
		sendMessage(bobId, "ann@example.com", "c.wav", WAV);
		MailboxActivity m = openTabAsBob(0);
		list(m, R.id.listViewInbox).performItemClick(null, 0, 0);
		click(m, R.id.buttonEditInbox);
		list(m, R.id.listViewSubInbox).performItemClick(null, 0, 0);
		// In edit mode, checkListInbox holds one flag per row, and 1 marks a checked row. Clicking
		// row 0 of two gives [1, 0].
		assertEquals(Arrays.asList(1, 0), Constants.checkListInbox);
		click(m, R.id.buttonDeleteInbox);
		runTasks();
		assertEquals(1, box(bobId, "inbox").length());
		// Row 0 was the newer b.wav, so a.wav is what remains on the server.
		assertTrue(box(bobId, "inbox").getJSONObject(0).getString("voiceFile").endsWith("a.wav"));
		assertEquals(1, list(m, R.id.listViewSubInbox).getAdapter().getCount());
		list(m, R.id.listViewSubInbox).performItemClick(null, 0, 0);
		click(m, R.id.buttonDeleteInbox);
		runTasks();
		assertEquals(0, box(bobId, "inbox").length());
		// Deleting a sender's last message leaves the sender list, so the flipper goes back to
		// page 0.
		assertEquals(0, page(m));

		click(m, R.id.buttonSent);
		list(m, R.id.listViewSentBox).performItemClick(null, 0, 0);
		// The inbox delete button also removes a checked sent-box row.
		click(m, R.id.buttonDeleteInbox);
		runTasks();
		assertEquals(0, box(bobId, "sentbox").length());
		assertEquals(0, Constants.sentboxList.size());
		// Deleting Bob's sent copy leaves Ann's received copy on the server.
		assertEquals(1, box(annId, "inbox").length());
	}

	private Intent push(String message) {
		// The same action and "message" extra that a received push carries.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
	}

	@Test
	public void aPushedMessageReloadsTheMailboxAndOpensTheSender() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		assertEquals(0, Constants.inboxList.size());
		sendMessage(annId, "bob@example.com", "pushed.wav", WAV);
		String pushed = server.pushes.get(server.pushes.size() - 1);
		// Keeps only the text after the first ": " of the push the server last recorded, and
		// passes it to the service as a received message.
		Robolectric.buildIntentService(GCMIntentService.class, push(pushed.substring(pushed.indexOf(": ") + 2)))
				.create().handleIntent();
		runTasks();

		// The push's sender name is resolved to Ann's email. Because the Mailbox is open, it
		// reloads and goes straight to her one message on page 1.
		assertEquals("ann@example.com", Constants.RECEIVED_MESSAGE_FROM);
		assertEquals(1, page(m));
		assertEquals(1, list(m, R.id.listViewSubInbox).getAdapter().getCount());
	}

	@Test
	public void aPushWithTheMailboxClosedSetsTheFlagsAndNotifies() throws Exception {
		// No server calls here: the name in the push is matched only against contactsList. That
		// list holds an app contact named "Ann Lee" and a phone-only "Joanne".
		Constants.contactsList.add(new ContactsData("1", "Ann Lee", "app", new ArrayList<String>(),
				new ArrayList<String>(Arrays.asList("ann@example.com"))));
		Constants.contactsList.add(new ContactsData("2", "Joanne", "phone",
				new ArrayList<String>(Arrays.asList("5550103")), new ArrayList<String>()));
		Constants.NEW_MSG_SOUND_ENABLE = true;
		Robolectric.buildIntentService(GCMIntentService.class, push("New message from Ann")).create().handleIntent();
		// The name "Ann" resolves to the app contact's email, and MOVE_TO_INBOX is set for the
		// next time the Mailbox opens.
		assertEquals("ann@example.com", Constants.RECEIVED_MESSAGE_FROM);
		assertTrue(Constants.MOVE_TO_INBOX);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("New message from Ann", String.valueOf(n.tickerText));
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		assertEquals(VoiceMailMainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		Constants.NEW_MSG_SOUND_ENABLE = false;
		Robolectric.buildIntentService(GCMIntentService.class, push("New message from Zed")).create().handleIntent();
		// With no matching contact, the bare name from the push is stored. With the sound off, the
		// notification has no default sound, light or vibration.
		assertEquals("Zed", Constants.RECEIVED_MESSAGE_FROM);
		assertEquals(0, shadowOf(nm).getNotification(0).defaults);
		// startServer does not reset this static, so it is restored here for the tests that
		// follow.
		Constants.NEW_MSG_SOUND_ENABLE = true;
	}

	@Test
	public void pushServiceCallbacksBroadcastTheirMessages() {
		Context app = RuntimeEnvironment.getApplication();
		String r = "com.google.android.c2dm.intent.REGISTRATION";
		// One intent for each service callback: registered, unregistered, deleted messages, a
		// fatal error and a recoverable error. The broadcasts must come out in this order.
		List<Intent> intents = Arrays.asList(new Intent(r).putExtra("registration_id", "reg-1"),
				new Intent(r).putExtra("unregistered", "com.mail.voicemail"),
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
						.putExtra("total_deleted", "3"),
				new Intent(r).putExtra("error", "ACCOUNT_MISSING"),
				new Intent(r).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		for (Intent intent : intents)
			Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		List<String> shown = new ArrayList<String>();
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(b.getAction()))
				shown.add(b.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		assertEquals(Arrays.asList(app.getString(R.string.gcm_registered), app.getString(R.string.gcm_unregistered),
				app.getString(R.string.gcm_deleted, 3), app.getString(R.string.gcm_error, "ACCOUNT_MISSING"),
				app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE")), shown);
		// The registration callback also stores the id it was given.
		assertEquals("reg-1", Constants.DEVICE_UID);
	}

	@Test
	public void updatedContactsRefreshTheRecipientList() throws Exception {
		setUpContactsAndUsers();
		// The tab opens before runTasks(), so the first device contact import is still queued when
		// the recipient dialog opens.
		MailboxActivity m = openTab(signedInTabs(bobId, "bob@example.com", "secret2"), 0);
		click(m, R.id.buttonCreateInbox);
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewAllContacts);
		assertEquals(0, rows.getAdapter().getCount());
		runTasks(); // the first contact import ends
		// Only device contacts who are app users appear, Ann and Bob, each under a letter heading.
		// Carl and Dora are left out, and the device name "ann lee" shows capitalised.
		assertEquals(Arrays.asList("A", "Ann Lee", "B", "Bob"), Constants.receiptionNameList);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("bob@example.com", Constants.receiptionPrimaryEmailList.get(3));
	}
}
