/*
 * Drives the sign-in screen's ViewFlipper, whose pages the tests show as 0 sign-in, 1 create
 * account, 2 forgot password and 3 verification code. Each test launches VoiceMailMainActivity
 * against the test server, types into fields, taps buttons and runs queued tasks, then checks the
 * page shown, toasts and alerts, the next started activity, the saved login preferences and the
 * server's request log. Sign-in and verified account creation both lead to TabDispActivity, and a
 * saved "SignIn" status skips the form. Back and Cancel return to page 0, and back on page 0
 * closes the screen.
 */
package com.mail.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInScreenTest extends AppTestBase {

	private VoiceMailMainActivity launch() {
		VoiceMailMainActivity a = Robolectric.buildActivity(VoiceMailMainActivity.class).setup().get();
		// Lets background work begun at startup, such as obtaining the registration id, finish
		// before the test goes on.
		runTasks();
		return a;
	}

	private int page(VoiceMailMainActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper1)).getDisplayedChild();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void signInOpensTabsAndSavesTheLogin() throws Exception {
		int uid = createUser("Ann", "ann@example.com", "secret1");
		long before = System.currentTimeMillis();
		VoiceMailMainActivity a = launch();
		// With no stored registration id, one is obtained and stored with version and expiry.
		SharedPreferences gcm = a.getSharedPreferences("VoiceMailMainActivity", Context.MODE_PRIVATE);
		String regId = gcm.getString(VoiceMailMainActivity.PROPERTY_REG_ID, "");
		assertTrue(regId.length() > 0);
		assertEquals(1, gcm.getInt("appVersion", 0));
		// The expiry is at least the time before launch plus REGISTRATION_EXPIRY_TIME_MS.
		assertTrue(gcm.getLong("onServerExpirationTimeMs", 0) >= before + VoiceMailMainActivity.REGISTRATION_EXPIRY_TIME_MS);
		type(a, R.id.editTextEmailLogin, "ann@example.com");
		type(a, R.id.editTextPasswordLogin, "secret1");
		click(a, R.id.buttonSignIn);
		runTasks();

		assertEquals(TabDispActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("ann@example.com", prefs().getString("LOGIN_EMAIL", ""));
		assertEquals("secret1", prefs().getString("LOGIN_PASSWORD", ""));
		assertEquals("SignIn", prefs().getString("LOGIN_STATUS", ""));
		assertEquals(uid, prefs().getInt("LOGIN_USERID", -1));
		assertEquals(uid, Constants.USER_ID);
		// After login the server holds the stored registration id as Ann's device token.
		assertEquals(regId, server.deviceToken("ann@example.com"));
		assertTrue(server.requestLog.contains("POST /api/index.php?action=login"));
		// Clearing DEVICE_UID and launching again shows it is restored equal to the stored id.
		Constants.DEVICE_UID = null;
		launch();
		assertEquals(regId, Constants.DEVICE_UID);
	}

	@Test
	public void signInRejectsEmptyFieldsAndAWrongPassword() throws Exception {
		createUser("Ann", "ann@example.com", "secret1");
		VoiceMailMainActivity a = launch();
		click(a, R.id.buttonSignIn);
		assertEquals("Please type your Email address", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editTextEmailLogin, "ann@example.com");
		click(a, R.id.buttonSignIn);
		assertEquals("Please type your password", ShadowToast.getTextOfLatestToast());

		type(a, R.id.editTextPasswordLogin, "wrong12");
		click(a, R.id.buttonSignIn);
		runTasks();
		assertTrue(latestAlertText().startsWith("Oops!"));
		// A failed login starts no activity and leaves the status at SignOut, or unset, which the
		// default also reads as SignOut.
		assertNull(nextStarted(a));
		assertEquals("SignOut", prefs().getString("LOGIN_STATUS", "SignOut"));
	}

	@Test
	public void aSavedLoginSignsInByItself() throws Exception {
		int uid = createUser("Ann", "ann@example.com", "secret1");
		prefs().edit().putString("LOGIN_EMAIL", "ann@example.com").putString("LOGIN_PASSWORD", "secret1")
				.putString("LOGIN_STATUS", "SignIn").putInt("LOGIN_USERID", uid).commit();
		VoiceMailMainActivity a = launch();

		assertEquals(TabDispActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(uid, Constants.USER_ID);
		assertEquals("ann@example.com", Constants.EMAIL);
		// Only one activity is started for a saved login.
		assertNull(nextStarted(a));
	}

	/** The "create new user" page, filled in and submitted. */
	private void createBob(VoiceMailMainActivity a) {
		click(a, R.id.buttonCreateNewUser);
		// Tapping the create-user button shows page 1.
		assertEquals(1, page(a));
		type(a, R.id.editTextNameCreateAcc, "Bob");
		type(a, R.id.editTextEmailCreateAccount, "bob@example.com");
		type(a, R.id.editTextPasswordCreateAccount, "secret2");
		type(a, R.id.editTextRetypePasswordCreateAccount, "secret2");
		click(a, R.id.buttonSubmit);
		runTasks();
	}

	@Test
	public void createAccountThenVerifyOpensTabsWithTheWelcome() throws Exception {
		VoiceMailMainActivity a = launch();
		createBob(a);
		// A successful registration moves to page 3, where the mailed code is typed.
		assertEquals(3, page(a));
		assertTrue(server.requestLog.contains("POST /api/index.php?action=register"));
		// The test server keeps each mailed verification code by address.
		String code = server.mailedCodes.get("bob@example.com");
		assertNotNull(code);

		type(a, R.id.editTextVerificationCode, code);
		click(a, R.id.buttonSubmitverification);
		runTasks();
		Intent tabs = nextStarted(a);
		assertEquals(TabDispActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("SignIn", prefs().getString("LOGIN_STATUS", ""));
		assertEquals(Constants.USER_ID, prefs().getInt("LOGIN_USERID", -1));

		Robolectric.buildActivity(TabDispActivity.class, tabs).setup();
		android.app.AlertDialog welcome = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((android.widget.TextView) welcome.findViewById(R.id.textView1)).getText().toString()
				.startsWith("Welcome"));
		// Confirming the welcome alert and idling the looper must show a second, different alert.
		welcome.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog swipe = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(swipe != welcome && swipe.isShowing());
	}

	@Test
	public void createAccountChecksPasswordsAndUsedEmails() throws Exception {
		createUser("Ann", "ann@example.com", "secret1");
		VoiceMailMainActivity a = launch();
		click(a, R.id.buttonCreateNewUser);
		type(a, R.id.editTextNameCreateAcc, "Ann");
		type(a, R.id.editTextEmailCreateAccount, "ann@example.com");
		type(a, R.id.editTextPasswordCreateAccount, "short");
		click(a, R.id.buttonSubmit);
		// The retype field is still empty here, yet the length message wins, so the 6-character
		// check runs before the match check ("short" has 5).
		assertEquals("Password length should be at least 6 characters", latestAlertText());
		type(a, R.id.editTextPasswordCreateAccount, "secret1");
		type(a, R.id.editTextRetypePasswordCreateAccount, "secret9");
		click(a, R.id.buttonSubmit);
		assertEquals("Passwords do not match", latestAlertText());
		type(a, R.id.editTextRetypePasswordCreateAccount, "secret1");
		click(a, R.id.buttonSubmit);
		runTasks();
		// Only after both local checks pass does the server reject the duplicate address, and the
		// screen stays on page 1.
		assertEquals("An account with that Email address already exists.", latestAlertText());
		assertEquals(1, page(a));
	}

	@Test
	public void aWrongVerificationCodeFails() throws Exception {
		VoiceMailMainActivity a = launch();
		createBob(a);
		type(a, R.id.editTextVerificationCode, "000");
		click(a, R.id.buttonSubmitverification);
		runTasks();
		assertEquals("Failed to verify account", latestAlertText());
		assertNull(nextStarted(a));
	}

	/** A finger's tap on the "Click Here" link: down, then up, on the view. */
	private static void tapForgotPassLink(VoiceMailMainActivity a) {
		View link = a.findViewById(R.id.textViewForgotPassLink);
		long t = SystemClock.uptimeMillis();
		// Sends a DOWN then an UP at (5, 5), 50 ms apart, through dispatchTouchEvent so the link
		// receives a real touch sequence.
		link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void forgotPasswordSendsTheLinkAndReturns() throws Exception {
		createUser("Ann", "ann@example.com", "secret1");
		VoiceMailMainActivity a = launch();
		tapForgotPassLink(a);
		assertEquals(2, page(a));
		click(a, R.id.buttonSubmitForgotPass);
		assertEquals("Please type your Email address", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editTextEmailForgotPassword, "ann@example.com");
		click(a, R.id.buttonSubmitForgotPass);
		runTasks();
		// A sent reset request returns the flipper to the sign-in page.
		assertEquals(0, page(a));
	}

	@Test
	public void backAndCancelReturnToSignIn() throws Exception {
		VoiceMailMainActivity a = launch();
		// Reaches each of pages 1 to 3, page 2 through the link and the others directly, and
		// checks that back returns to page 0 each time.
		for (int p = 1; p <= 3; p++) {
			if (p == 2)
				tapForgotPassLink(a);
			else
				((ViewFlipper) a.findViewById(R.id.viewFlipper1)).setDisplayedChild(p);
			assertEquals(p, page(a));
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(0, page(a));
		}
		tapForgotPassLink(a);
		assertEquals(2, page(a));
		click(a, R.id.buttonCancelTop);
		assertEquals(0, page(a));
		// Back on page 0 closes the screen rather than changing page.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNetworkAtStartClosesTheScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, only create() is run, which is enough to show the toast and
		// finish.
		shadowOf(cm).setActiveNetworkInfo(null);
		VoiceMailMainActivity a = Robolectric.buildActivity(VoiceMailMainActivity.class).create().get();
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
