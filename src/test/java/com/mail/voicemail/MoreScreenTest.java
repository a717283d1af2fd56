/*
 * Tests the More tab: account and Wi-Fi display, password change, sign out, account deletion,
 * invites and paging. openMore signs Bob in twice, so the second start loads app contacts from the
 * table the first start's import filled. Tests that leave the tabs call returnFromTabs to hand the
 * result to the sign-in screen that main holds, then check its fields or sign in again. AsyncTasks
 * wait on a paused executor until runTasks() runs them.
 */
package com.mail.voicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MoreScreenTest extends AppTestBase {

	/**
	 * A later start: the first start's device import filled APP_CONTACTS_TABLE, so the tabs load
	 * the app contacts from it, and the More tab re-reads the device's contacts.
	 */
	private MoreActivity openMore() throws Exception {
		// The first start runs its queued device import to the end. openTabAsBob then builds a
		// second start and leaves it in the tabs field, which returnFromTabs later uses.
		setUpContactsAndUsers();
		signedInTabs(bobId, "bob@example.com", "secret2");
		runTasks();
		return openTabAsBob(3);
	}

	private static int page(MoreActivity more) {
		// 0 is the main More page, 1 the change-password form and 2 the invite list.
		return ((ViewFlipper) more.findViewById(R.id.viewFlipperMore)).getDisplayedChild();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndWifiState() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected before the tab reads the network state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MoreActivity more = openMore();
		assertEquals("bob@example.com", text(more, R.id.textViewEmailVmailAcc));
		assertEquals("Connected", text(more, R.id.textViewWifiState));
	}

	@Test
	public void aDeviceWithoutWifiOpensTheTabs() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no Wi-Fi network info at all, the tabs still open and the tab shows "Not
		// connected".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals("Not connected", text(openMore(), R.id.textViewWifiState));
	}

	@Test
	public void changePasswordChecksItsFieldsThenReturnsToSignIn() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonChangePassword);
		assertEquals(1, page(more));
		type(more, R.id.editTextOldPassword, "nope");
		click(more, R.id.buttonSubmitCP);
		// The old password is checked first, before any server call, so empty new-password fields
		// are not reached.
		assertEquals("Old Password is not correct.\n Please try again", latestAlertText());
		type(more, R.id.editTextOldPassword, "secret2");
		type(more, R.id.editTextNewPasswordCP, "short");
		click(more, R.id.buttonSubmitCP);
		// "short" has 5 characters, one under the minimum of 6.
		assertEquals("Password length should be at least 6 characters", latestAlertText());
		type(more, R.id.editTextNewPasswordCP, "newpass1");
		type(more, R.id.editTextConfirmNewPasswordCP, "newpass2");
		click(more, R.id.buttonSubmitCP);
		assertEquals("Passwords do not match", latestAlertText());

		type(more, R.id.editTextConfirmNewPasswordCP, "newpass1");
		click(more, R.id.buttonSubmitCP);
		runTasks();
		// Only a form that passes all three checks reaches the server's change_password call.
		assertTrue(server.requestLog.contains("POST /api/index.php?action=change_password"));
		assertEquals("Your password has been changed.", latestAlertText());
		// Confirming the success dialog finishes the tab and signs out to a cleared USER_ID.
		// returnFromTabs then carries that back to the sign-in screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		returnFromTabs(tabs, more);
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		assertTrue(Constants.SIGNED_OUT == false && Constants.USER_ID == -1);
		// Signing in again from the sign-in screen succeeds and starts the tabs.
		click(main, R.id.buttonSignIn);
		runTasks();
		assertEquals(TabDispActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(bobId, Constants.USER_ID);
	}

	@Test
	public void aPasswordChangeTheServerRefusesIsTold() throws Exception {
		MoreActivity more = openMore();
		// The password is changed on the server directly, so the app's local check on "secret2"
		// passes while the server rejects the request.
		api("action=change_password&email=bob@example.com&oldpassword=secret2&newpassword=elsewhere");
		click(more, R.id.buttonChangePassword);
		type(more, R.id.editTextOldPassword, "secret2");
		type(more, R.id.editTextNewPasswordCP, "newpass1");
		type(more, R.id.editTextConfirmNewPasswordCP, "newpass1");
		click(more, R.id.buttonSubmitCP);
		runTasks();
		assertEquals("Unable to reset the password", latestAlertText());
		// A refused change keeps Bob signed in.
		assertEquals(bobId, Constants.USER_ID);
	}

	@Test
	public void signOutReturnsToSignInWithTheFieldsKept() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonSignOut);
		runTasks();
		returnFromTabs(tabs, more);
		// Signing out keeps the email and password in the sign-in fields and clears USER_ID.
		assertEquals("bob@example.com", text(main, R.id.editTextEmailLogin));
		assertEquals("secret2", text(main, R.id.editTextPasswordLogin));
		assertEquals(-1, Constants.USER_ID);
	}

	@Test
	public void deleteAccountReturnsToSignInWithEmptyFields() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonDeleteAccount);
		// Deleting asks for confirmation first; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		runTasks();
		returnFromTabs(tabs, more);
		assertEquals("", text(main, R.id.editTextEmailLogin));
		assertEquals("", text(main, R.id.editTextPasswordLogin));
		// The server's answer to a direct login with the old credentials shows the account was
		// removed there.
		assertEquals(-102, api("action=login&email=bob@example.com&password=secret2").getInt("success"));
	}

	@Test
	public void inviteByEmailSharesTheSelectedAddresses() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonShareAppViaEmail);
		assertEquals(2, page(more));
		ListView list = (ListView) more.findViewById(R.id.listViewInviteContacts);
		// A, Ann Lee, B, Bob, D, Dora: the email contacts under letter headings
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Dora", list.getAdapter().getItem(5));
		list.performItemClick(null, 5, 5);
		list.performItemClick(null, 1, 1);
		click(more, R.id.buttonShareContacts);
		Intent send = nextStarted(more);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The addresses come in list order, not click order: Dora's row 5 was clicked before Ann's
		// row 1.
		assertArrayEquals(new String[] { "ann@example.com", "dora@example.com" },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A third start loads the table again: each app contact once.
		AllContactsAcivity contacts = openTab(signedInTabs(bobId, "bob@example.com", "secret2"), 1);
		assertEquals(4, ((ListView) contacts.findViewById(R.id.listViewAllContacts)).getAdapter().getCount());
	}

	@Test
	public void inviteBySmsSharesTheSelectedNumbers() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonShareAppViaSms);
		ListView list = (ListView) more.findViewById(R.id.listViewInviteContacts);
		// B, Bob, C, Carl: the contacts with a phone
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Carl", list.getAdapter().getItem(3));
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		click(more, R.id.buttonShareContacts);
		Intent sms = nextStarted(more);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The chosen numbers are joined with commas into one smsto address.
		assertEquals("smsto:5550101,5550102", sms.getDataString());
	}

	@Test
	public void facebookAndTwitterUseTheirComposerOrSayThereIsNone() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonShareAppViaFacebook);
		// With nothing installed to handle the first share button, the app only shows a toast.
		assertEquals("There is no facebook account in this device", ShadowToast.getTextOfLatestToast());

		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "com.twitter.android";
		info.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		// Registers a composer activity for plain-text ACTION_SEND, so the second share button
		// finds it and starts it with the invite text.
		shadowOf(more.getPackageManager()).addResolveInfoForIntent(share, info);
		click(more, R.id.buttonShareAppViaTwitter);
		Intent tweet = nextStarted(more);
		assertEquals("com.twitter.android.composer.ComposerActivity", tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("You've Got Voicemail"));
	}

	@Test
	public void backAndARightSwipeLeaveTheSecondaryPages() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.buttonChangePassword);
		// Back on a secondary page returns to page 0 instead of leaving the tab.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, page(more));

		click(more, R.id.buttonShareAppViaEmail);
		assertEquals(2, page(more));
		long t = SystemClock.uptimeMillis();
		// A 350-pixel rightward drag at one height counts as a right swipe and returns to page 0
		// with the title reset to "More".
		more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 300, 0));
		assertEquals(0, page(more));
		assertEquals("More", text(more, R.id.textViewTitleMore));
	}
}
