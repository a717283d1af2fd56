package com.mail.voicemail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The registration id doubles as the device id.
		Constants.GCMRegistrationId = registrationId; 
		Constants.DEVICE_UID = registrationId;
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// Only logs; nothing is sent to a server here.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message" + intent.getStringExtra("message"));
		String message = intent.getStringExtra("message");
		CommonUtilities.displayMessage(context, message);
		// Takes the text after the first "from", so "New message from Ann" gives "Ann", and looks
		// it up among the imported contacts. If none matches, the name itself is kept.
		Constants.RECEIVED_MESSAGE_FROM = this.getPrimaryEmail(message.substring(message.indexOf("from") + 4).trim());
		if (Constants.RECEIVED_MESSAGE_FROM.equals("")){
			Constants.RECEIVED_MESSAGE_FROM = message.substring(message.indexOf("from") + 4).trim();
		}
		// When MailboxActivity has a handler, that screen is told directly; otherwise the flags
		// record that a message arrived.
		if (MailboxActivity.mHandler!= null) {
			MailboxActivity.mHandler.sendEmptyMessage(23);
		} else {
			Constants.MOVE_TO_INBOX = true;
			Constants.AFTER_REGISTER = false;
		}
		// notifies user
		generateNotification(context, message);
	}
	/**
	 * Case-insensitive substring match on the name of a contact that has an email. The last
	 * matching contact wins and its first email is returned. An empty name matches every such
	 * contact, and no match returns "".
	 */
	public String getPrimaryEmail(String cName){
		String email = "";
		for (int i=0; i < Constants.contactsList.size(); i++){
			if (!Constants.contactsList.get(i).contactEmails.isEmpty()
					&& Constants.contactsList.get(i).contactName.toLowerCase().contains(cName.toLowerCase())){
				email = Constants.contactsList.get(i).contactEmails.get(0);
			}			
		}
		return email;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// Reloads login data from preferences, since these statics are unset when the process was
		// started only to deliver this message.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Constants.EMAIL = mSharedPreferences.getString("LOGIN_EMAIL", "");
		String strIsSignedIn = mSharedPreferences.getString("LOGIN_STATUS", "SignOut");
		Constants.USER_ID = mSharedPreferences.getInt("LOGIN_USERID", -1);

		Constants.MOVE_TO_INBOX = true;
		Log.d("Notification_Constants.MOVE_TO_INBOX", String.valueOf(Constants.MOVE_TO_INBOX));
		Constants.AFTER_REGISTER = false;
		int icon = R.drawable.notification_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;

		// Signed-in users go to TabDispActivity and others to VoiceMailMainActivity; a missing
		// status counts as signed out.
		if(strIsSignedIn.equalsIgnoreCase("SignIn")){
			notificationIntent = new Intent(context, TabDispActivity.class);
		}
		else {
			notificationIntent = new Intent(context, VoiceMailMainActivity.class);
		}
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		if (Constants.NEW_MSG_SOUND_ENABLE)
			notification.defaults = Notification.DEFAULT_ALL;
		else {
			notification.defaults = 0;
		}

		// The fixed id 0 means each new notification replaces the previous one.
		notificationManager.notify(0, notification);

	}

}
