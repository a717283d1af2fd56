package com.mail.voicemail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.TabHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** Device contacts: Ann and Bob use the app, Carl has only a phone, Dora is not a user. */
	protected void setUpContactsAndUsers() throws Exception {
		FakeContactsProvider.CONTACTS.clear();
		FakeContactsProvider.CONTACTS.add(new String[] { "ann lee", null, "ann@example.com" });
		FakeContactsProvider.CONTACTS.add(new String[] { "bob", "5550101", "bob@example.com" });
		FakeContactsProvider.CONTACTS.add(new String[] { "carl", "5550102" });
		FakeContactsProvider.CONTACTS.add(new String[] { "dora", null, "dora@example.com" });
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		annId = createUser("Ann", "ann@example.com", "secret1");
		bobId = createUser("Bob", "bob@example.com", "secret2");
	}

	protected int annId, bobId;

	/**
	 * Signs in as the user with a saved login, as a second start does, and opens the tabs that the
	 * sign-in screen starts; the tasks they start (the first contact import) wait for runTasks().
	 */
	protected TabDispActivity signedInTabs(int uid, String email, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LOGIN_EMAIL", email).putString("LOGIN_PASSWORD", password)
				.putString("LOGIN_STATUS", "SignIn").putInt("LOGIN_USERID", uid).commit();
		main = Robolectric.buildActivity(VoiceMailMainActivity.class).setup().get();
		tabsIntent = nextStarted(main);
		TabDispActivity tabs = Robolectric.buildActivity(TabDispActivity.class, tabsIntent).setup().get();
		// Robolectric's TabActivity hands out a TabHost of its own that only records the tab specs;
		// from here on getTabHost() answers with the layout's TabHost, as on a device.
		tabSpecs = tabs.getTabHost();
		ReflectionHelpers.setField(shadowOf(tabs), "tabhost", tabs.findViewById(android.R.id.tabhost));
		return tabs;
	}

	protected VoiceMailMainActivity main;
	protected TabHost tabSpecs;
	protected Intent tabsIntent;
	protected TabDispActivity tabs;

	/**
	 * Bob signs in with a saved login and opens tab i (0 Mailbox, 1 Contacts, 2 Help, 3 More);
	 * then the tasks run.
	 */
	protected <T extends Activity> T openTabAsBob(int i) throws Exception {
		tabs = signedInTabs(bobId, "bob@example.com", "secret2");
		T tab = openTab(tabs, i);
		runTasks();
		return tab;
	}

	/** Starts tab i as a real TabHost would: the tab's own intent, with the tabs as its parent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T openTab(TabDispActivity tabs, int i) throws Exception {
		tabSpecs.setCurrentTab(i);
		Intent intent = shadowOf(shadowOf(tabSpecs).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(
				(Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(c.get()).setParent(tabs);
		c.create();
		ReflectionHelpers.setField(c.get(), "mParent", tabs);
		return c.start().postCreate(null).resume().visible().get();
	}

	/**
	 * A finishing tab finishes the tabs (Robolectric's finish() stops at the tab, so this does what
	 * the framework does); the result goes back to the sign-in screen.
	 */
	protected void returnFromTabs(TabDispActivity tabs, Activity tab) {
		assertTrue(tab.isFinishing());
		tabs.finishFromChild(tab);
		shadowOf(main).receiveResult(tabsIntent, Activity.RESULT_CANCELED, null);
	}

	@After
	public void stopServer() {
		server.stop();
		// The tabs' once-a-minute outbox thread ends when its field is cleared, as onDestroy does.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TabDispActivity.MyBackgroundThread) {
				((TabDispActivity) ReflectionHelpers.getField(t, "this$0")).myBackgroundThread = null;
				t.interrupt();
			}
		}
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

	/** A user's "inbox" or "sentbox" as the server lists it. */
	protected JSONArray box(int uid, String name) throws Exception {
		return api("action=getmessages&userid=" + uid).getJSONObject("data").getJSONArray(name);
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

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
