package com.mail.voicemail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.VoicemailServer;

/**
 * Starts the web service stand-in on a free loopback port, points the app at it and resets the
 * process-wide state that the app keeps in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected VoicemailServer server;
	protected PausedExecutorService tasks;

	@Before
	public void startServer() throws Exception {
		server = new VoicemailServer();
		Constants.BASE_URL = "http://127.0.0.1:" + server.start(0) + "/api/index.php";
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Constants.USER_ID = -1;
		Constants.EMAIL = "";
		Constants.SIGNED_OUT = false;
		Constants.MOVE_TO_INBOX = false;
		Constants.AFTER_REGISTER = false;
		Constants.IS_ACCOUNT_DELETED = false;
		Constants.LOAD_MESSAGES_INITIALLY = true;
		Constants.OUTBOX_IN_PROCESS = false;
		Constants.RECEIVED_MESSAGE_FROM = "";
		Constants.contactsList.clear();
		Constants.outboxList.clear();
		Constants.checkListOutBox.clear();
		Constants.sentboxList.clear();
		Constants.mapInbox.clear();
		Constants.inboxList.clear();
		Constants.mailboxNameList.clear();
		Constants.unreadInboxListMain.clear();
		TabDispActivity.displayNameList.clear();
		TabDispActivity.displayNameListold.clear();
		TabDispActivity.primaryEmailList.clear();
		TabDispActivity.primaryEmailListold.clear();
		TabDispActivity.strEmails = "";
		TabDispActivity.notification_cnt = 0;
		MailboxActivity.mHandler = null;
		AllContactsAcivity.mHandler = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the queued AsyncTasks and the Handler messages they send until nothing is left. */
	protected void runTasks() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			if (!tasks.hasQueuedTasks())
				break;
			tasks.runAll();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Calls the stand-in server the way any client would; returns the JSON reply. */
	protected JSONObject api(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + "?" + query).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Registers and verifies an account with the code the server mailed; returns its uid. */
	protected int createUser(String name, String email, String password) throws Exception {
		int uid = api("action=register&userName=" + name + "&email=" + email + "&password=" + password
				+ "&deviceTokenAndroid=token-" + name).getJSONObject("data").getInt("uid");
		api("action=verification&email=" + email + "&verification=" + server.mailedCodes.get(email));
		return uid;
	}

	/** Uploads bytes as a file and sends it from one user to a comma list of emails. */
	protected void sendMessage(int fromUid, String to, String fileName, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + "?action=upload_voice&userid="
				+ fromUid + "&filename=" + fileName).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		String url;
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			url = new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data").getString("file");
		}
		api("action=sendmessage&userid=" + fromUid + "&to=" + to + "&file=" + url);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of the latest AlertDialog, as the app shows it in a white TextView. */
	protected static String latestAlertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View view = shadowOf(dialog).getView();
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}
}
