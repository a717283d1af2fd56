/*
 * Runs the mailbox screen. It loads inbox and sent messages from a web service, plays or shows
 * their attachments, records or picks media, sends it, and keeps unsent messages in a persisted
 * outbox. Background AsyncTasks never touch views. Each one stores its result in a field and posts
 * a numbered message to the static mHandler, and that handler then updates the UI on the main
 * thread. The lists shown come from static state in Constants. Each data list has a parallel check
 * list of 0/1 flags at the same positions. Those flags drive edit-mode selection, so every rebuild
 * of a data list must also rebuild its check list.
 */
package com.mail.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.mail.voicemail.adapters.OutBoxAdapter;
import com.mail.voicemail.adapters.RecipientContactsAdapter;
import com.mail.voicemail.adapters.SentBoxAdapter;
import com.mail.voicemail.adapters.SubInboxAdapter;
import com.mail.voicemail.dao.Inbox;
import com.mail.voicemail.dao.Messaages;
import com.mail.voicemail.dao.Outbox;
import com.mail.voicemail.dao.Sentbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The Mailbox tab. Flipper pages: 0 inbox senders, 1 one sender's messages, 2 sent box, 3 outbox.
 */
public class MailboxActivity extends CustomListIndex {

	/**
	 * Posted to by every background task with a message code. Codes 1 and 2 mean load success or
	 * failure, 3 and 4 download success or failure, 5 and 6 send success or failure, 7 delete
	 * done, 8 outbox pass done. Code 19 rebuilds recipients, 23 opens a received sender, and 24
	 * starts an outbox send.
	 */
	public static Handler mHandler;

	/**
	 * Used both for AudioRecord and for the WAV header, so the two always agree: 16-bit mono at
	 * 8000 Hz is 16000 bytes per second.
	 */
	private static final int SAMPLE_RATE = 8000;

	ViewFlipper flipperMailbox;
	ListView listInbox, listSubInbox, listSentBox, listOutBox;
	Button btnEdit, btnCompose, btnInbox, btnSent, btnOutbox, btnDelete, btnLoadMoreInbox, btnLoadMoreSentBox, btnReply, btnPhotoVideo;
	TextView txtTitle;
	ProgressDialog pd;
	SubInboxAdapter subInboxAdapter;
	SentBoxAdapter sentBoxAdapter;
	Dialog recipientDialog, recordDialog;
	MediaPlayer mediaPlayer;
	AudioRecord audioRecord;
	Thread recordThread;
	/**
	 * Written on the UI thread and polled by the record thread's loop, so it must be volatile for
	 * the loop to see the stop.
	 */
	volatile boolean isRecording = false;
	boolean isEdit = false;
	public Typeface fontNew;

	/**
	 * Results handed from background tasks to the handler. Each is written before the task posts
	 * its message. strOpenSender is consumed once by showMessages and then reset.
	 */
	String strGetMsgResp = "", strDownloadedFile = "", strOpenSender = "";
	/** Email of the sender whose messages page 1 shows. */
	String currentSender = "";
	/**
	 * The inbox item currently being played. It is set to null for sent-box playback so message 3
	 * skips the read marking.
	 */
	Inbox listenInbox;
	/** The message being sent: its recipients and its local file. */
	List<String> sendToNames = new ArrayList<String>(), sendToEmails = new ArrayList<String>();
	String sendFilePath = "";
	/**
	 * Set by CallSendOutboxTask to the entries the server accepted; message 8 removes exactly
	 * these from the outbox.
	 */
	List<Outbox> sentOutbox = new ArrayList<Outbox>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.mailbox_flipper);

		flipperMailbox = (ViewFlipper) findViewById(R.id.viewFlipperMailboxes);
		listInbox = (ListView) findViewById(R.id.listViewInbox);
		listSubInbox = (ListView) findViewById(R.id.listViewSubInbox);
		listSentBox = (ListView) findViewById(R.id.listViewSentBox);
		listOutBox = (ListView) findViewById(R.id.listViewOutBox);
		btnEdit = (Button) findViewById(R.id.buttonEditInbox);
		btnCompose = (Button) findViewById(R.id.buttonCreateInbox);
		btnInbox = (Button) findViewById(R.id.buttonInbox);
		btnSent = (Button) findViewById(R.id.buttonSent);
		btnOutbox = (Button) findViewById(R.id.buttonOutbox);
		btnDelete = (Button) findViewById(R.id.buttonDeleteInbox);
		btnLoadMoreInbox = (Button) findViewById(R.id.buttonLoadMoreInbox);
		btnLoadMoreSentBox = (Button) findViewById(R.id.buttonLoadMoreSentBox);
		btnReply = (Button) findViewById(R.id.buttonReplyInbox);
		btnPhotoVideo = (Button) findViewById(R.id.buttonPhotoReplyInbox);
		txtTitle = (TextView) findViewById(R.id.textViewTitleMailbox);
		fontNew = Typeface.createFromAsset(getAssets(), "arial.ttf");
		txtTitle.setTypeface(fontNew);

		listInbox.setAdapter(new InboxAdapter());
		listOutBox.setAdapter(new OutBoxAdapter(this));
		fillSentBox();

		btnInbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(0, "Inbox");
			}
		});
		btnSent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(2, "Sent");
			}
		});
		btnOutbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseAdapter) listOutBox.getAdapter()).notifyDataSetChanged();
				showPage(3, "Outbox");
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both lists are rebuilt so their adapters are created with the new isEdit and
				// every check flag resets to 0.
				isEdit = !isEdit;
				btnEdit.setText(isEdit ? "Done" : "Edit");
				btnDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				fillSentBox();
				if (Constants.mapInbox.containsKey(currentSender))
					fillSubInbox();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSelected();
			}
		});
		btnLoadMoreInbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows a wider range of weeks; updateLoadMore then hides the button once every
				// message is visible.
				subInboxAdapter.increaseVisibleWeek();
				updateLoadMore();
			}
		});
		btnLoadMoreSentBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sentBoxAdapter.increaseVisibleWeek();
				updateLoadMore();
			}
		});
		btnCompose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the path makes the recipient dialog's Done go to voice recording
				// instead of re-sending an earlier photo or video.
				sendFilePath = "";
				showRecipientDialog();
			}
		});
		btnReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendToNames = new ArrayList<String>();
				sendToEmails = new ArrayList<String>();
				// inboxList and mailboxNameList are parallel, so the sender's index in one gives
				// the display name in the other.
				sendToNames.add(Constants.mailboxNameList.get(Constants.inboxList.indexOf(currentSender)));
				sendToEmails.add(currentSender);
				showRecordDialog();
			}
		});
		btnPhotoVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMediaChoice();
			}
		});

		listInbox.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				openSender(arg2);
			}
		});
		listSubInbox.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (isEdit) {
					// In edit mode a tap flips that row's flag between 0 and 1 instead of playing
					// the message.
					Constants.checkListInbox.set(arg2, Constants.checkListInbox.get(arg2) == 0 ? 1 : 0);
					subInboxAdapter.notifyDataSetChanged();
				} else {
					Constants.subInboxIndex = arg2;
					subInboxAdapter.setSelectedIndex(arg2);
					// The tapped position indexes the sender's message list directly, and the
					// chosen item is kept so message 3 can mark it read.
					listenInbox = Constants.mapInbox.get(currentSender).get(arg2);
					listen(listenInbox.getVoiceFile());
				}
			}
		});
		listSentBox.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (isEdit) {
					Constants.checkListSentBox.set(arg2, Constants.checkListSentBox.get(arg2) == 0 ? 1 : 0);
					sentBoxAdapter.notifyDataSetChanged();
				} else {
					Constants.sentBoxIndex = arg2;
					sentBoxAdapter.setSelectedIndex(arg2);
					listenInbox = null;
					listen(Constants.sentboxList.get(arg2).getVoiceFile());
				}
			}
		});
		listOutBox.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Outbox entries have no playback, so a tap always toggles selection, whether or
				// not edit mode is on.
				Constants.checkListOutBox.set(arg2, Constants.checkListOutBox.get(arg2) == 0 ? 1 : 0);
				((BaseAdapter) listOutBox.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dismissProgress();
					showMessages();
					break;
				case 2:
					dismissProgress();
					showAlert("Unable to load messages");
					break;
				case 3:
					dismissProgress();
					showFile(strDownloadedFile);
					// On the first play of an unread inbox message, it is marked read locally. The
					// sender's badge drops by one but never below zero (for example 2 becomes 1,
					// while 0 stays 0). The server is then told through CallReadMessageTask.
					if (listenInbox != null && !"Y".equalsIgnoreCase(listenInbox.getIsRead())) {
						listenInbox.setIsRead("Y");
						int idx = Constants.inboxList.indexOf(listenInbox.getFromEmail());
						if (idx >= 0 && Constants.unreadInboxListMain.get(idx) > 0)
							Constants.unreadInboxListMain.set(idx, Constants.unreadInboxListMain.get(idx) - 1);
						subInboxAdapter.notifyDataSetChanged();
						((BaseAdapter) listInbox.getAdapter()).notifyDataSetChanged();
						new CallReadMessageTask().execute(listenInbox.getMsgId());
					}
					break;
				case 4:
					dismissProgress();
					showAlert("Unable to fetch the message");
					break;
				case 5:
					dismissProgress();
					Toast.makeText(MailboxActivity.this, "Message sent", Toast.LENGTH_SHORT).show();
					showPage(2, "Sent");
					loadMessages();
					break;
				case 6:
					dismissProgress();
					addToOutbox();
					break;
				case 7:
					dismissProgress();
					loadMessages();
					break;
				case 8:
					// Drops the accepted entries and rebuilds the check list with one 0 per
					// remaining entry. It then saves the outbox and clears the in-progress flag.
					// It reloads only when something was actually sent.
					Constants.outboxList.removeAll(sentOutbox);
					Constants.checkListOutBox.clear();
					for (int i = 0; i < Constants.outboxList.size(); i++)
						Constants.checkListOutBox.add(0);
					TabDispActivity.instance.saveOutbox();
					((BaseAdapter) listOutBox.getAdapter()).notifyDataSetChanged();
					Constants.OUTBOX_IN_PROCESS = false;
					if (sentOutbox.size() > 0)
						loadMessages();
					break;
				case 19:
					// The dialog's list is refreshed only if it is open; otherwise the rebuilt
					// lists wait for the next time it opens.
					buildRecipientLists();
					if (recipientDialog != null && recipientDialog.isShowing())
						showRecipientList();
					break;
				case 23:
					// After the reload, showMessages opens this sender's page if the sender is in
					// the new inbox.
					strOpenSender = Constants.RECEIVED_MESSAGE_FROM;
					loadMessages();
					break;
				case 24:
					sendOutbox();
					break;
				default:
					break;
				}
			}
		};

		// Both flags are cleared before loading so a later resume does not reload again. Only the
		// first load also pushes the outbox; a move to the inbox just reloads.
		if (Constants.LOAD_MESSAGES_INITIALLY || Constants.MOVE_TO_INBOX) {
			boolean firstLoad = Constants.LOAD_MESSAGES_INITIALLY;
			Constants.LOAD_MESSAGES_INITIALLY = false;
			Constants.MOVE_TO_INBOX = false;
			showPage(0, "Inbox");
			loadMessages();
			if (firstLoad)
				sendOutbox();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player holds native resources, so it is released when the screen leaves the
		// foreground.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void showPage(int page, String title) {
		txtTitle.setText(title);
		flipperMailbox.setDisplayedChild(page);
	}

	/**
	 * Safe to call when no dialog exists, which lets every handler case call it unconditionally.
	 */
	private void dismissProgress() {
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
			pd = null;
		}
	}

	private void showProgress(String message) {
		// At most one progress dialog is held in pd; any earlier one is closed first.
		dismissProgress();
		pd = new ProgressDialog(MailboxActivity.this);
		pd.setCancelable(false);
		pd.setMessage(message);
		pd.show();
	}

	private void showAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(MailboxActivity.this);
		TextView myMsg = new TextView(MailboxActivity.this);
		myMsg.setText(message);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		myMsg.setTextAppearance(MailboxActivity.this, android.R.style.TextAppearance_Large);
		myMsg.setPadding(10, 10, 10, 10);
		myMsg.setTextColor(Color.WHITE);
		alert.setView(myMsg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as available. An unreachable server is caught later as a
		// failed send.
		return connectivityManager.getActiveNetworkInfo() != null;
	}

	public void loadMessages() {
		showProgress("Loading messages...");
		new CallGetMessagesTask().execute();
	}

	/**
	 * Fills the inbox (grouped by sender email, newest first as the server lists them) and the
	 * sent box from the getmessages reply.
	 */
	private void showMessages() {
		// If the flag is not 1 or data is missing, the method returns before any list is cleared,
		// so the old mailbox stays on screen.
		Messaages msgs = new Gson().fromJson(strGetMsgResp, Messaages.class);
		if (msgs == null || msgs.getFlag() != 1 || msgs.getData() == null)
			return;
		Constants.mapInbox.clear();
		Constants.inboxList.clear();
		Constants.mailboxNameList.clear();
		Constants.unreadInboxListMain.clear();
		if (msgs.getData().getInboxList() != null) {
			// Groups messages by sender email in order of first appearance. Each new sender adds a
			// key, a name and a zero count at matching positions, and each message whose isRead is
			// not "Y" (case-insensitive) adds one. For example A unread, B read, A unread gives
			// inboxList [A, B] and counts [2, 0].
			for (Inbox inbox : msgs.getData().getInboxList()) {
				String key = inbox.getFromEmail();
				if (!Constants.mapInbox.containsKey(key)) {
					Constants.mapInbox.put(key, new ArrayList<Inbox>());
					Constants.inboxList.add(key);
					Constants.mailboxNameList.add(inbox.getFromName());
					Constants.unreadInboxListMain.add(0);
				}
				Constants.mapInbox.get(key).add(inbox);
				if (!"Y".equalsIgnoreCase(inbox.getIsRead())) {
					int idx = Constants.inboxList.indexOf(key);
					Constants.unreadInboxListMain.set(idx, Constants.unreadInboxListMain.get(idx) + 1);
				}
			}
		}
		Constants.sentboxList = msgs.getData().getSentboxList() != null ? msgs.getData().getSentboxList()
				: new ArrayList<Sentbox>();
		((BaseAdapter) listInbox.getAdapter()).notifyDataSetChanged();
		fillSentBox();

		// Chooses the page after a reload. A requested sender is opened; otherwise the open
		// sender's list is refreshed. If that sender vanished while page 1 is shown, the view
		// falls back to the inbox.
		if (!strOpenSender.equals("") && Constants.inboxList.contains(strOpenSender)) {
			openSender(Constants.inboxList.indexOf(strOpenSender));
		} else if (Constants.mapInbox.containsKey(currentSender)) {
			fillSubInbox();
		} else if (flipperMailbox.getDisplayedChild() == 1) {
			showPage(0, "Inbox");
		}
		strOpenSender = "";
	}

	private void fillSentBox() {
		// The check list must match the new sent list's length. The new adapter restarts at one
		// visible week.
		Constants.checkListSentBox.clear();
		for (int i = 0; i < Constants.sentboxList.size(); i++)
			Constants.checkListSentBox.add(0);
		sentBoxAdapter = new SentBoxAdapter(this, isEdit);
		sentBoxAdapter.setVisibleWeek(1);
		listSentBox.setAdapter(sentBoxAdapter);
		updateLoadMore();
	}

	private void openSender(int position) {
		currentSender = Constants.inboxList.get(position);
		fillSubInbox();
		showPage(1, Constants.mailboxNameList.get(position));
	}

	/**
	 * Rebuilding resets the check flags and the visible range to one week for the current sender.
	 */
	private void fillSubInbox() {
		List<Inbox> list = Constants.mapInbox.get(currentSender);
		Constants.checkListInbox.clear();
		for (int i = 0; i < list.size(); i++)
			Constants.checkListInbox.add(0);
		subInboxAdapter = new SubInboxAdapter(this, list, isEdit);
		subInboxAdapter.setVisibleWeek(1);
		listSubInbox.setAdapter(subInboxAdapter);
		updateLoadMore();
	}

	private void updateLoadMore() {
		// The inbox button is shown only while a sender is loaded and the adapter shows fewer rows
		// than that sender has. The sent-box button follows the same rule against sentboxList.
		boolean moreInbox = Constants.mapInbox.containsKey(currentSender)
				&& subInboxAdapter.getCount() < Constants.mapInbox.get(currentSender).size();
		btnLoadMoreInbox.setVisibility(moreInbox ? View.VISIBLE : View.GONE);
		btnLoadMoreSentBox.setVisibility(sentBoxAdapter.getCount() < Constants.sentboxList.size() ? View.VISIBLE
				: View.GONE);
	}

	private void deleteSelected() {
		// Acts on the page shown. Inbox and sent pages join the checked message ids with commas,
		// for example "12,15", and ask the server to delete them. Outbox entries are removed only
		// locally. Only a server delete shows progress, and message 7 then reloads.
		String ids = "";
		if (flipperMailbox.getDisplayedChild() == 1) {
			List<Inbox> list = Constants.mapInbox.get(currentSender);
			for (int i = 0; i < Constants.checkListInbox.size(); i++)
				if (Constants.checkListInbox.get(i) == 1)
					ids += (ids.equals("") ? "" : ",") + list.get(i).getMsgId();
		} else if (flipperMailbox.getDisplayedChild() == 2) {
			for (int i = 0; i < Constants.checkListSentBox.size(); i++)
				if (Constants.checkListSentBox.get(i) == 1)
					ids += (ids.equals("") ? "" : ",") + Constants.sentboxList.get(i).getMsgId();
		} else if (flipperMailbox.getDisplayedChild() == 3) {
			// Walks backward so each removal does not shift the indices still to be checked.
			for (int i = Constants.checkListOutBox.size() - 1; i >= 0; i--) {
				if (Constants.checkListOutBox.get(i) == 1) {
					Constants.outboxList.remove(i);
					Constants.checkListOutBox.remove(i);
				}
			}
			TabDispActivity.instance.saveOutbox();
			((BaseAdapter) listOutBox.getAdapter()).notifyDataSetChanged();
		}
		if (!ids.equals("")) {
			showProgress("Deleting...");
			new CallDeleteMessagesTask().execute(ids);
		}
	}

	/**
	 * Fetches a message's file into filesDir, then message 3 shows or plays it.
	 */
	private void listen(String url) {
		showProgress("Loading...");
		new CallDownloadTask().execute(url);
	}

	private void showFile(String path) {
		// Picks the view by extension. A .wav file plays with a Stop button; .jpg, .jpeg and .png
		// are decoded into an image; anything else is treated as video. Closing the dialog
		// releases the player.
		String lower = path.toLowerCase();
		AlertDialog.Builder alert = new AlertDialog.Builder(MailboxActivity.this);
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				dialog.dismiss();
			}
		};
		if (lower.endsWith(".wav")) {
			try {
				// A player left from an earlier message is released before a new one is made.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				Log.d("MediaPlayer", "--" + e.getMessage());
			}
			TextView myMsg = new TextView(MailboxActivity.this);
			myMsg.setText("Playing message...");
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			myMsg.setPadding(10, 10, 10, 10);
			myMsg.setTextColor(Color.WHITE);
			alert.setView(myMsg);
			alert.setPositiveButton("Stop", close);
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
			ImageView image = new ImageView(MailboxActivity.this);
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			alert.setView(image);
			alert.setPositiveButton("Close", close);
		} else {
			VideoView video = new VideoView(MailboxActivity.this);
			video.setVideoPath(path);
			video.start();
			alert.setView(video);
			alert.setPositiveButton("Close", close);
		}
		alert.show();
	}

	/**
	 * The recipient source lists, from the app contacts, with one-letter headings.
	 */
	private void buildRecipientLists() {
		// The old lists are rebuilt from TabDispActivity's parallel name and email lists, with one
		// 0 check per contact.
		Constants.receiptionNameListold.clear();
		Constants.receiptionPrimaryEmailListold.clear();
		Constants.checkListRecipientold.clear();
		for (int i = 0; i < TabDispActivity.displayNameListold.size(); i++) {
			Constants.receiptionNameListold.add(TabDispActivity.displayNameListold.get(i));
			Constants.receiptionPrimaryEmailListold.add(TabDispActivity.primaryEmailListold.get(i));
			Constants.checkListRecipientold.add(0);
		}
		// The indexed names, emails and checks are read by the same position when Done collects
		// recipients.
		Constants.receiptionNameList = getIndexedList(Constants.receiptionNameListold,
				Constants.receiptionPrimaryEmailListold, Constants.receiptionPrimaryEmailList,
				Constants.checkListRecipient);
		totalListSize = Constants.receiptionNameList.size();
	}

	private void showRecipientList() {
		ListView lv = (ListView) recipientDialog.findViewById(R.id.listViewAllContacts);
		lv.setAdapter(new RecipientContactsAdapter(this));
		setParent(recipientDialog);
		if (Constants.receiptionNameListold.size() > 0)
			getDisplayListOnChange(Constants.receiptionNameListold, "VmailContacts");
	}

	/**
	 * Picks the recipients; then a voice message is recorded, or the chosen photo or video
	 * (sendFilePath) is sent.
	 */
	private void showRecipientDialog() {
		buildRecipientLists();
		recipientDialog = new Dialog(this);
		recipientDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recipientDialog.setContentView(R.layout.recipient_contact_list_scr);
		final ListView lv = (ListView) recipientDialog.findViewById(R.id.listViewAllContacts);
		showRecipientList();
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Only entries whose check is 0 or more toggle; negative entries are left
				// unchanged.
				if (Constants.checkListRecipient.get(arg2) >= 0) {
					Constants.checkListRecipient.set(arg2, Constants.checkListRecipient.get(arg2) == 0 ? 1 : 0);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		recipientDialog.findViewById(R.id.buttonCancelRecipient).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recipientDialog.dismiss();
			}
		});
		recipientDialog.findViewById(R.id.buttonDoneRecipient).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendToNames = new ArrayList<String>();
				sendToEmails = new ArrayList<String>();
				// Collects every row flagged 1. With none flagged, a toast is shown and the dialog
				// stays open.
				for (int i = 0; i < Constants.checkListRecipient.size(); i++) {
					if (Constants.checkListRecipient.get(i) == 1) {
						sendToNames.add(Constants.receiptionNameList.get(i));
						sendToEmails.add(Constants.receiptionPrimaryEmailList.get(i));
					}
				}
				if (sendToEmails.size() == 0) {
					Toast.makeText(MailboxActivity.this, "Please select a recipient", Toast.LENGTH_LONG).show();
					return;
				}
				recipientDialog.dismiss();
				// An empty path means a voice message is still to be recorded; otherwise the
				// chosen photo or video is sent as is.
				if (sendFilePath.equals(""))
					showRecordDialog();
				else
					sendMessage();
			}
		});
		recipientDialog.show();
	}

	private void showRecordDialog() {
		recordDialog = new Dialog(this);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.setContentView(R.layout.record_voice_dailog);
		String names = "";
		for (String name : sendToNames)
			names += (names.equals("") ? "" : ", ") + name;
		((TextView) recordDialog.findViewById(R.id.textViewTitleDialog)).setText("To: " + names);
		final Button btnRecord = (Button) recordDialog.findViewById(R.id.buttonRecord);
		final Button btnStop = (Button) recordDialog.findViewById(R.id.buttonStop);
		final Button btnSend = (Button) recordDialog.findViewById(R.id.buttonSend);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The buttons force the order record, then stop, then send. Send is enabled only
				// after stop, so the WAV header is complete before upload.
				startRecording();
				btnRecord.setEnabled(false);
				btnStop.setEnabled(true);
				btnSend.setEnabled(false);
			}
		});
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecording();
				btnRecord.setEnabled(true);
				btnStop.setEnabled(false);
				btnSend.setEnabled(true);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recordDialog.dismiss();
				sendMessage();
			}
		});
		recordDialog.findViewById(R.id.buttonExit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// stopRecording returns at once when nothing is recording, so Exit works in either
				// state.
				stopRecording();
				recordDialog.dismiss();
			}
		});
		recordDialog.show();
	}

	/**
	 * Records 16-bit mono PCM into a .wav in filesDir; the header is written when recording stops.
	 */
	private void startRecording() {
		// Each recording gets a new timestamped file, and sendFilePath points at it for the later
		// send.
		sendFilePath = Constants.filesDir + "/voice_" + System.currentTimeMillis() + ".wav";
		// The buffer is never smaller than 2048 bytes, even if the platform minimum is lower.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2048);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		final byte[] buffer = new byte[bufferSize];
		final String path = sendFilePath;
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Reserves 44 zero bytes for the header and appends PCM until isRecording
					// turns false. It then writes the header with data length equal to file length
					// minus 44; one second gives a 16044-byte file with 16000 data bytes.
					RandomAccessFile out = new RandomAccessFile(path, "rw");
					out.setLength(0);
					out.write(new byte[44]);
					while (isRecording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						if (n > 0)
							out.write(buffer, 0, n);
					}
					writeWavHeader(out, (int) out.length() - 44);
					out.close();
				} catch (Exception e) {
					Log.d("Recording", "--" + e.getMessage());
				}
			}
		});
		recordThread.start();
	}

	private void stopRecording() {
		if (!isRecording)
			return;
		// The flag is cleared and the thread joined before AudioRecord is stopped and released, so
		// the thread finishes its last read and the header before the recorder goes away.
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}

	/**
	 * RandomAccessFile writes big-endian, so each number is byte-reversed to the little-endian WAV
	 * layout. The fields are RIFF size 36 plus data, a 16-byte fmt chunk, PCM format 1, 1 channel,
	 * 8000 Hz, 16000 bytes per second, 2-byte blocks and 16 bits. 16000 data bytes give a RIFF
	 * size of 16036.
	 */
	private static void writeWavHeader(RandomAccessFile out, int dataLength) throws Exception {
		out.seek(0);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + dataLength));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataLength));
	}

	private void showMediaChoice() {
		AlertDialog.Builder alert = new AlertDialog.Builder(MailboxActivity.this);
		alert.setItems(new String[] { "Take Photo", "Take Video", "Choose Existing" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A photo is written straight to sendFilePath. A video goes to
						// Constants.videoFilePath because it passes through CompressVideoActivity
						// first. Choose Existing opens a picker limited to images and videos.
						long now = System.currentTimeMillis();
						if (which == 0) {
							sendFilePath = Constants.filesDir + "/photo_" + now + ".jpg";
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sendFilePath)));
							startActivityForResult(intent, Constants.CAMERA_PHOTO_REQUEST);
						} else if (which == 1) {
							Constants.videoFilePath = Constants.filesDir + "/video_" + now + ".3gp";
							Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.videoFilePath)));
							startActivityForResult(intent, Constants.CAMERA_VIDEO_REQUEST);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("*/*");
							intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
							startActivityForResult(intent, Constants.CHOOSE_MEDIA_REQUEST);
						}
					}
				});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check comes before the resultCode test, so the output file's length decides. A
		// missing or empty file has length 0 and gives the alert.
		if (requestCode == Constants.COMPRESS_VIDEO_REQUEST) {
			// CompressVideoActivity sets no result; its output path is left in videoFilePath,
			// empty when ffmpeg could not convert the clip.
			if (new File(Constants.videoFilePath).length() > 0) {
				sendFilePath = Constants.videoFilePath;
				showRecipientDialog();
			} else
				showAlert("Unable to prepare the video");
			return;
		}
		if (resultCode != Activity.RESULT_OK)
			return;
		// The camera already wrote the photo to sendFilePath, so only recipients remain to be
		// picked.
		if (requestCode == Constants.CAMERA_PHOTO_REQUEST) {
			showRecipientDialog();
		} else if (requestCode == Constants.CAMERA_VIDEO_REQUEST) {
			startActivityForResult(new Intent(this, CompressVideoActivity.class), Constants.COMPRESS_VIDEO_REQUEST);
		} else if (requestCode == Constants.CHOOSE_MEDIA_REQUEST && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String name = uri.getLastPathSegment();
			// If the last path segment has no dot, an extension is taken from the MIME type: .mp4
			// for video, .jpg for anything else. The copy gets a millisecond prefix, and getName
			// keeps only the final path component, for example filesDir/<millis>_IMG_1.png.
			if (name == null || !name.contains(".")) {
				String type = getContentResolver().getType(uri);
				name = "media" + (type != null && type.startsWith("video") ? ".mp4" : ".jpg");
			}
			sendFilePath = Constants.filesDir + "/" + System.currentTimeMillis() + "_" + new File(name).getName();
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				copy(in, new FileOutputStream(sendFilePath));
				showRecipientDialog();
			} catch (Exception e) {
				Log.d("Choose media", "--" + e.getMessage());
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies in 8 KB chunks until end of stream, then closes both streams.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}

	private void sendMessage() {
		// Without a network the message goes straight to the outbox; a failed send reaches the
		// outbox too, through message 6.
		if (isNetworkAvailable()) {
			showProgress("Sending...");
			new CallSendMessageTask().execute();
		} else {
			addToOutbox();
		}
	}

	private void addToOutbox() {
		// Stores the recipients, the local file path and a yyyy-MM-dd HH:mm:ss timestamp. The
		// check list gets a matching 0, and the outbox is saved at once.
		Outbox outbox = new Outbox();
		outbox.setToName(sendToNames);
		outbox.setToEmail(sendToEmails);
		outbox.setVoiceFile(sendFilePath);
		outbox.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Constants.outboxList.add(outbox);
		Constants.checkListOutBox.add(0);
		TabDispActivity.instance.saveOutbox();
		((BaseAdapter) listOutBox.getAdapter()).notifyDataSetChanged();
		showAlert("The message could not be sent. It is kept in the Outbox.");
	}

	/**
	 * Sends the outbox in the background; message 8 removes what was sent and clears
	 * OUTBOX_IN_PROCESS.
	 */
	private void sendOutbox() {
		// Set before the task starts; only message 8 clears it.
		Constants.OUTBOX_IN_PROCESS = true;
		new CallSendOutboxTask().execute();
	}

	public class CallGetMessagesTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty reply is the failure signal and becomes message 2.
			strGetMsgResp = callService(new HttpGet(Constants.BASE_URL + Constants.GETMSG_ACTION + "&userid="
					+ Constants.USER_ID));
			mHandler.sendEmptyMessage(strGetMsgResp.equals("") ? 2 : 1);
			return false;
		}
	}

	public class CallDownloadTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// An empty path means the download failed and becomes message 4.
			strDownloadedFile = downloadFile(params[0]);
			mHandler.sendEmptyMessage(strDownloadedFile.equals("") ? 4 : 3);
			return false;
		}
	}

	public class CallReadMessageTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			callService(new HttpGet(Constants.BASE_URL + Constants.READMSG_ACTION + "&userid=" + Constants.USER_ID
					+ "&msgid=" + encodeParam(params[0])));
			return false;
		}
	}

	public class CallDeleteMessagesTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			callService(new HttpGet(Constants.BASE_URL + Constants.DELETEMSG_ACTION + "&userid=" + Constants.USER_ID
					+ "&msgid=" + encodeParam(params[0])));
			mHandler.sendEmptyMessage(7);
			return false;
		}
	}

	public class CallSendMessageTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean sent = sendFile(sendFilePath, sendToEmails);
			mHandler.sendEmptyMessage(sent ? 5 : 6);
			return sent;
		}
	}

	public class CallSendOutboxTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			List<Outbox> sent = new ArrayList<Outbox>();
			// Iterates over a copy so changes to outboxList on the UI thread do not disturb the
			// loop. Entries the server rejects stay in the outbox.
			for (Outbox outbox : new ArrayList<Outbox>(Constants.outboxList))
				if (sendFile(outbox.getVoiceFile(), outbox.getToEmail()))
					sent.add(outbox);
			sentOutbox = sent;
			mHandler.sendEmptyMessage(8);
			return false;
		}
	}

	/**
	 * upload_voice with the file as the body, then sendmessage with the URL the server gave it.
	 */
	public boolean sendFile(String path, List<String> toEmails) {
		try {
			File file = new File(path);
			// Uploads the raw file and needs success 1 with data.file, the stored file's URL. It
			// then calls sendmessage with the recipients joined by commas. Any exception,
			// including an empty reply that cannot parse as JSON, returns false.
			HttpPost upload = new HttpPost(Constants.BASE_URL + Constants.UPLOAD_VOICE_ACTION + "&userid="
					+ Constants.USER_ID + "&filename=" + encodeParam(file.getName()));
			upload.setEntity(new FileEntity(file, "application/octet-stream"));
			JSONObject jObj = new JSONObject(callService(upload));
			if (jObj.getInt("success") != 1)
				return false;
			String fileUrl = jObj.getJSONObject("data").getString("file");
			String to = "";
			for (String email : toEmails)
				to += (to.equals("") ? "" : ",") + email;
			jObj = new JSONObject(callService(new HttpGet(Constants.BASE_URL + Constants.SENDMSG_ACTION + "&userid="
					+ Constants.USER_ID + "&to=" + encodeParam(to) + "&file=" + encodeParam(fileUrl))));
			return jObj.getInt("success") == 1;
		} catch (Exception e) {
			Log.d("Exception sending message", "--" + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the whole body line by line, so line breaks are dropped. Any failure returns "", the
	 * sentinel the tasks test for. The client's connections are shut down after every call.
	 */
	public String callService(HttpUriRequest request) {
		String resp = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			request.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.execute(request);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null)
				resp += line;
		} catch (Exception e) {
			Log.d("Exception calling Web service", "--" + e.getMessage());
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Log.d("Response", resp);
		return resp;
	}

	public String downloadFile(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200)
				return "";
			// The file is saved in filesDir under the URL's last path segment; a status other than
			// 200 returns "".
			String path = Constants.filesDir + "/" + Uri.parse(url).getLastPathSegment();
			copy(response.getEntity().getContent(), new FileOutputStream(path));
			return path;
		} catch (Exception e) {
			Log.d("Exception downloading", "--" + e.getMessage());
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns null into "null"; if UTF-8 were unsupported, the raw value
			// would be used.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Inbox senders (row_inbox): name and unread count.
	 */
	class InboxAdapter extends BaseAdapter {
		/**
		 * Reads the parallel lists mailboxNameList and unreadInboxListMain by row position, so
		 * both must have the same length.
		 */
		public int getCount() {
			return Constants.mailboxNameList.size();
		}

		public Object getItem(int position) {
			return Constants.mailboxNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(MailboxActivity.this).inflate(R.layout.row_inbox, null);
			((TextView) convertView.findViewById(R.id.textViewNameInboxRow)).setText(Constants.mailboxNameList
					.get(position));
			int unread = Constants.unreadInboxListMain.get(position);
			TextView txtUnread = (TextView) convertView.findViewById(R.id.textBoxUnread);
			txtUnread.setText(String.valueOf(unread));
			// The unread badge is hidden when the count is 0.
			txtUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
