/*
 * Holds app-wide state in public static fields that other classes read and write directly instead
 * of passing values. The GCM service stores the registration id, signed-in email and user id, the
 * latest push sender and the inbox flags here, and the compress activity reads videoFilePath and
 * puts its output path back. Every field returns to its initializer when the process restarts, so
 * login values are reloaded from shared preferences.
 */
package com.mail.voicemail;

import com.mail.voicemail.dao.Inbox;
import com.mail.voicemail.dao.Outbox;
import com.mail.voicemail.dao.Sentbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
	/**
	 * Reloading from preferences with no stored login gives -1, but before anything assigns it the
	 * value is 0.
	 */
	public static int USER_ID;
	public static String EMAIL;
	public static String GCMRegistrationId;
	public static String DEVICE_UID;
	public static String filesDir;
	public static boolean isWifiConnected;

	/**
	 * CommonUtilities copies this into SERVER_URL once when that class loads, so a later
	 * assignment here does not reach SERVER_URL.
	 */
	public static String BASE_URL = "https://voicemail-api.example/api/index.php";
	public static final int CAMERA_PHOTO_REQUEST = 1337;
	public static final int CAMERA_VIDEO_REQUEST = 1338;
	public static final int CHOOSE_MEDIA_REQUEST = 1339;
	public static final int COMPRESS_VIDEO_REQUEST = 1340;
	/**
	 * CompressVideoActivity reads this as its input and replaces it with the output path, so
	 * clip.3gp becomes clip.mp4; left empty, the output is _.mp4.
	 */
	public static String videoFilePath = "";
	/**
	 * The first %s is the input and the second the output; -y overwrites the output and -codec
	 * copy keeps streams without re-encoding, giving "ffmpeg -y -i clip.3gp -codec copy -ar 44100
	 * clip.mp4".
	 */
	public static String compressCommandFormat = "ffmpeg -y -i %s -codec copy -ar 44100 %s";

	/**
	 * Each is a query string of the form ?action=name that only makes a request address once
	 * joined to a base such as BASE_URL.
	 */
	public static String LOGIN_ACTION = "?action=login";
	public static String SIGNUP_ACTION = "?action=register";
	public static String FORGOT_PASSWORD_ACTION = "?action=forget_password";
	public static String DELETE_ACCOUNT_ACTION = "?action=delete_account";
	public static String LOG_OFF_ACTION = "?action=logoff";
	public static String CHANGE_PASSWORD_ACTION = "?action=change_password";
	public static String CHECK_APP_USER_ACTION = "?action=check_app_user";
	public static String GETMSG_ACTION = "?action=getmessages";
	public static String UPLOAD_VOICE_ACTION = "?action=upload_voice";
	public static String SENDMSG_ACTION = "?action=sendmessage";
	public static String READMSG_ACTION = "?action=readmessage";
	public static String DELETEMSG_ACTION = "?action=deletemessage";
	public static String VERIFICATION_ACTION = "?action=verification";

	/**
	 * Set from each push message to the matching contact's first email or, when no imported
	 * contact matches, to the sender name itself.
	 */
	public static String RECEIVED_MESSAGE_FROM = "";

	public static boolean SIGNED_OUT = false;
	public static boolean MOVE_TO_INBOX = false;
	public static boolean AFTER_REGISTER = false;
	public static boolean UPDATE_FROM_NOTIFICATION = false;
	/**
	 * When false, the new-message notification gets no default sound, vibration or lights.
	 */
	public static boolean NEW_MSG_SOUND_ENABLE = true;
	public static boolean SENT_MSG_SOUND_ENABLE = true;
	public static boolean IS_ALL_CONTACTS_IMPORTED = false;
	public static boolean IS_ACCOUNT_DELETED = false;
	public static boolean LOAD_MESSAGES_INITIALLY = true;
	public static boolean OUTBOX_IN_PROCESS = false;
	public static boolean CONTACTS_UPDATE_PENDING = false;
	public static boolean IS_RUNNING = false;

	// Imported All Contacts
	public static ArrayList<ContactsData> contactsList = new ArrayList<ContactsData>();
	public static ArrayList<ContactsData> contactsList_temp = new ArrayList<ContactsData>();
	public static ArrayList<String> inviteNameList = new ArrayList<String>();
	public static ArrayList<String> inviteNumberOrEmailList = new ArrayList<String>();
	public static ArrayList<String> inviteNameListold = new ArrayList<String>();
	public static ArrayList<String> inviteNumberOrEmailListold = new ArrayList<String>();
	public static ArrayList<String> receiptionNameList = new ArrayList<String>();
	public static ArrayList<String> receiptionPrimaryEmailList = new ArrayList<String>();
	public static ArrayList<String> receiptionNameListold = new ArrayList<String>();
	public static ArrayList<String> receiptionPrimaryEmailListold = new ArrayList<String>();

	public static ArrayList<Integer> checkLlist = new ArrayList<Integer>();
	public static ArrayList<Integer> checkLlistold = new ArrayList<Integer>();

	public static List<Sentbox> sentboxList = new ArrayList<Sentbox>();
	public static List<Outbox> outboxList = new ArrayList<Outbox>();
	public static List<String> inboxList = new ArrayList<String>();
	public static ArrayList<Integer> checkListOutBox = new ArrayList<Integer>();
	public static ArrayList<Integer> checkListSentBox = new ArrayList<Integer>();
	public static ArrayList<Integer> checkListInbox = new ArrayList<Integer>();
	public static ArrayList<Integer> checkReadInbox = new ArrayList<Integer>();
	public static Map<String, List<Inbox>> mapInbox = new HashMap<String, List<Inbox>>();

	public static ArrayList<String> mailboxNameList = new ArrayList<String>();

	public static ArrayList<Integer> unreadInboxListMain = new ArrayList<Integer>();
	public static ArrayList<Integer> unreadInboxListSub = new ArrayList<Integer>();

	public static ArrayList<Integer> checkListRecipient = new ArrayList<Integer>();
	public static ArrayList<Integer> checkListRecipientold = new ArrayList<Integer>();

	public static Map<String, List<Outbox>> mapOutbox = new HashMap<String, List<Outbox>>();

	public static ArrayList<Integer> mainInboxSelectedIntList = new ArrayList<Integer>();

	public static int subInboxIndex = -1;
	public static int sentBoxIndex = -1;

	public static int tabWidgetHeight = 0;
	public static int tabContentHeight = 0;
}
