/*
 * Hosts the app's four-tab main screen and keeps static, shared lists of contacts who also use the
 * app. onCreate restores the outbox from shared preferences and loads app contacts cached in a
 * local SQLite table. If that table and the in-memory list are both empty, it starts
 * ImportContactsTask instead. That task reads the device address book, posts every email found to
 * the server, marks contacts whose email the server returns and caches them. Results reach other
 * screens as handler messages 8 and 19. A connectivity receiver and a one-minute background thread
 * both send message 24 to MailboxActivity, and onDestroy writes the outbox back to preferences.
 */
package com.mail.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mail.voicemail.dao.MessagesOutbox;
import com.sbstrm.appirater.Appirater;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TabDispActivity extends TabActivity {
	public static ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Filled only in onCreate from the cached table; the other three lists are also refilled by
	 * ImportContactsTask and handler message 2.
	 */
	public static ArrayList<String> displayNameList = new ArrayList<String>();
	public static ArrayList<String> primaryEmailList = new ArrayList<String>();
	public static ArrayList<String> idListold = new ArrayList<String>();
	public static ArrayList<String> displayNameListold = new ArrayList<String>();
	public static ArrayList<String> primaryEmailListold = new ArrayList<String>();

	/**
	 * Counts running ImportContactsTasks so one notification covers overlapping imports: with two
	 * tasks running, the first to finish drops the count to 1 and the notification stays until the
	 * second finishes.
	 */
	public static int notification_cnt = 0;

	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	private ImportContactsTask importTask;
	public static ContentResolver contentResolver;
	/**
	 * Holds the address-book query only while getAllContacts runs, and is set back to null after a
	 * normal pass.
	 */
	public static Cursor contactsCursor;
	TabHost tabHost;
	ProgressDialog pd;

	SharedPreferences prefs;
	String strRespOutbox = "";

	/**
	 * Comma-joined email addresses gathered by getAllContacts and sent as the "users" form field;
	 * this class only appends to it.
	 */
	public static String strEmails = "";
	/**
	 * Raw server reply, parsed by ImportContactsTask and by handler message 2.
	 */
	public static String strRespCheckAppUser = "";

	static TabDispActivity instance;

	/**
	 * Created in onResume on the main thread, so messages sent from background tasks are handled
	 * on the main thread.
	 */
	private Handler mHandler;

	public final ConnectionDetector mConnectionDetector = new ConnectionDetector();
	protected final IntentFilter mIntentFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

	/**
	 * Set true in onPause; onResume then clears it together with CONTACTS_UPDATE_PENDING.
	 */
	boolean APP_MINIMIZED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the activity is being recreated; instead of restoring, it
		// launches the package's launch intent with CLEAR_TOP and ends the process, so all static
		// state starts fresh.
		if (savedInstanceState != null) {
			Log.d("Killed", "Restarting App from first");
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			System.exit(0);
		}
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.tabs);

		instance = this;
		contentResolver = getContentResolver();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The outbox is keyed per account as EMAIL + "_outbox"; saveOutbox writes the same key in
		// the form {"outbox":[...]}.
		strRespOutbox = prefs.getString(Constants.EMAIL + "_" + "outbox", "");
		Constants.outboxList.clear();
		if (strRespOutbox != null) {
			// An empty string or "[]" skips parsing, leaving outboxList empty after the clear
			// above.
			if (!strRespOutbox.equals("") && !strRespOutbox.equals("[]")) {
				Log.d("response outbox", strRespOutbox);
				Gson gson = new Gson();
				MessagesOutbox msgOutbox = gson.fromJson(strRespOutbox,
						MessagesOutbox.class);

				Constants.outboxList = msgOutbox.getOutboxList();
				Log.d("Constants.outboxList size", Constants.outboxList.size() + " >>>>>>");
			}
			// Builds a parallel list with one 0 per outbox message, e.g. three saved messages give
			// [0, 0, 0].
			Constants.checkListOutBox.clear();
			for (int i = 0; i < Constants.outboxList.size(); i++)
				Constants.checkListOutBox.add(0);
		}

		// While OUTBOX_IN_PROCESS stays true, neither the connectivity receiver nor the one-minute
		// timer sends message 24.
		Constants.OUTBOX_IN_PROCESS = true;
		Constants.LOAD_MESSAGES_INITIALLY = true;

		mNotifyManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("Updating Contacts")
				.setContentText("Please wait a moment...")
				.setSmallIcon(android.R.drawable.ic_popup_sync);

		SQLiteDatabase db = openOrCreateDatabase("YouHaveGotVoicemailDatabase.db",
				Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select * from APP_CONTACTS_TABLE", null);
		// An empty cache table triggers an import, but only if no contacts are already held in
		// memory.
		if (c.getCount() <= 0) {
			if (Constants.contactsList.size() <= 0) {
				Constants.IS_ALL_CONTACTS_IMPORTED = true;

				if (pd != null) {
					if (pd.isShowing())
						pd.dismiss();
					pd = null;
				}

				importTask = new ImportContactsTask();
				importTask.execute();

				Constants.CONTACTS_UPDATE_PENDING = true;
			}
		} else {
			// Cached path: rebuilds contactsList from the table. Each row holds one phone and one
			// email, so each ContactsData gets single-element lists.
			Constants.IS_ALL_CONTACTS_IMPORTED = false;
			Constants.CONTACTS_UPDATE_PENDING = true;

			displayNameList.clear();
			primaryEmailList.clear();
			displayNameListold.clear();
			primaryEmailListold.clear();
			Constants.contactsList.clear();

			Log.d("Count db", c.getCount() + "");
			if (c.moveToFirst()) {
				do {
					String id = c.getString(c.getColumnIndex("contactId"));
					// The column name "conatctDisplayName" must match the name used by the inserts
					// below.
					String nameTmp = c.getString(c
							.getColumnIndex("conatctDisplayName"));
					String contactType = c.getString(c
							.getColumnIndex("contactType"));
					String contactPhone = c.getString(c
							.getColumnIndex("contactPhone"));
					ArrayList<String> phoneNumberList = new ArrayList<String>();
					phoneNumberList.add(contactPhone);
					String contactEmail = c.getString(c
							.getColumnIndex("contactEmail"));
					ArrayList<String> emailAddressList = new ArrayList<String>();
					emailAddressList.add(contactEmail);
					int appEmailIdx = c.getInt(c
							.getColumnIndex("contactAppEmailIndex"));

					ContactsData cData = new ContactsData(id, nameTmp,
							contactType, phoneNumberList, emailAddressList);
					cData.appEmailIndex = appEmailIdx;
					Constants.contactsList.add(cData);

					displayNameList.add(nameTmp);
					displayNameListold.add(nameTmp);
					primaryEmailList.add(contactEmail);
					primaryEmailListold.add(contactEmail);
				} while (c.moveToNext());
			}
		}
		c.close();
		db.close();

		// One-shot welcome dialog after registration; its OK button chains to showSwipeAlert.
		if (Constants.AFTER_REGISTER) {
			Constants.AFTER_REGISTER = false;

			AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
			Spanned strMsg = Html
					.fromHtml("<b><big>Welcome to<br/>You've Got Voicemail!</big></b>"
							+ "<br/><br/>Cross-platform voice, photo, video<br/>messages with friends and family<br/>all over the world"
							+ "<br/><br/>To get started,<br/>tap on the \"Help\" icon");

			LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.alert_dialog, null, false);
			alert3.setView(view);

			TextView myMsg3_1 = (TextView) view.findViewById(R.id.textView1);
			myMsg3_1.setText(strMsg);
			TextView myMsg3_2 = (TextView) view.findViewById(R.id.textView2);
			strMsg = Html
					.fromHtml("then select<br/>\"How to use Vmail\"");

			myMsg3_2.setText(strMsg);

			alert3.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							showSwipeAlert();
						}
					});
			alert3.show();
		}

		tabHost = getTabHost();

		setTabs();

		// Started after the tabs exist; it keeps looping while myBackgroundThread still refers to
		// it.
		myBackgroundThread = new MyBackgroundThread();
		myBackgroundThread.start();
	}

	/**
	 * Shows a dialog built from a custom layout, set with zero padding on all sides.
	 */
	public void showSwipeAlert() {
		AlertDialog.Builder swipe_alert = new AlertDialog.Builder(this);

		swipe_alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = swipe_alert.create();
		LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.alert_swipe_dialog, null, false);

		dialog.setView(view, 0, 0 , 0, 0);
		dialog.show();
	}

	/**
	 * Lets other classes rerun a full import; each run adds to notification_cnt while it is
	 * active.
	 */
	public void runImportTask() {
		importTask = new ImportContactsTask();
		importTask.execute();
	}

	/**
	 * Tab order is mailbox, contacts, help, more; the mailbox tab is index 0.
	 */
	private void setTabs() {
		addTab("", R.drawable.tab_drawable_mailbox, MailboxActivity.class);
		addTab( "", R.drawable.tab_drawable_contacts,
				AllContactsAcivity.class);
		addTab( "", R.drawable.tab_drawable_help, HelpActivity.class);
		addTab("", R.drawable.tab_drawable_more, MoreActivity.class);
	}

	/**
	 * Builds an icon-only indicator from the tab_indicator layout. Every call passes an empty
	 * label, so every spec gets the tag "tab".
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * Returns false for every key without calling super, so this activity's own default key
	 * handling, including back, does not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Started by handler message 1; posts message 2 for a non-empty reply or 3 for an empty one.
	 * The returned result is always false.
	 */
	public class CallFindAppContactsTask extends
			AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			strRespCheckAppUser = callFindActiveContacts();
			if (strRespCheckAppUser != null && !strRespCheckAppUser.equals(""))
				mHandler.sendEmptyMessage(2);
			else
				mHandler.sendEmptyMessage(3);

			return result;
		}
	}

	public class ImportContactsTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			start_notification();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancel_notification();
			if (AllContactsAcivity.mHandler != null)
				AllContactsAcivity.mHandler.sendEmptyMessage(8);
			if (MailboxActivity.mHandler != null)
				MailboxActivity.mHandler.sendEmptyMessage(19);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Built locally, then copied into the static lists after the database pass.
			ArrayList<String> displayNameListold_temp = new ArrayList<String>();
			ArrayList<String> primaryEmailList_temp = new ArrayList<String>();
			ArrayList<String> primaryEmailListold_temp = new ArrayList<String>();

			getAllContacts();

			Constants.contactsList.clear();
			Constants.contactsList.addAll(Constants.contactsList_temp);
			strRespCheckAppUser = callFindActiveContacts();

			try {
				// A failed request returns "", so the JSONObject constructor throws, the catch
				// logs it and the static lists and CONTACTS_UPDATE_PENDING are left unchanged.
				JSONObject jObj = new JSONObject(strRespCheckAppUser);
				int flag = jObj.getInt("success");
				Log.d("flag", flag + "");

				if (flag == 1) {
					JSONArray jArray = jObj.getJSONArray("data");

					// Marks each email or both contact whose email exactly equals (case-sensitive)
					// an entry in data. Example: emails ["a@x"], data ["b@y","a@x"]: at j=1, k=0
					// matches, so the type becomes "app" with appEmailIndex 0. The break leaves
					// only the k loop, so later j values are still checked.
					for (int i = 0; i < Constants.contactsList.size(); i++) {
						ContactsData cData = Constants.contactsList.get(i);
						if (cData.contactType.equals("email")
								|| cData.contactType.equals("both")) {
							List<String> emaiList = Constants.contactsList
									.get(i).contactEmails;
							for (int j = 0; j < jArray.length(); j++) {
								for (int k = 0; k < emaiList.size(); k++) {
									if (emaiList.get(k).equals(
											jArray.getString(j))) {
										Constants.contactsList.get(i).contactType = "app";
										Constants.contactsList.get(i).appEmailIndex = k;
										break;
									}
								}
							}
						}
					}

					SQLiteDatabase db = openOrCreateDatabase(
							"YouHaveGotVoicemailDatabase.db",
							Context.MODE_PRIVATE, null);
					for (int i = 0; i < Constants.contactsList.size(); i++) {
						ContactsData cData = Constants.contactsList.get(i);
						if (cData.contactType.equals("app")) {
							// Skips the insert when a row with this email already exists, so the
							// cache holds at most one row per email. The contact still goes into
							// the lists below.
							Cursor cur = db
									.rawQuery(
											"select * from APP_CONTACTS_TABLE where contactEmail=?",
											new String[] { cData.contactEmails
													.get(cData.appEmailIndex) });
							if (cur.getCount() <= 0) {
								ContentValues cv = new ContentValues();
								cv.put("contactId", cData.contactId);
								cv.put("conatctDisplayName", cData.contactName);
								cv.put("contactType", cData.contactType);
								// Stores the first mobile number, or "" when the contact has none.
								if (cData.contactPhones.size() > 0)
									cv.put("contactPhone",
											cData.contactPhones.get(0));
								else
									cv.put("contactPhone", "");
								cv.put("contactEmail",
										cData.contactEmails
												.get(cData.appEmailIndex));
								cv.put("contactAppEmailIndex",
										cData.appEmailIndex);
								db.insert("APP_CONTACTS_TABLE", null, cv);
							}
							cur.close();

							displayNameListold_temp.add(cData.contactName);
							primaryEmailList_temp
									.add(cData.contactEmails
											.get(cData.appEmailIndex));
							primaryEmailListold_temp
									.add(cData.contactEmails
											.get(cData.appEmailIndex));
						}
					}
					db.close();

					if (APP_MINIMIZED)
						APP_MINIMIZED = false;
					if (pd != null) {
						if (pd.isShowing())
							pd.dismiss();
						pd = null;
					}
				}
				// Runs for any parsed success value. With success 0 the temp lists stay empty, so
				// these three lists end up empty.
				displayNameListold.clear();
				primaryEmailList.clear();
				primaryEmailListold.clear();
				displayNameListold.addAll(displayNameListold_temp);
				primaryEmailList.addAll(primaryEmailList_temp);
				primaryEmailListold.addAll(primaryEmailListold_temp);
				Constants.CONTACTS_UPDATE_PENDING = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only logs; results from child activities are not handled here.
		Log.d("onActivityResult", "TABACTIVITY");
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			APP_MINIMIZED = true;
			// Throws if the receiver is not registered; the exception is ignored.
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Appirater.appLaunched(this);
		// Called for its side effect of refreshing Constants.isWifiConnected; the return value is
		// ignored.
		isWifiAvailable();

		try {
			registerReceiver(mConnectionDetector, mIntentFilter);
			// Returning from background clears the pending-update flag set by imports.
			if (APP_MINIMIZED) {
				Constants.CONTACTS_UPDATE_PENDING = false;
				APP_MINIMIZED = false;
			}
		} catch (Exception e) {
		}

		// Recreated on every resume. Tasks read the field when they send, so they post to the
		// current handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 1:
					CallFindAppContactsTask appContTask = new CallFindAppContactsTask();
					appContTask.execute();
					break;
				case 2:
					try {
						if (pd != null) {
							if (pd.isShowing())
								pd.dismiss();
							pd = null;
						}

						// Same matching and caching as ImportContactsTask, but on the main thread,
						// and it appends straight to the static lists without clearing them first.
						JSONObject jObj = new JSONObject(strRespCheckAppUser);
						int flag = jObj.getInt("success");
						Log.d("flag", flag + "");

						if (flag == 1) {
							JSONArray jArray = jObj.getJSONArray("data");

							for (int i = 0; i < Constants.contactsList.size(); i++) {
								ContactsData cData = Constants.contactsList
										.get(i);
								if (cData.contactType.equals("email")
										|| cData.contactType.equals("both")) {
									List<String> emaiList = Constants.contactsList
											.get(i).contactEmails;
									for (int j = 0; j < jArray.length(); j++) {
										for (int k = 0; k < emaiList.size(); k++) {
											if (emaiList.get(k).equals(
													jArray.getString(j))) {
												Constants.contactsList.get(i).contactType = "app";
												Constants.contactsList.get(i).appEmailIndex = k;
												break;
											}
										}
									}
								}
							}

							SQLiteDatabase db = openOrCreateDatabase(
									"YouHaveGotVoicemailDatabase.db",
									Context.MODE_PRIVATE, null);
							for (int i = 0; i < Constants.contactsList.size(); i++) {
								ContactsData cData = Constants.contactsList
										.get(i);
								if (cData.contactType.equals("app")) {
									Cursor cur = db
											.rawQuery(
													"select * from APP_CONTACTS_TABLE where contactEmail=?",
													new String[] { cData.contactEmails
															.get(cData.appEmailIndex) });
									if (cur.getCount() <= 0) {
										ContentValues cv = new ContentValues();
										cv.put("contactId", cData.contactId);
										cv.put("conatctDisplayName",
												cData.contactName);
										cv.put("contactType",
												cData.contactType);
										if (cData.contactPhones.size() > 0)
											cv.put("contactPhone",
													cData.contactPhones.get(0));
										else
											cv.put("contactPhone", "");
										cv.put("contactEmail",
												cData.contactEmails
														.get(cData.appEmailIndex));
										cv.put("contactAppEmailIndex",
												cData.appEmailIndex);
										db.insert("APP_CONTACTS_TABLE", null,
												cv);
									}
									cur.close();

									displayNameListold.add(cData.contactName);
									primaryEmailList
											.add(cData.contactEmails
													.get(cData.appEmailIndex));
									primaryEmailListold
											.add(cData.contactEmails
													.get(cData.appEmailIndex));
								}
							}
							db.close();
						}

						// Refreshes the contacts screen and mailbox even when success is not 1.
						if (AllContactsAcivity.mHandler != null)
							AllContactsAcivity.mHandler.sendEmptyMessage(8);
						if (MailboxActivity.mHandler != null)
							MailboxActivity.mHandler.sendEmptyMessage(19);

						if (APP_MINIMIZED)
							APP_MINIMIZED = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// Empty server reply: only dismisses any progress dialog and clears the
					// minimized flag.
					if (pd != null) {
						if (pd.isShowing())
							pd.dismiss();
						pd = null;
					}
					if (APP_MINIMIZED)
						APP_MINIMIZED = false;
					break;
				}
			}
		};
	}

	/**
	 * Queries every contact, sorted by display name with the localized collation.
	 */
	private Cursor getContacts() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		return getContentResolver().query(uri, null, null, null, sortOrder);
	}

	/**
	 * For each contact, contTypeInt gains 1 if the phone query returns any rows and 1 if at least
	 * one valid email exists. 0 gives "", 2 gives "both", and 1 gives "email" or "phone". Example:
	 * a contact with only a home number and no email counts 1, so it becomes "phone" with an empty
	 * phoneNumberList.
	 */
	public void getAllContacts() {
		Constants.contactsList_temp.clear();

		try {
			contactsCursor = getContacts();
			if (contactsCursor.getCount() > 0) {
				if (contactsCursor.moveToFirst()) {
					do {
						int contTypeInt = 0;
						String contactType = "";
						ArrayList<String> phoneNumberList = new ArrayList<String>();

						String hasPhoneNumber = contactsCursor
								.getString(contactsCursor
										.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						// HAS_PHONE_NUMBER is read as a string and parsed; anything above 0
						// triggers the phone query.
						if (Integer.parseInt(hasPhoneNumber) > 0) {
							String id = contactsCursor.getString(contactsCursor
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
							Cursor phones = getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
							if (phones != null) {
								if (phones.getCount() > 0) {
									while (phones.moveToNext()) {
										int type = phones
												.getInt(phones.getColumnIndex(ContactsContract.
														CommonDataKinds.Phone.TYPE));
										// Only mobile-type numbers are kept, though any phone row
										// counts toward contTypeInt.
										if (type == ContactsContract.
												CommonDataKinds.Phone.TYPE_MOBILE) {
											String phoneNumber = phones
													.getString(phones
															.getColumnIndex(ContactsContract
															.CommonDataKinds.Phone.NUMBER));
											phoneNumberList.add(phoneNumber);
										}
									}
									contTypeInt++;
								}
							}
							phones.close();
						}

						String id = contactsCursor.getString(contactsCursor
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String name = contactsCursor.getString(contactsCursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						Cursor emails = getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
								null, null);
						final ArrayList<String> emailAddressList_temp = new ArrayList<String>();
						if (emails != null) {
							if (emails.getCount() > 0) {
								while (emails.moveToNext()) {
									String emailAddress = emails.getString(emails
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

									// Every email read is added to strEmails before the '@' filter
									// below, so rejected values are still sent to the server.
									if (strEmails.equals(""))
										strEmails = emailAddress;
									else
										strEmails += "," + emailAddress;

									Log.v(name + "==>", emailAddress);
									// Only non-empty values containing '@' become usable
									// addresses.
									if (!emailAddress.equalsIgnoreCase("")
											&& emailAddress.contains("@")) {
										Log.d("email", emailAddress);
										emailAddressList_temp.add(emailAddress);
									}
								}
							}
						}
						emails.close();

						if (emailAddressList_temp.size() > 0) {
							contTypeInt++;
						}

						if (contTypeInt == 0)
							contactType = "";
						else if (contTypeInt == 2)
							contactType = "both";
						else if (contTypeInt == 1) {
							if (emailAddressList_temp.size() > 0)
								contactType = "email";
							else
								contactType = "phone";
						}

						Log.d(name + " conatctType", contactType);

						if (name == null)
							name = "";
						// Capitalizes the first letter of each space-separated word longer than
						// one character and rejoins with single spaces, e.g. "john o doe" becomes
						// "John o Doe".
						String tempArr[] = name.split(" ");
						for (int i = 0; i < tempArr.length; i++) {
							if (tempArr[i].length() > 1) {
								tempArr[i] = tempArr[i].substring(0, 1).toUpperCase() + tempArr[i].substring(1);
							}
						}
						String nameTmp = "";
						for (int i = 0; i < tempArr.length; i++) {
							if (nameTmp.equals(""))
								nameTmp = tempArr[i];
							else
								nameTmp += " " + tempArr[i];
						}

						// Adds one ContactsData per valid email, each with a single-element email
						// list and the shared phone list and type, so a match on such an entry
						// sets appEmailIndex to 0. A contact with no emails gets one entry with an
						// empty list.
						if (emailAddressList_temp.size() > 0) {
							for (int i = 0; i < emailAddressList_temp.size(); i++) {
								ArrayList<String> emailAddressList = new ArrayList<String>();
								emailAddressList.add(emailAddressList_temp.get(i));

								ContactsData data = new ContactsData(id, nameTmp, contactType, phoneNumberList, emailAddressList);
								Constants.contactsList_temp.add(data);
							}
						} else {
							ContactsData data = new ContactsData(id, nameTmp, contactType, phoneNumberList, emailAddressList_temp);
							Constants.contactsList_temp.add(data);
						}
					} while (contactsCursor.moveToNext());
				}
			}

			// Any exception in the loop is swallowed, and contactsList_temp keeps whatever was
			// added before it.
			contactsCursor.close();
			contactsCursor = null;
		} catch (Exception ex) {
		}
	}

	private void start_notification() {
		// Notification id 0 is posted only when the first concurrent import starts.
		if (notification_cnt == 0)
			mNotifyManager.notify(0, mBuilder.build());
		notification_cnt++;
	}

	private void cancel_notification() {
		notification_cnt--;
		// Cancelled only when the last running import finishes.
		if (notification_cnt == 0)
			mNotifyManager.cancel(0);
	}

	/**
	 * Posts strEmails as the UTF-8 form field "users" to BASE_URL + CHECK_APP_USER_ACTION and
	 * joins the reply lines without separators. On any exception it returns what was read so far,
	 * usually "". It blocks on the network, and both callers run it in doInBackground.
	 */
	public String callFindActiveContacts() {
		String resp = "";
		String url = Constants.BASE_URL + Constants.CHECK_APP_USER_ACTION;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			Log.d("strEmails", strEmails);
			HttpPost httpost = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair("users", strEmails));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			httpost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpost);

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;

			while ((line = rd.readLine()) != null) {
				resp += line;
			}

		} catch (Exception e) {
			Log.d("Exception", "" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs whether or not the request succeeded, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		Log.d("Post active contacts : ", resp);
		return resp;
	}

	/**
	 * Sets isWifiConnected true only when Wi-Fi is both available and connected, but returns
	 * whether any active network exists. Example: mobile data only gives isWifiConnected false and
	 * a return value of true.
	 */
	public boolean isWifiAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		Log.d("Voicemail", "Checking for WI-FI Network");
		NetworkInfo wif = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without Wi-Fi has no Wi-Fi network info.
		if (wif != null && wif.isAvailable() && wif.isConnected()) {
			Constants.isWifiConnected = true;
		} else {
			Log.e("Voicemail", "WI-FI Network not Found");
			Constants.isWifiConnected = false;
		}

		return activeNetInfo != null;
	}

	/* Define a new BroadcastReceiver to detect network connectivity change */
	public class ConnectionDetector extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				NetworkInfo ni = (NetworkInfo) extras
						.get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni != null
						&& ni.getState() == NetworkInfo.State.CONNECTED) {
					if (!Constants.OUTBOX_IN_PROCESS && isWifiAvailable())
						if (MailboxActivity.mHandler != null)
							MailboxActivity.mHandler.sendEmptyMessage(24);
					Log.i("app", "Network " + ni.getTypeName() + " connected");
				} else if (extras.getBoolean(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
					Log.d("app", "There's no network connectivity");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the outbox before teardown so onCreate can restore it.
		saveOutbox();
		if (myBackgroundThread != null) {
			synchronized (myBackgroundThread) {
				myBackgroundHandler.removeCallbacks(new MyBackgroundRunnableProcess());
				// Setting the field to null ends the thread's loop, which compares the current
				// thread to this field, after its current sleep of up to a minute.
				myBackgroundThread = null;
			}
		}

		// Removes the import notification whatever notification_cnt holds.
		mNotifyManager.cancel(0);
	}

	/**
	 * Wraps the outbox array under the key "outbox", the shape onCreate parses into
	 * MessagesOutbox; commit writes synchronously.
	 */
	public void saveOutbox() {
		Gson gson = new Gson();
		String json = gson.toJson(Constants.outboxList.toArray());
		String temp = "{\"outbox\":" + json + "}";
		Log.d("saving outbox json", temp);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(Constants.EMAIL + "_" + "outbox", temp);
		edit.commit();
	}

	MyBackgroundThread myBackgroundThread;

	/**
	 * Every 60 seconds posts a MyBackgroundRunnableProcess to myBackgroundHandler, so the check
	 * runs on the main thread rather than on this thread.
	 */
	public class MyBackgroundThread extends Thread {
		public void run() {
			while (Thread.currentThread() == myBackgroundThread) {
				try {
					try {
						Thread.sleep(1000 * 60);
						myBackgroundHandler
								.post(new MyBackgroundRunnableProcess());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during activity construction without an explicit looper, so it binds to the main
	 * thread's looper.
	 */
	private Handler myBackgroundHandler = new Handler();

	/**
	 * Same condition as the connectivity receiver: message 24 is sent only when the outbox is idle
	 * and some network is active.
	 */
	public class MyBackgroundRunnableProcess implements Runnable {
		public void run() {
			if (!Constants.OUTBOX_IN_PROCESS && isWifiAvailable())
				if (MailboxActivity.mHandler != null)
					MailboxActivity.mHandler.sendEmptyMessage(24);
		}
	}
}
