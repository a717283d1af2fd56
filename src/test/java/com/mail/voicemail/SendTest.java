/*
 * Drives the mailbox tab as Bob through sending voice, photo, video and chosen-file messages to
 * Ann, then checks the server's inbox and sentbox, the uploaded bytes and the local outbox. A fake
 * microphone feeds a fixed number of sample bytes into the recorder, pickAnn and recordAndSend tap
 * through the dialogs, and runTasks lets the background upload finish before the server is
 * queried. MediaScanner stands in for the media store, so photo and file-pick results resolve to
 * files in the cache directory. failNextSends points Constants.BASE_URL at a stopped server so
 * uploads fail, and the outbox tests then restore it to show queued messages being resent.
 */
package com.mail.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.VoicemailServer;

public class SendTest extends AppTestBase {

	/**
	 * Bytes the fake microphone still has to deliver, kept in a one-element array so the anonymous
	 * source can decrement it and recordAndSend can poll it.
	 */
	private static final int[] left = { 0 };

	/** The microphone: 4000 bytes of samples, then silence. */
	private static void microphone() {
		left[0] = 4000;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read hands out min(size, remaining) bytes of value 7, so with 1024-byte reads
			// the recorder gets 1024, 1024, 1024, 928 and then 0 bytes from every later call.
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, left[0]);
				Arrays.fill(data, offset, offset + n, (byte) 7);
				left[0] -= n;
				return n;
			}
		});
	}

	/** Picks Ann in the recipient dialog and taps Done. */
	private static void pickAnn() {
		// The recipient picker must be the most recently shown dialog, and the assertion fails the
		// test before clicking if row 1 is not Ann Lee.
		Dialog recipients = ShadowDialog.getLatestDialog();
		ListView list = (ListView) recipients.findViewById(R.id.listViewAllContacts);
		assertEquals("Ann Lee", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		click(recipients.getWindow().getDecorView(), R.id.buttonDoneRecipient);
	}

	private static void recordAndSend() throws InterruptedException {
		microphone();
		Dialog record = ShadowDialog.getLatestDialog();
		click(record.getWindow().getDecorView(), R.id.buttonRecord);
		// Polls for up to 200 × 10 ms = 2 s and stops as soon as all 4000 bytes are consumed;
		// tapping Stop earlier would give a shorter recording and break the 44 + 4000 length
		// check.
		for (int i = 0; i < 200 && left[0] > 0; i++)
			Thread.sleep(10); // the user speaks before tapping Stop
		click(record.getWindow().getDecorView(), R.id.buttonStop);
		click(record.getWindow().getDecorView(), R.id.buttonSend);
	}

	private JSONObject lastInbox(int uid) throws Exception {
		JSONArray inbox = box(uid, "inbox");
		// Returns null for an empty inbox, otherwise the first entry, which these tests treat as
		// the message just delivered.
		return inbox.length() == 0 ? null : inbox.getJSONObject(0);
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aRecordedVoiceMessageReachesTheRecipientAndTheSentBox() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		click(m, R.id.buttonCreateInbox);
		pickAnn();
		recordAndSend();
		// The upload runs as a background task, so it must finish before Ann's inbox is read from
		// the server.
		runTasks();

		JSONObject got = lastInbox(annId);
		assertEquals("bob@example.com", got.getString("fromEmail"));
		byte[] wav = fetch(got.getString("voiceFile"));
		// A 44-byte WAV header followed by every one of the 4000 recorded bytes.
		assertEquals(44 + 4000, wav.length);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// Bytes 40–41 are the low half of the little-endian data-chunk size: 4000 = 0x0FA0, so
		// wav[40] is 0xA0 and wav[41] is 0x0F.
		assertEquals(4000, (wav[40] & 0xff) | (wav[41] & 0xff) << 8);
		assertEquals(1, Constants.sentboxList.size());
		assertEquals(Arrays.asList("ann@example.com"), Constants.sentboxList.get(0).getToEmail());
	}

	@Test
	public void aReplyGoesToTheSender() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		// Seeds a message on the server, then loadMessages plus runTasks refresh the inbox list so
		// row 0 can be selected and replied to.
		sendMessage(annId, "bob@example.com", "hi.wav", new byte[] { 1 });
		m.loadMessages();
		runTasks();
		((ListView) m.findViewById(R.id.listViewInbox)).performItemClick(null, 0, 0);
		click(m, R.id.buttonReplyInbox);
		recordAndSend();
		runTasks();
		// The reply lands in Ann's inbox from Bob, so it was addressed using the selected
		// message's sender.
		assertEquals("bob@example.com", lastInbox(annId).getString("fromEmail"));
		assertTrue(lastInbox(annId).getString("voiceFile").endsWith(".wav"));
	}

	/**
	 * The device's media store: the scan of an old app's file:// camera output answers with the
	 * file's Uri, and a gallery item's content:// Uri opens the cache file named by its id.
	 */
	public static class MediaScanner extends android.content.ContentProvider {
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private Intent chooseMedia(MailboxActivity m, int item) {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(m, R.id.buttonPhotoReplyInbox);
		// Chooser item 0 starts the photo camera, 1 the video camera and 2 the file picker, as the
		// tests that call this expect.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling the main looper lets the click's startActivity run, so nextStarted can return the
		// launched intent.
		ShadowLooper.idleMainLooper();
		return nextStarted(m);
	}

	@Test
	public void aPhotoFromTheCameraIsSent() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		Intent camera = chooseMedia(m, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera by writing three bytes to the EXTRA_OUTPUT path; the fetched upload is
		// later checked to be exactly 3 bytes.
		Files.write(new File(out.getPath()).toPath(), new byte[] { 9, 8, 7 });
		// The camera result carries no data Intent because the photo is already at the
		// EXTRA_OUTPUT path.
		shadowOf(m).callOnActivityResult(Constants.CAMERA_PHOTO_REQUEST, Activity.RESULT_OK, null);
		pickAnn();
		runTasks();
		assertTrue(lastInbox(annId).getString("voiceFile").endsWith(".jpg"));
		assertEquals(3, fetch(lastInbox(annId).getString("voiceFile")).length);
	}

	/**
	 * The camera records a clip with that video codec (AAC audio); CompressVideoActivity converts it
	 * while its progress dialog shows, and the Mailbox gets the result.
	 */
	private void cameraClip(MailboxActivity m, String videoCodec) throws Exception {
		Intent camera = chooseMedia(m, 1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		String clip = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Uses the host's ffmpeg to write a 1-second 176x144, 10 fps test pattern with a sine
		// tone, in the chosen video codec plus AAC audio, to the camera's output path.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=1:size=176x144:rate=10", "-f", "lavfi", "-i", "sine=duration=1", "-c:v", videoCodec,
				"-c:a", "aac", clip).inheritIO().start();
		// A non-zero exit from ffmpeg fails the test here instead of leaving a missing clip for
		// later steps.
		assertEquals(0, p.waitFor());
		shadowOf(m).callOnActivityResult(Constants.CAMERA_VIDEO_REQUEST, Activity.RESULT_OK, null);
		Intent compress = nextStarted(m);
		assertEquals(CompressVideoActivity.class.getName(), compress.getComponent().getClassName());
		// Starts the compression screen with the exact intent the Mailbox launched, so it sees the
		// same clip path.
		CompressVideoActivity c = Robolectric.buildActivity(CompressVideoActivity.class, compress).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof com.netcompss.ffmpeg4android_client.MyProgressDialog);
		assertEquals("Preparing Video",
				((android.widget.TextView) progress.findViewById(R.id.my_progress_title)).getText().toString());
		waitForFinish(c);
		assertTrue(shadowOf(progress).hasBeenDismissed());
		// The converted file keeps the clip's path with .3gp replaced by .mp4.
		assertEquals(clip.replace(".3gp", ".mp4"), Constants.videoFilePath);
		// Delivers the compress request's result to the Mailbox as RESULT_CANCELED with no data.
		shadowOf(m).callOnActivityResult(Constants.COMPRESS_VIDEO_REQUEST, Activity.RESULT_CANCELED, null);
	}

	/** Lets ffmpeg run, then the UI thread finish the screen. */
	private static void waitForFinish(Activity a) throws Exception {
		// Waits up to 200 × 50 ms = 10 s, idling the main looper on each pass so a finish posted
		// from the worker thread can run.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCameraVideoIsCompressedThenSent() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		cameraClip(m, "libx264");
		pickAnn();
		runTasks();
		String url = lastInbox(annId).getString("voiceFile");
		assertTrue(url.endsWith(".mp4"));
		// The compressed file must exceed 1000 bytes, and the fetched upload must match its size
		// exactly.
		assertTrue(new File(Constants.videoFilePath).length() > 1000);
		assertEquals(new File(Constants.videoFilePath).length(), fetch(url).length);

		// H.263 video can't be copied into .mp4: ffmpeg leaves it empty, and nothing is sent.
		cameraClip(m, "h263");
		assertEquals("Unable to prepare the video", latestAlertText());
		runTasks();
		// Still one sent message: the failed H.263 conversion added nothing to Bob's sentbox.
		assertEquals(1, box(bobId, "sentbox").length());
	}

	@Test
	public void aChosenFileIsCopiedAndSent() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		Intent pick = chooseMedia(m, 2);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The file is named 42 to match the id at the end of the picked Uri, which
		// MediaScanner.openFile reads.
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "42").toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(m).callOnActivityResult(Constants.CHOOSE_MEDIA_REQUEST, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/42")));
		pickAnn();
		runTasks();
		assertTrue(lastInbox(annId).getString("voiceFile").endsWith("media.jpg"));
		assertEquals(4, fetch(lastInbox(annId).getString("voiceFile")).length);
	}

	private String failNextSends() throws Exception {
		String live = Constants.BASE_URL;
		VoicemailServer gone = new VoicemailServer();
		// start(0) returns the port it bound, and stopping the server right after leaves that port
		// closed, so later requests to BASE_URL fail.
		Constants.BASE_URL = "http://127.0.0.1:" + gone.start(0) + "/api/index.php";
		gone.stop();
		// Returns the working URL so a caller can restore it and let queued sends succeed.
		return live;
	}

	@Test
	public void aFailedSendGoesToTheOutboxWhichCanBeDeleted() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		failNextSends();
		click(m, R.id.buttonCreateInbox);
		pickAnn();
		recordAndSend();
		runTasks();
		assertEquals(1, Constants.outboxList.size());
		assertEquals(Arrays.asList("ann@example.com"), Constants.outboxList.get(0).getToEmail());
		// The failed message is added to the outbox list and its index 0 to checkListOutBox.
		assertEquals(Arrays.asList(0), Constants.checkListOutBox);
		// The outbox is also saved as JSON in the default preferences under the key
		// "<email>_outbox".
		assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getString("bob@example.com_outbox", "")
				.contains("ann@example.com"));

		// Switches to the outbox view and edit mode, selects row 0 and deletes it; the saved JSON
		// must then hold an empty "outbox" array.
		click(m, R.id.buttonOutbox);
		click(m, R.id.buttonEditInbox);
		ListView outbox = (ListView) m.findViewById(R.id.listViewOutBox);
		assertEquals(1, outbox.getAdapter().getCount());
		outbox.performItemClick(null, 0, 0);
		click(m, R.id.buttonDeleteInbox);
		assertEquals(0, Constants.outboxList.size());
		assertEquals("{\"outbox\":[]}",
				PreferenceManager.getDefaultSharedPreferences(m).getString("bob@example.com_outbox", ""));
	}

	@Test
	public void theOutboxIsSentWhenTheNetworkComesBackAndOnTheTimer() throws Exception {
		setUpContactsAndUsers();
		MailboxActivity m = openTabAsBob(0);
		String live = failNextSends();
		click(m, R.id.buttonCreateInbox);
		pickAnn();
		recordAndSend();
		runTasks();
		assertEquals(1, Constants.outboxList.size());

		// The live URL must be restored before the connectivity broadcast, or the resend would
		// fail again.
		Constants.BASE_URL = live;
		// A connected Wi-Fi NetworkInfo attached to CONNECTIVITY_ACTION makes the app see the
		// network come back and resend the outbox.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		runTasks();
		assertEquals(0, Constants.outboxList.size());
		assertEquals("bob@example.com", lastInbox(annId).getString("fromEmail"));
		// OUTBOX_IN_PROCESS must be cleared after the resend, as the second round below queues and
		// resends again.
		assertTrue(!Constants.OUTBOX_IN_PROCESS);

		failNextSends();
		click(m, R.id.buttonCreateInbox);
		pickAnn();
		recordAndSend();
		runTasks();
		Constants.BASE_URL = live;
		// Runs the periodic outbox runnable directly instead of waiting for its timer.
		tabs.new MyBackgroundRunnableProcess().run();
		runTasks();
		assertEquals(0, Constants.outboxList.size());
		// Ann now has both resent messages.
		assertEquals(2, box(annId, "inbox").length());
	}
}
