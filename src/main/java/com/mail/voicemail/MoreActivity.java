/*
 * Drives an account screen inside a tab host: deleting the account, signing out, changing the
 * password, and inviting device contacts by e-mail, SMS or a social app's share composer. Each
 * network action runs in an AsyncTask that stores the raw reply in a field and posts a numbered
 * message to mHandler. The handler parses the JSON on the main thread, updates SharedPreferences
 * and Constants, and dismisses the shared progress dialog. onResume builds mHandler before
 * starting the one-time contact import, because the import ends by posting message 5, which chains
 * the app-user lookup. A ViewFlipper switches between menu (child 0), password form (child 1) and
 * invite list (child 2).
 */
package com.mail.voicemail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mail.voicemail.adapters.InviteContactsAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The side-index members used below, such as sideIndexX, sideIndexY, sideIndexHeight,
 * totalListSize, dealListInvite, mGestureDetector, displayListItem, getDisplayListOnChange and
 * onClicked, are inherited from CustomListIndex.
 */
public class MoreActivity extends CustomListIndex{
	
	Button btnDeleteAccount,btnResetPassword,btnSignOut,btnCancelCP,btnSubmitCP,btnCancelShare;
	EditText editConfirmNewPass,editNewPass,editOldPass;
	ViewFlipper flipperMore;
	TextView txtDisplyEmail;
	/**
	 * One progress dialog is shared by every network action. Each starter dismisses and drops any
	 * earlier one before showing its own, and the handler cases set it back to null.
	 */
	ProgressDialog pd;
	SharedPreferences prefs;
	Button btnShare,btnShareEmail,btnShareSMS,btnShareFacebook,btnShareTwitter;
	TextView txtTitle,txtWifiState;
	ListView listViewInvite;
	/**
	 * Assigned in onResume on the main thread, so handleMessage runs there even though the
	 * background tasks post to it. Message codes 1 to 9 each stand for one task outcome.
	 */
	Handler mHandler;
	ImageView imgMoreTitle;
	/**
	 * The four reply fields below hold raw reply bodies. A background task writes each one before
	 * posting its message, and the handler reads it afterwards; an empty string means the request
	 * failed.
	 */
	String strDeleteAccResp = "";
	String strChangePassResp = "";
	/**
	 * Filled on the main thread before CallChanngePasswordTask starts, which then reads them as
	 * the form values. strNewPass is also what gets saved after a successful change.
	 */
	String strOldPass = "";
	String strNewPass = "";
	/**
	 * Set to true by the e-mail share button and to false by SMS or by leaving the list. It
	 * decides which addresses fill the invite list, and whether btnShare sends mail or an SMS.
	 */
	boolean EMAIL_SHARING = false;
	/**
	 * Comma-joined text of every e-mail row read by getAllContacts, sent as the users form value
	 * in the app-user lookup. Nothing in this class resets it, so a second import appends to the
	 * earlier text.
	 */
	String strEmails= "";
	String strRespCheckAppUser = "";
	public Typeface fontNew;
	/**
	 * Receives every touch from dispatchTouchEvent; GestureListener turns flings into the onSwipe
	 * methods.
	 */
	GestureDetector gestureDetector;
	LinearLayout sideIndexInvite;
	String strSignoutResp = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 // remove title
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    gestureDetector = new GestureDetector(this, new GestureListener());
	    setContentView(R.layout.more_scr_flipper);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    
	    
	   // Read once here and captured by both old-password checks below. The comparison therefore
	   // uses the password stored when the screen was created.
	   final String strLoginPass = prefs.getString("LOGIN_PASSWORD", "");
	   
	    imgMoreTitle = (ImageView)findViewById(R.id.imgTitleIconMore);
	    btnDeleteAccount = (Button)findViewById(R.id.buttonDeleteAccount);
	    btnResetPassword = (Button)findViewById(R.id.buttonChangePassword);
	    btnSignOut = (Button)findViewById(R.id.buttonSignOut);
	    btnCancelCP = (Button)findViewById(R.id.buttonCancelCP);
	    btnSubmitCP = (Button)findViewById(R.id.buttonSubmitCP);
	    btnCancelShare = (Button)findViewById(R.id.buttonCancelShareContacts);
	    
	    editConfirmNewPass = (EditText)findViewById(R.id.editTextConfirmNewPasswordCP);
	    editNewPass = (EditText)findViewById(R.id.editTextNewPasswordCP);
	    editOldPass = (EditText)findViewById(R.id.editTextOldPassword);
	    
	    // Pressing Enter in the old-password field checks it at once against the stored login
	    // password. On a mismatch it shows an alert and empties strOldPass, while the text in the
	    // field stays.
	    editOldPass.setOnKeyListener(new OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	                  if((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {	               
	                	 strOldPass = editOldPass.getText().toString();
	                	 if(!strLoginPass.equals(strOldPass))
							{
							  AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
							  TextView myMsg = new TextView(MoreActivity.this);
							  myMsg.setText("Old Password is not correct.\n Please try again");
							  myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
							  myMsg.setTextAppearance(MoreActivity.this,android.R.style.TextAppearance_Large );
							  myMsg.setTextColor(Color.WHITE);
							  myMsg.setPadding(10,10, 10, 10);
							  alert.setView(myMsg);
							  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int whichButton) {
								  dialog.dismiss();	
							  }  });		
							  alert.show();		
							  strOldPass = "";
							}	               
	                	
	                           // Returning true consumes the Enter key-down. Key-ups and all other
	                           // keys return false and get the field's default handling.
	                           return true;
	                   }else {
	                           return false;
	                  }
	        }
	});
	    
	    flipperMore = (ViewFlipper)findViewById(R.id.viewFlipperMore);
	   
	    txtDisplyEmail = (TextView)findViewById(R.id.textViewEmailVmailAcc);
	    txtDisplyEmail.setText(Constants.EMAIL);	   
	    listViewInvite = (ListView)findViewById(R.id.listViewInviteContacts);
	    
	    btnShare = (Button)findViewById(R.id.buttonShareContacts);
	    txtTitle = (TextView)findViewById(R.id.textViewTitleMore);
	    btnShareEmail = (Button)findViewById(R.id.buttonShareAppViaEmail);
	    btnShareSMS = (Button)findViewById(R.id.buttonShareAppViaSms);
	    btnShareFacebook = (Button)findViewById(R.id.buttonShareAppViaFacebook);
	    btnShareTwitter = (Button)findViewById(R.id.buttonShareAppViaTwitter);
	    txtWifiState = (TextView)findViewById(R.id.textViewWifiState);
	    
	    sideIndexInvite = (LinearLayout) findViewById(R.id.sideIndexInvite);
	    sideIndexInvite.setOnClickListener(onClicked);
	    // This detector is separate from gestureDetector and is built with
	    // ListIndexGestureListener, which moves the side-index position.
	    mGestureDetector = new GestureDetector(this, new ListIndexGestureListener());
	   	
	    
	    fontNew = Typeface.createFromAsset(getAssets(),
            "arial.ttf");

	    txtTitle.setTypeface(fontNew);
	    
	    // The label is set once from Constants.isWifiConnected and is not refreshed while the
	    // screen stays open.
	    if(Constants.isWifiConnected)
	    	txtWifiState.setText("Connected");
	    else
	    	txtWifiState.setText("Not connected");
	    
	    // Asks for confirmation first. Only the Delete button checks the network and starts
	    // CallDeleteAccTask, whose outcome arrives as message 1 or 2; Cancel just closes the
	    // alert.
	    btnDeleteAccount.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
					TextView myMsg = new TextView(MoreActivity.this);
					myMsg.setText("Deleting your account will remove your data from You've Got Voicemail and deactivate your account.");
					myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
					myMsg.setPadding(10,10, 10, 10);
					myMsg.setTextColor(Color.WHITE);
					alert.setView(myMsg);
					alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(isNetworkAvailable())
						{
							// Drops a dialog left over from an earlier action, so pd always points
							// at the newest one.
							if(pd != null)
							{
								if(pd.isShowing())
									pd.dismiss();
								pd = null;
							}
							pd = new ProgressDialog(MoreActivity.this);
							// Not cancelable, so it stays up until the handler case for this task
							// dismisses it.
							pd.setCancelable(false);
							pd.setMessage("Deleting Account...");
							pd.show();
							
							CallDeleteAccTask delTask = new CallDeleteAccTask();
							delTask.execute();
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
							TextView myMsg = new TextView(MoreActivity.this);
							myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");
							myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
							myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
							myMsg.setPadding(10,10, 10, 10);
							myMsg.setTextColor(Color.WHITE);
							alert.setView(myMsg);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();							
							}  });			
							alert.show();	
						}
							
					  } });
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();							
					}  });			
					alert.show();
				 }		
					
			});
	    
	    // Opens the password form (child 1), sliding it up from the bottom with no out animation.
	    // btnCancelShare is reused as a back button and relabelled for this screen.
	    btnResetPassword.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				imgMoreTitle.setVisibility(View.GONE);
				btnCancelShare.setVisibility(View.VISIBLE);
				btnCancelShare.setText("Reset Password");
				txtTitle.setText("");
				flipperMore.setInAnimation(inFromBottomAnimation());
		    	flipperMore.setOutAnimation(null);
		        flipperMore.setDisplayedChild(1);	
			}
	    });
	    
	    // Shows the progress dialog and starts CallSignOutTask when a network is present; its
	    // outcome arrives as message 8 or 9.
	    btnSignOut.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(isNetworkAvailable())
				{
					if(pd != null)
					{
						if(pd.isShowing())
							pd.dismiss();
						pd = null;
					}
					pd = new ProgressDialog(MoreActivity.this);
					pd.setCancelable(false);
					pd.setMessage("Signing out...");
					pd.show();
					
					CallSignOutTask signoutTask = new CallSignOutTask();
					signoutTask.execute();
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
					TextView myMsg = new TextView(MoreActivity.this);
					myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");
					myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
					myMsg.setTextColor(Color.WHITE);
					myMsg.setPadding(10,10, 10, 10);
					alert.setView(myMsg);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();							
					}  });			
					alert.show();
				}
			}
	    });
	    
	    // Returns to the menu by sliding the form down. The password fields keep whatever was
	    // typed.
	    btnCancelCP.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				txtTitle.setText("More");
				imgMoreTitle.setVisibility(View.VISIBLE);
				btnCancelShare.setVisibility(View.GONE);
				flipperMore.setInAnimation(null);
	    		flipperMore.setOutAnimation(outToBottomAnimation());
	            flipperMore.setDisplayedChild(0);		
			}
	    });
	    
	    // Checks run in this order: old password equals the stored login password, new password
	    // not empty, at least 6 characters, confirmation equal. Only then is the network checked.
	    // Example: new 'abc12' stops at the length check. New 'secret1' with an empty confirmation
	    // leaves newPass2 as '' and fails the match.
	    btnSubmitCP.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				strOldPass = editOldPass.getText().toString();
				if(!strLoginPass.equals(strOldPass))
				{
				  AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
				  TextView myMsg = new TextView(MoreActivity.this);
				  myMsg.setText("Old Password is not correct.\n Please try again");
				  myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				  myMsg.setTextAppearance(MoreActivity.this,android.R.style.TextAppearance_Large );
				  myMsg.setTextColor(Color.WHITE);
				  myMsg.setPadding(10,10, 10, 10);
				  alert.setView(myMsg);
				  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					  dialog.dismiss();	
				  }  });		
				  alert.show();		
				  strOldPass = "";
				}		
				else
				{
					String newPass1 = "",newPass2 = "";					
					if(!editNewPass.getText().toString().equals(""))
					{
					  newPass1 = editNewPass.getText().toString();	
					  
					  if(newPass1.length() < 6)
					  {
						  AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
						  TextView myMsg = new TextView(MoreActivity.this);
						  myMsg.setText("Password length should be at least 6 characters");
						  myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
						  myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
						  myMsg.setPadding(10,10, 10, 10);
						  myMsg.setTextColor(Color.WHITE);
						  alert.setView(myMsg);
						  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
							  dialog.dismiss();							
						  }  });			
						  alert.show();						
					  }
					  else
					  {
						if(!editConfirmNewPass.getText().toString().equals(""))
						{
							newPass2 = editConfirmNewPass.getText().toString();
						}	
						if(newPass1.equals(newPass2))
						{
							// Kept in the field because the background task and the success
							// handler both read strNewPass.
							strNewPass = newPass1;
							
							if(isNetworkAvailable())
							{
								if(pd != null)
								{
									if(pd.isShowing())
										pd.dismiss();
									pd = null;
								}
								pd = new ProgressDialog(MoreActivity.this);
								pd.setCancelable(false);
								pd.setMessage("Changing Password...");
								pd.show();
								
								// The reply is handled by message 3 on any non-empty body, or by
								// message 4.
								CallChanngePasswordTask changeTask = new CallChanngePasswordTask();
								changeTask.execute();
								
							}
							else
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
								TextView myMsg = new TextView(MoreActivity.this);
								myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
								myMsg.setPadding(10,10, 10, 10);
								myMsg.setTextColor(Color.WHITE);
								alert.setView(myMsg);
								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();							
								}  });			
								alert.show();	
							}	
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
							TextView myMsg = new TextView(MoreActivity.this);
							myMsg.setText("Passwords do not match");
							myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
							myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
							myMsg.setPadding(10,10, 10, 10);
							myMsg.setTextColor(Color.WHITE);
							alert.setView(myMsg);
							
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();							
							}  });			
							alert.show();					
						}	
					  }
					}
					else
					{
						Toast.makeText(MoreActivity.this, "Please type your new password", Toast.LENGTH_LONG).show();
					}
				}
				
			}
	    });		   
	     	    
	    // Toggles the tapped row's value in Constants.checkLlist by list position: 0 becomes 1,
	    // and any other value becomes 0, including a header's -1. Positions line up because
	    // getIndexedListInvite rebuilds checkLlist with one entry per displayed row, headers
	    // included.
	    listViewInvite.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                if (Constants.checkLlist.get(arg2) == 0) {
                    // if unchecked then check and make value 1
                    Constants.checkLlist.set(arg2, 1);
                } else {
                    // if checked then uncheck and make value 0
                    Constants.checkLlist.set(arg2, 0);

                }
	            InviteContactsAdapter adapter = (InviteContactsAdapter) listViewInvite.getAdapter(); 
	      	    adapter.notifyDataSetChanged();
            }
        });
	    
	    // Rebuilds all six invite lists from Constants.contactsList, keeping contacts typed email,
	    // both or app and using each one's first address. The lists ending in old keep plain
	    // contact order. inviteNameList, inviteNumberOrEmailList and checkLlist are then replaced
	    // by header-indexed versions.
	    btnShareEmail.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				EMAIL_SHARING = true;
				Constants.inviteNameList.clear();
				Constants.inviteNumberOrEmailList.clear();
				Constants.inviteNameListold.clear();
				Constants.inviteNumberOrEmailListold.clear();
				Constants.checkLlist.clear();
			      Constants.checkLlistold.clear();
				
				for(int i=0;i<Constants.contactsList.size();i++)
				{
					ContactsData cData = Constants.contactsList.get(i);
					
					// contactEmails.get(0) depends on these types. getAllContacts sets email or
					// both only when it found an address, and message 6 turns only such entries
					// into app.
					if(cData.contactType.equals("email") || cData.contactType.equals("both") || cData.contactType.equals("app"))
					{
					Constants.inviteNameList.add(cData.contactName);
					Constants.inviteNumberOrEmailList.add(cData.contactEmails.get(0));
					
					Constants.inviteNameListold.add(cData.contactName);
					Constants.inviteNumberOrEmailListold.add(cData.contactEmails.get(0));
					
					Constants.checkLlist.add(0);
					Constants.checkLlistold.add(0);
					
					Log.d("Name="+cData.contactName, "Email="+cData.contactEmails.get(0));
					}
					
				}
				
				// With no matching contacts the adapter is not replaced, but the screen still
				// switches to the list.
				if(Constants.inviteNameListold.size() > 0)
				{
				    // Besides returning the indexed names, this call replaces
				    // inviteNumberOrEmailList and checkLlist, so all three share row positions
				    // with the adapter.
				    Constants.inviteNameList = getIndexedListInvite(Constants.inviteNameListold);
				    totalListSize = Constants.inviteNameList.size();      		
				    InviteContactsAdapter adapter = new InviteContactsAdapter(MoreActivity.this);
				    listViewInvite.setAdapter(adapter);
					
					adapter.notifyDataSetChanged();
					sideIndexHeight = listViewInvite.getHeight();
					
					getDisplayListOnChange(Constants.inviteNameListold,"Invite");
				}
					
				txtTitle.setText("");
				btnShare.setVisibility(View.VISIBLE);
				imgMoreTitle.setVisibility(View.GONE);
				btnCancelShare.setVisibility(View.VISIBLE);
				btnCancelShare.setText("All Contacts");
				
				// The list slides in from the right while the menu slides out to the left, both
				// over 300 ms.
				flipperMore.setInAnimation(inFromRightAnimation());
				flipperMore.setOutAnimation(outToLeftAnimation());
				flipperMore.setDisplayedChild(2);
				
			}			
		});
	    
	    
	    // Same rebuild as the e-mail button, but for contacts typed phone, both or app that have
	    // at least one number. It takes the first number of each.
	    btnShareSMS.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				EMAIL_SHARING = false;
				Constants.inviteNameList.clear();
				Constants.inviteNumberOrEmailList.clear();
				Constants.inviteNameListold.clear();
				Constants.inviteNumberOrEmailListold.clear();
				Constants.checkLlist.clear();
			      Constants.checkLlistold.clear();
				
				for(int i=0;i<Constants.contactsList.size();i++)
				{
					ContactsData cData = Constants.contactsList.get(i);
					
					if((cData.contactType.equals("phone") || cData.contactType.equals("both") || cData.contactType.equals("app")) && (cData.contactPhones.size()>0))
					{
					Constants.inviteNameList.add(cData.contactName);
					Constants.inviteNumberOrEmailList.add(cData.contactPhones.get(0));
					
					Constants.inviteNameListold.add(cData.contactName);
					Constants.inviteNumberOrEmailListold.add(cData.contactPhones.get(0));
					
					Constants.checkLlist.add(0);
					Constants.checkLlistold.add(0);
					
					Log.d("Name="+cData.contactName, "phone="+cData.contactPhones.get(0));
					}
					
				}
				
				if(Constants.inviteNameListold.size() > 0)
				{
				    Constants.inviteNameList = getIndexedListInvite(Constants.inviteNameListold);
				    totalListSize = Constants.inviteNameList.size();      		
				    InviteContactsAdapter adapter = new InviteContactsAdapter(MoreActivity.this);
				    listViewInvite.setAdapter(adapter);
					
					adapter.notifyDataSetChanged();
					sideIndexHeight = listViewInvite.getHeight();
					
					getDisplayListOnChange(Constants.inviteNameListold,"Invite");
				}

				txtTitle.setText("");						
				btnShare.setVisibility(View.VISIBLE);
				imgMoreTitle.setVisibility(View.GONE);
				btnCancelShare.setVisibility(View.VISIBLE);
				btnCancelShare.setText("All Contacts");
				
				flipperMore.setInAnimation(inFromRightAnimation());
				flipperMore.setOutAnimation(outToLeftAnimation());
				flipperMore.setDisplayedChild(2);						
						
				
			}			
		});
	    
	    // Looks among activities that accept a plain-text ACTION_SEND for one whose lower-cased
	    // class name contains the composer marker. It starts the first match explicitly with
	    // request code 1000; if nothing matches, only a toast appears.
	    btnShareFacebook.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.putExtra(Intent.EXTRA_TEXT, "http://www.youvegotvoicemail.net");
		        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		        intent.setType("text/plain");

		        Boolean isExist = false;
		        PackageManager pm = getPackageManager();
		              List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		              for (ResolveInfo info : matches)
		              {
		                  if (info.activityInfo.name.toLowerCase().contains("com.facebook.composer"))
		                {
		                      ActivityInfo activity=info.activityInfo;
		                      ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
		                      // The category and task flags are added only once a target is found,
		                      // just before the explicit launch.
		                      intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		                      intent.setComponent(name);
		                      startActivityForResult(intent, 1000);
		                      isExist = true;
		                      break;
		                  }
		              }
			  // Action when there is no facebook account
		        if (isExist == false) {
		        	Toast.makeText(MoreActivity.this, "There is no facebook account in this device", Toast.LENGTH_SHORT).show();
				}
		        
			}			
		});
	    
	    // Same lookup as the button above, with a different class-name marker and request code
	    // 1001. Only FLAG_ACTIVITY_NEW_TASK is set here.
	    btnShareTwitter.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
		        i.setAction(Intent.ACTION_SEND);
		        i.putExtra(Intent.EXTRA_TEXT, "Get You've Got Voicemail - voice, photo, video messenger app for Android phones/tablets, iPhone/iPad/iPod Touch!\nwww.youvegotvoicemail.net");
                i.putExtra(Intent.EXTRA_SUBJECT, "Share");
                i.setType("text/plain");
                 PackageManager pm = getPackageManager();
                 
                 Boolean isExist = false;
                 List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
                 for (ResolveInfo info : matches) {
                     if (info.activityInfo.name.toLowerCase().contains("com.twitter.android.composer")) {
                         ActivityInfo activity = info.activityInfo;
                         ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                                 activity.name);
                         i.addCategory(Intent.CATEGORY_LAUNCHER);
                         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         i.setComponent(name);
                         startActivityForResult(i, 1001);
                         isExist = true;
                         break;
                     }
                 }
                 if (isExist == false) {
				  Toast.makeText(MoreActivity.this, "There is no Twitter account in this device", Toast.LENGTH_SHORT).show();
                  }
                 
			}			
		});
	    
	    // Leaves the invite list for the menu, sliding the opposite way from how it entered. It
	    // resets the mode and hides btnShare again.
	    btnCancelShare.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				EMAIL_SHARING = false;
				txtTitle.setText("More");
				btnShare.setVisibility(View.GONE);
				imgMoreTitle.setVisibility(View.VISIBLE);
				btnCancelShare.setVisibility(View.GONE);
				flipperMore.setInAnimation(inFromLeftAnimation());
	    		flipperMore.setOutAnimation(outToRightAnimation());
	            flipperMore.setDisplayedChild(0);
				
			}
	    });
	    
	    // Collects the entries whose checkLlist value is exactly 1. Both lists hold one item per
	    // displayed row, so index i gives row i's address or number. Example: rows [A, Ann, Amy]
	    // with checks [-1, 1, 0] yield Ann's address only.
	    btnShare.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				List<String> shareEmailorPhoneList = new ArrayList<String>();
				
				for(int i=0;i<Constants.checkLlist.size();i++)
				{
				     if(Constants.checkLlist.get(i) == 1)
				     {
				    	shareEmailorPhoneList.add(Constants.inviteNumberOrEmailList.get(i));
				     }
				}
				
				final String[] emailArray = new String[shareEmailorPhoneList.size()] ;
				shareEmailorPhoneList.toArray(emailArray);
				
				// In e-mail mode all checked addresses go into one message as EXTRA_EMAIL
				// recipients.
				if(EMAIL_SHARING)
				{
				    Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
				    sendIntent.putExtra(Intent.EXTRA_EMAIL, emailArray);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "I use this app “You’ve Got Voicemail” to send voice messages, photos and videos to my friends and family – Anywhere in the World!\n\nFor Android phones/tablets, iPhone/iPad/iPod Touch. Download in Google Play, iTunes or at www.youvegotvoicemail.net");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation");
					sendIntent.setType("text/plain");

					// prefer the Gmail app when it is installed
					PackageManager pm = getPackageManager();
					List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
					ResolveInfo best = null;
					// The loop does not stop at a match, so the last activity whose package ends
					// in .gm, or whose class name contains the mail marker, wins. With no match,
					// the platform resolves the implicit intent as usual.
					for (ResolveInfo info : matches)
						if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) 
						best = info;
					if (best != null) 
				    sendIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

					startActivityForResult(sendIntent, 1);
					
					
				}
				else
				{
					String smsBody = "I use You’ve Got Voicemail to send voice messages, photos and videos – Worldwide!\nFor Android phones/tablets, iPhone/iPad/iPod Touch. Download in Google Play, iTunes or at www.youvegotvoicemail.net"; 
					
					String numbers = "";
					
					// Joins the numbers with commas. For example, ['555', '666'] gives
					// 'smsto:555,666'; with nothing checked the URI is just 'smsto:'.
					for(int i=0;i<emailArray.length;i++)
					{
						if(numbers.equals(""))
						   numbers = emailArray[i];
						else
							numbers += ","+emailArray[i];
					}
					
					Uri uri = Uri.parse("smsto:" + numbers);
			        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			        intent.putExtra("sms_body", smsBody);
			        startActivityForResult(intent, 1);
				}
				
			}
	    });
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adjustTabContent();
		
		  mHandler = new Handler() {
				public void handleMessage(Message msg) {
	         
	            switch (msg.what) {
	            
	            // Delete reply. The JSON is read only while pd is still set. A success of 1 clears
	            // the saved e-mail, password and user id, marks the account deleted and signed
	            // out, and closes the screen. Any other flag, or unparsable text, re-posts as
	            // message 2.
	            case 1:
	            		
	            	if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						pd = null;
						
						try {
							JSONObject jObj1 = new JSONObject(strDeleteAccResp);
							
							int flag = jObj1.getInt("success");
							Log.d("flog", flag+"");
							
							if(flag == 1)	
							{
								Editor edit = prefs.edit();
								
								edit.putString("LOGIN_EMAIL", "");
								edit.putString("LOGIN_PASSWORD", "");
								edit.putString("LOGIN_STATUS", "SignOut");
								edit.putInt("LOGIN_USERID",-1);
								edit.commit();
								
								Constants.IS_ACCOUNT_DELETED = true;
								Constants.SIGNED_OUT = true;
								Constants.USER_ID = -1;
								
								MoreActivity.this.finish();
							}
							else
								mHandler.sendEmptyMessage(2);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}				
					}

	            break;
	            
	            // Failure for delete: an empty reply, a non-1 flag or bad JSON all end here with a
	            // plain alert.
	            case 2:
	            	if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						pd = null;
						
					}  
					
					AlertDialog.Builder alert2 = new AlertDialog.Builder(MoreActivity.this);
					alert2.setMessage("Unable to delete account");
					alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();							
					}  });			
					alert2.show();	
	            break;
	            
	            // Password-change reply. The dialog is closed whether or not pd was set, unlike in
	            // cases 1 and 8.
	            case 3:
	            	if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						pd = null;
					}
	            	
	            	// success 0 means the server kept the old password.
	            	try {
	            		// A missing or non-integer success key throws JSONException, which is
	            		// treated as failure as well.
	            		if (new JSONObject(strChangePassResp).getInt("success") != 1) {
	            			mHandler.sendEmptyMessage(4);
	            			break;
	            		}
	            	} catch (JSONException e) {
	            		mHandler.sendEmptyMessage(4);
	            		break;
	            	}
	            	
	            	AlertDialog.Builder alert = new AlertDialog.Builder(MoreActivity.this);
					TextView myMsg = new TextView(MoreActivity.this);
					myMsg.setText("Your password has been changed.");
					myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					myMsg.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
					myMsg.setTextColor(Color.WHITE);
					myMsg.setPadding(10,10, 10, 10);
					alert.setView(myMsg);
					
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();	
						// Parses again when OK is pressed. success is already known to be 1, so
						// the block below saves the new password, records LOGIN_STATUS as SignOut
						// with user id -1, and closes the screen.
						try {
							JSONObject jObj2 = new JSONObject(strChangePassResp);						
							int flag = jObj2.getInt("success");
							Log.d("flog", ""+flag);
						if(flag == 1)	
						{
							Editor edit = prefs.edit();
							
							edit.putString("LOGIN_PASSWORD", strNewPass);
							
							edit.putString("LOGIN_STATUS", "SignOut");
							
							edit.putInt("LOGIN_USERID",-1);
							edit.commit();

							Constants.SIGNED_OUT = true;
							Constants.USER_ID = -1;
							
							MoreActivity.this.finish();
						}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}  });			
					alert.show();	
	            	
	            break;
	            
	            // Failure for the password change: an empty reply, a non-1 flag or bad JSON.
	            case 4:
	            	if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						pd = null;
					}  
					
					AlertDialog.Builder alert3 = new AlertDialog.Builder(MoreActivity.this);
					alert3.setMessage("Unable to reset the password");
					alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();							
					}  });			
					alert3.show();
	            
	            break;
	            
	            // Posted by getAllContacts once the import ends. It starts the app-user lookup,
	            // whose outcome arrives as message 6 or 7.
	            case 5:
				
					 CallFindAppContactsTask appContTask = new CallFindAppContactsTask();
					 appContTask.execute();

				break;
	            
	            // App-user reply. With a success of 1, contacts found in data become type app and
	            // are stored locally. After that the invite list is rebuilt for the current mode,
	            // for any reply that parses, whatever its flag.
	            case 6:
	    	
	            	try {
						if(pd != null)
						{
							if(pd.isShowing())
								pd.dismiss();
							pd = null;
						}						
						JSONObject jObj = new JSONObject(strRespCheckAppUser);
						
						int flag = jObj.getInt("success");
						Log.d("flag", flag+"");
						
						
						if(flag == 1)	
						{
						   JSONArray jArray = jObj.getJSONArray("data");
							
						
							// Marks as app every email or both entry whose address appears in the
							// reply's data array. appEmailIndex records which of its addresses
							// matched. The break leaves only the address loop, so later data items
							// are still compared.
							for(int i=0;i<Constants.contactsList.size();i++)
							{
								ContactsData cData = Constants.contactsList.get(i);
								
								if(cData.contactType.equals("email") || cData.contactType.equals("both"))
								{
									List<String> emaiList =  Constants.contactsList.get(i).contactEmails;
									
								   for(int j=0;j<jArray.length();j++)
								   {
									  for(int k=0;k<emaiList.size();k++)
									  {
										  if(emaiList.get(k).equals(jArray.getString(j)))
										  {											  
											 Constants.contactsList.get(i).contactType =  "app";
											 Constants.contactsList.get(i).appEmailIndex = k;
											 break;
										  }
									  }									   
								   }								   
								}								
							}
							
							// Inserts each app contact into APP_CONTACTS_TABLE unless a row with
							// the same matched address exists, so repeated lookups add no
							// duplicate addresses. Every app contact is added to TabDispActivity's
							// name and e-mail lists, whether or not it was inserted.
							SQLiteDatabase db
							= openOrCreateDatabase("YouHaveGotVoicemailDatabase.db",
									Context.MODE_PRIVATE, null);
							
							for(int i=0;i<Constants.contactsList.size();i++)
							{
								ContactsData cData = Constants.contactsList.get(i);

								if(cData.contactType.equals("app"))
								{
								Cursor cur = db.rawQuery("select * from APP_CONTACTS_TABLE where contactEmail=?",
										new String[] { cData.contactEmails.get(cData.appEmailIndex) });
								if(cur.getCount() <= 0)
								{
								ContentValues cv = new ContentValues();
								cv.put("contactId", cData.contactId);
								cv.put("conatctDisplayName", cData.contactName);
								cv.put("contactType", cData.contactType);
								
								if(cData.contactPhones.size() > 0)
								  cv.put("contactPhone", cData.contactPhones.get(0));
								else
								  cv.put("contactPhone", "");
								
								cv.put("contactEmail", cData.contactEmails.get(cData.appEmailIndex));
								cv.put("contactAppEmailIndex", cData.appEmailIndex);
								
								  db.insert("APP_CONTACTS_TABLE", null,cv);
								}
								cur.close();
								  
								  TabDispActivity.displayNameList.add(cData.contactName);
								  TabDispActivity.primaryEmailList.add(cData.contactEmails.get(cData.appEmailIndex));
								}
							}
							
							db.close();
													
										
						}
						
						
// Unlike the share buttons, this rebuild leaves out contacts that are now typed app.
if(EMAIL_SHARING)
{
	Constants.inviteNameList.clear();
	  Constants.inviteNumberOrEmailList.clear();
	  Constants.inviteNameListold.clear();
	  Constants.inviteNumberOrEmailListold.clear();
	  Constants.checkLlist.clear();
      Constants.checkLlistold.clear();
	  
	  for(int i=0;i<Constants.contactsList.size();i++)
		{
			ContactsData cData = Constants.contactsList.get(i);
			
			if(cData.contactType.equals("email") || cData.contactType.equals("both"))
			{
			Constants.inviteNameList.add(cData.contactName);
			Constants.inviteNumberOrEmailList.add(cData.contactEmails.get(0));
			
			Constants.inviteNameListold.add(cData.contactName);
			Constants.inviteNumberOrEmailListold.add(cData.contactEmails.get(0));
			
			Constants.checkLlist.add(0);
			Constants.checkLlistold.add(0);
			
			Log.d("Name="+cData.contactName, "Email="+cData.contactEmails.get(0));
			}
			
		}
}
else
{
	Constants.inviteNameList.clear();
	  Constants.inviteNumberOrEmailList.clear();
      Constants.inviteNameListold.clear();
      Constants.inviteNumberOrEmailListold.clear();
	  Constants.checkLlist.clear();
		Constants.checkLlistold.clear();

	  
	for(int i=0;i<Constants.contactsList.size();i++)
	{
		ContactsData cData = Constants.contactsList.get(i);
		
		if((cData.contactType.equals("phone") || cData.contactType.equals("both")) && (cData.contactPhones.size()>0))
		{
		Constants.inviteNameList.add(cData.contactName);
		Constants.inviteNumberOrEmailList.add(cData.contactPhones.get(0));
		
		Constants.inviteNameListold.add(cData.contactName);
		Constants.inviteNumberOrEmailListold.add(cData.contactPhones.get(0));
		
		Constants.checkLlist.add(0);
		Constants.checkLlistold.add(0);
		
		Log.d("Name="+cData.contactName, "phone="+cData.contactPhones.get(0));
		}
		
	}
}

	            // Same indexing and adapter refresh as the share buttons, done here so the list
	            // reflects the new contact types.
	            if(Constants.inviteNameListold.size() > 0)
				{
				    Constants.inviteNameList = getIndexedListInvite(Constants.inviteNameListold);
				    totalListSize = Constants.inviteNameList.size();
					
					InviteContactsAdapter adapter = new InviteContactsAdapter(MoreActivity.this);
					listViewInvite.setAdapter(adapter);
					
					adapter.notifyDataSetChanged();
					
					sideIndexHeight = listViewInvite.getHeight();
					
					getDisplayListOnChange(Constants.inviteNameListold,"Invite");
				}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				
	            break;
	            
	            // The lookup gave no reply: only the progress dialog, if any, is closed.
	            case 7:
	            	if(pd != null)
					{
						if(pd.isShowing())
							pd.dismiss();
						pd = null;
					}	
	            	
				
				break;
				
				// Sign-out reply, read only while pd is still set. A success of 1 changes only
				// LOGIN_STATUS and leaves the saved e-mail and password in place. It sets USER_ID
				// to -1 and closes the screen; anything else re-posts as message 9.
				case 8:
				 
				 if(pd != null)
					{
						if(pd.isShowing())
							pd.dismiss();
						pd = null;
						
						try {
							JSONObject jObj = new JSONObject(strSignoutResp);
							
							int flag = jObj.getInt("success");
							Log.d("flog", flag+"");
							
							
							if(flag == 1)	
							{
								Editor edit = prefs.edit();
								
								edit.putString("LOGIN_STATUS", "SignOut");
								edit.commit();
								
								Constants.SIGNED_OUT = true;
								Constants.USER_ID = -1;
								
								MoreActivity.this.finish();
							}
							else
								mHandler.sendEmptyMessage(9);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
							mHandler.sendEmptyMessage(9);
						}
					}

				break;
				
	            
	            // Failure for sign-out: an empty reply, a non-1 flag or bad JSON.
	            case 9:
	            	if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						pd = null;
					}  
					
					AlertDialog.Builder alert4 = new AlertDialog.Builder(MoreActivity.this);
					TextView myMsg1 = new TextView(MoreActivity.this);
					myMsg1.setText("Unable to sign out");
					myMsg1.setGravity(Gravity.CENTER_HORIZONTAL);
					myMsg1.setTextAppearance(MoreActivity.this, android.R.style.TextAppearance_Large);
					myMsg1.setTextColor(Color.WHITE);
					myMsg1.setPadding(10,10, 10, 10);
					alert4.setView(myMsg1);
					
					alert4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();							
					}  });			
					alert4.show();
	            
	            break;
	            
	            
	            default:
	            	break;
	            
	            }
	            	            
	            
	            }
		  };
		  // Contacts loaded from APP_CONTACTS_TABLE hold app users only: re-read the device's.
		  if(!Constants.IS_ALL_CONTACTS_IMPORTED)
		  {
			  // The flag is set as soon as the task is started, not when it ends, so a later
			  // onResume does not start a second import while one is running.
			  new ImportContactsTask().execute();
			  Constants.IS_ALL_CONTACTS_IMPORTED = true;
		  }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(true);
			break;
		}
		return false;

	}
	
	private void goBack(boolean isExit)
	{
		// Child 1 is the password form and child 2 the invite list. Each is left with the same
		// animation its own cancel button uses.
		if(flipperMore.getDisplayedChild() == 1)
			{
			txtTitle.setText("More");
			imgMoreTitle.setVisibility(View.VISIBLE);
			btnCancelShare.setVisibility(View.GONE);
			flipperMore.setInAnimation(null);
    		flipperMore.setOutAnimation(outToBottomAnimation());
            flipperMore.setDisplayedChild(0);
			}
		
		else if(flipperMore.getDisplayedChild() == 2)
		{
			EMAIL_SHARING = false;
			txtTitle.setText("More");
			btnShare.setVisibility(View.GONE);
			imgMoreTitle.setVisibility(View.VISIBLE);
			btnCancelShare.setVisibility(View.GONE);
			flipperMore.setInAnimation(inFromLeftAnimation());
	    	flipperMore.setOutAnimation(outToRightAnimation());
	        flipperMore.setDisplayedChild(0);
		}
		else 
		{
			// A right swipe passes false, so swiping from the menu never closes the activity.
			if(isExit)
			   finish();
		}
	}

	
	
	/**
	 * Runs callSignOut off the main thread and posts 8 for a non-empty reply, or 9 for an empty
	 * one. The Boolean result is always false and is not used.
	 */
	public class CallSignOutTask extends AsyncTask<Void, String, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			strSignoutResp = callSignOut();			
			if(strSignoutResp != null && !strSignoutResp.equals("")) {  // SUCCESS
				mHandler.sendEmptyMessage(8);
			} else {
				mHandler.sendEmptyMessage(9);
			}
				
			return result;	
		}
		
	}
	
	 /**
	  * Returns true whenever the system reports an active network object, whether Wi-Fi or mobile.
	  */
	 private boolean isNetworkAvailable() {
	     ConnectivityManager connectivityManager 
	           = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	     return activeNetworkInfo != null;
	 }
	
	 /**
	  * Posts 6 for a non-empty lookup reply, or 7 otherwise; the reply is left in
	  * strRespCheckAppUser for the handler.
	  */
	 public class CallFindAppContactsTask extends AsyncTask<Void, String, Boolean> {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				strRespCheckAppUser = callFindActiveContacts();
				if(strRespCheckAppUser != null && !strRespCheckAppUser.equals("")) {  // SUCCESS
				mHandler.sendEmptyMessage(6);
				} else {
					mHandler.sendEmptyMessage(7);
				}
					
				return result;

			}

		}
	 
	 /**
	  * Posts 1 for a non-empty delete reply, or 2 otherwise; the reply is left in
	  * strDeleteAccResp.
	  */
	 public class CallDeleteAccTask extends AsyncTask<Void, String, Boolean> {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				strDeleteAccResp = callDeleteAccount();
				if(strDeleteAccResp != null && !strDeleteAccResp.equals("")) {  // SUCCESS
				mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
					
				return result;

			}

		}
	 
	 /**
	  * Sends the old and new passwords read from the fields at run time. It posts 3 for a
	  * non-empty reply, or 4 otherwise.
	  */
	 public class CallChanngePasswordTask extends AsyncTask<Void, String, Boolean> {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				strChangePassResp = callChangePassword(strOldPass, strNewPass);
				if(strChangePassResp != null && !strChangePassResp.equals("")) {  // SUCCESS
				mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(4);
				}
					
				return result;

			}

		}
	 
	 /**
	  * GETs BASE_URL + LOG_OFF_ACTION + '&userid=' + the current id. It returns the body lines
	  * joined with no separator. Any exception returns '', which the task turns into message 9.
	  */
	 public String callSignOut(){ 
			HttpResponse response = null;
			String resp = "";
			
			String tailUrl = "&userid=" + Constants.USER_ID;
			String url = Constants.BASE_URL + Constants.LOG_OFF_ACTION + tailUrl;
			url = encodeURL(url);
					
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			try {
				HttpGet httpget = new HttpGet(url);
				httpget.setHeader("Accept","application/json");
				httpget.setHeader("Content-Type","application/json");
				
				response = httpClient.execute(httpget);
									
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				
				while ((line = rd.readLine()) != null) {
					resp = resp + line;
		        }
				
			} catch (Exception e) {
				Log.d("Exception calling register Web service", "--" + e.getMessage());
				e.printStackTrace();				
				return "";
			}
			finally {
				// Runs on both paths, including the early return from the catch, so the client's
				// connections are always released.
				httpClient.getConnectionManager().shutdown();
			}
			Log.d("Response SignUp", resp);
			return resp;		
			
		}
	 
	 /**
	  * Same request shape as callSignOut, with DELETE_ACCOUNT_ACTION. It returns '' on any
	  * exception, which the task turns into message 2.
	  */
	 public String callDeleteAccount(){ 
			HttpResponse response = null;
			String resp = "";
			
			String tailUrl = "&userid=" + Constants.USER_ID;
			String url = Constants.BASE_URL + Constants.DELETE_ACCOUNT_ACTION + tailUrl;
			url = encodeURL(url);
					
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			try {
				HttpGet httpget = new HttpGet(url);
				httpget.setHeader("Accept","application/json");
				httpget.setHeader("Content-Type","application/json");
				
				response = httpClient.execute(httpget);
									
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				
				while ((line = rd.readLine()) != null) {
					resp = resp + line;
		        }
				
			} catch (Exception e) {
				Log.d("Exception calling delete Web service", "--" + e.getMessage());
				e.printStackTrace();				
				return "";
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
			Log.d("Response delete", resp);
			return resp;		
			
		}
	 
	 /**
	  * POSTs the e-mail and both passwords as a form body to CHANGE_PASSWORD_ACTION and returns
	  * the joined reply lines. An encoding failure or any request exception returns '', which
	  * leads to message 4.
	  */
	 public String callChangePassword(String oldPass, String newPass){ 
		 Log.d("Email", Constants.EMAIL);
			HttpResponse response = null;
			String resp = "";
			
			String tailUrl;
			try {
				// form values are encoded so characters like '&', '#' or '+' survive
				tailUrl = "&email=" + URLEncoder.encode(Constants.EMAIL, "UTF-8")
							+ "&oldpassword=" + URLEncoder.encode(oldPass, "UTF-8")
							+ "&newpassword=" + URLEncoder.encode(newPass, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
			// Only the action URL goes through encodeURL; the form values were already encoded
			// above.
			String url = Constants.BASE_URL + Constants.CHANGE_PASSWORD_ACTION;
			url = encodeURL(url);
					
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			try {
				// The passwords go in the body and not in the logged URL.
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Accept","application/json");
				httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
				// substring(1) drops the leading '&'. For example,
				// '&email=a%40b.c&oldpassword=...' becomes 'email=a%40b.c&oldpassword=...'.
				httppost.setEntity(new StringEntity(tailUrl.substring(1)));
				
				response = httpClient.execute(httppost);
									
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				
				while ((line = rd.readLine()) != null) {
					resp = resp + line;
		        }
				
			} catch (Exception e) {
				Log.d("Exception calling change Pass Web service", "--" + e.getMessage());
				e.printStackTrace();				
				return "";
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
			Log.d("Response change Pass", resp);
			return resp;		
			
		}
	 /**
	  * Trims the text and replaces each space with %20; all other characters are left as they are.
	  * For example, ' x y ' becomes 'x%20y'. A null input makes trim throw, which is caught, so
	  * null is returned.
	  */
	 public static String encodeURL(String str) {
			String url = null;
			try {
				url = str.trim().replace(" ", "%20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}
	 
	 /**
	  * Moves the view from one parent height below up to its place over 200 ms, speeding up as it
	  * goes.
	  */
	 private Animation inFromBottomAnimation() {
	    	Animation inFromBottom = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    		Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    	);
	    	inFromBottom.setDuration(200);
	    	inFromBottom.setInterpolator(new AccelerateInterpolator());
	        return inFromBottom;
	    }
	    /**
	     * Moves the view from its place down by one parent height over 200 ms.
	     */
	    private Animation outToBottomAnimation() {
	    	Animation outToBottom = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f
	    	);
	    	outToBottom.setDuration(200);
	    	outToBottom.setInterpolator(new AccelerateInterpolator());
	        return outToBottom;
	    }
	    /**
	     * Moves the view from one parent width to the right into place over 300 ms.
	     */
	    private static Animation inFromRightAnimation() {
	    	Animation inFromRight = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    	);
	    	inFromRight.setDuration(300);
	    	inFromRight.setInterpolator(new AccelerateInterpolator());
	        return inFromRight;
	    }
	    /**
	     * Moves the view from one parent width to the left into place over 300 ms.
	     */
	    private Animation inFromLeftAnimation() {
	    	Animation inFromLeft = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    	);
	    	inFromLeft.setDuration(300);
	    	inFromLeft.setInterpolator(new AccelerateInterpolator());
	        return inFromLeft;
	    }
	    /**
	     * Moves the view out by one parent width to the right over 300 ms.
	     */
	    private Animation outToRightAnimation() {
	    	Animation outToRight = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    	);
	    	outToRight.setDuration(300);
	    	outToRight.setInterpolator(new AccelerateInterpolator());
	        return outToRight;
	    }
	    /**
	     * Moves the view out by one parent width to the left over 300 ms.
	     */
	    private static Animation outToLeftAnimation() {
	    	Animation outToLeft = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
	    		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    	);
	    	outToLeft.setDuration(300);
	    	outToLeft.setInterpolator(new AccelerateInterpolator());
	        return outToLeft;
	    }
	    
	    
	    @SuppressWarnings("deprecation")
		private Cursor getContacts()
		{
		    // Run query
		    Uri uri = ContactsContract.Contacts.CONTENT_URI;
		    String selection = null;
		    String[] selectionArgs = null;
			// Sorting by display name keeps names with the same initial together, which
			// getIndexedListInvite needs for one header per letter.
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		    return managedQuery(uri, null, selection, selectionArgs, sortOrder);
		}
	    
	    
	    /**
	     * Rebuilds Constants.contactsList from the device contacts, after clearing it and
	     * TabDispActivity's two lists. It reads the phones and e-mails of each contact, sets its
	     * type, and capitalises its name. It runs on the ImportContactsTask thread and ends by
	     * posting message 5.
	     */
	    public void getAllContacts() {

			Cursor contactsCursor = null;
			String emailAddress = "";
			String strPhoneNumber = "";
			String hasPhoneNumber = "";
			String id = "";
			TabDispActivity.displayNameList.clear();
			TabDispActivity.primaryEmailList.clear();
			Constants.contactsList.clear();
			
			contactsCursor = getContacts();

			// With no contacts the loop is skipped, but the cursor is still closed and message 5
			// is still posted.
			if (contactsCursor.getCount() > 0 && contactsCursor.moveToFirst()) {

				do {
					hasPhoneNumber = contactsCursor.getString(contactsCursor
									.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					int contTypeInt = 0;
					
					String contactType = "";
					ArrayList<String> phoneNumberList = new ArrayList<String>();
					// HAS_PHONE_NUMBER holds a count as text. When it is positive, every phone row
					// of the contact is collected and contTypeInt counts one for phones.
					if (Integer.parseInt(hasPhoneNumber) > 0) {

						 id = contactsCursor.getString(contactsCursor
										.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						Cursor pCur = getContentResolver()
								.query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + id, null, null);

						while (pCur.moveToNext()) {
							 strPhoneNumber = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							 
							 phoneNumberList.add(strPhoneNumber);
                            
						}
						contTypeInt++;	
						pCur.close();
					}

					// getEmails
					
					 id = contactsCursor.getString(contactsCursor
										.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					String name = contactsCursor.getString(contactsCursor
									.getColumnIndexOrThrow("display_name"));

					Cursor emailCur = getContentResolver()
							.query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = " + id, null, null);

					ArrayList<String> emailAddressList_temp = new ArrayList<String>();
					while (emailCur.moveToNext()) {
						emailAddress = emailCur
										.getString(emailCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						
						// Appended before the '@' filter below, so strEmails also holds rows that
						// are dropped from the contact's own address list.
						if(strEmails.equals(""))
						   strEmails = emailAddress;
						else
						   strEmails += ","+emailAddress;
						
						Log.v("" + name + "==>", emailAddress);

						if (!emailAddress.equalsIgnoreCase("")
								&& emailAddress.contains("@")) {

							Log.d("email", emailAddress);

							emailAddressList_temp.add(emailAddress);

				      	}

					}
					emailCur.close();
					
					if(emailAddressList_temp.size() > 0)
						contTypeInt++;
					
					// contTypeInt 0 gives '', 2 gives 'both', and 1 gives 'email' or 'phone'
					// depending on which list is non-empty. For example, 2 numbers and 1 valid
					// address give 'both'.
					if(contTypeInt == 0)
						contactType = "";
					else if(contTypeInt == 2)
						contactType = "both";
					else if(contTypeInt == 1)
					{
						if(emailAddressList_temp.size() > 0)
							contactType = "email";
						else
						    contactType = "phone";
					}
					Log.d(name+" conatctType" , contactType);
					
					if(name == null)
					   name = "";
					
					String tempArr[] = name.split(" ");
					
					// capitalize the first letter of every word of the name
					for(int i=0;i<tempArr.length;i++)
					{
						// Words of one character are left as they are: 'ann b lee' becomes 'Ann b
						// Lee'.
						if(tempArr[i].length() > 1)
						{
							tempArr[i] = tempArr[i].substring(0, 1).toUpperCase()+tempArr[i].substring(1);
						}
					}
					String nameTmp = "";
					// Rejoins the words with single spaces.
					for(int i=0;i<tempArr.length;i++)
					{
						if(nameTmp.equals(""))
							nameTmp = tempArr[i];
						else
							nameTmp += " "+tempArr[i];
					}
					
					// one entry per e-mail address
					if(emailAddressList_temp.size() > 0)
					{
					   // Each entry gets its own one-address list but shares phoneNumberList. A
					   // contact with 3 addresses yields 3 entries with the same id, name, type
					   // and phones.
					   for(int i=0;i<emailAddressList_temp.size();i++)
					   {
						  ArrayList<String>emailAddressList = new ArrayList<String>();
						  emailAddressList.add(emailAddressList_temp.get(i));

						  ContactsData data = new ContactsData(id, nameTmp, contactType, phoneNumberList, emailAddressList);
						  Constants.contactsList.add(data);
					   }
					}
					else
					{
					  ContactsData data = new ContactsData(id, nameTmp, contactType, phoneNumberList, emailAddressList_temp);
					  Constants.contactsList.add(data);
					}
					
				} while (contactsCursor.moveToNext());
			}
			contactsCursor.close();
			// Sent from the background thread. mHandler, created on the main thread, handles it
			// there.
			mHandler.sendEmptyMessage(5);
		}
	    
	    
	    
	    
	    /**
	     * POSTs strEmails as the form field users, UTF-8 form-encoded, to CHECK_APP_USER_ACTION.
	     * Unlike the other calls, an exception is only logged, so the method returns whatever body
	     * text was read before it, often ''.
	     */
	    public String callFindActiveContacts()
		{   		
			 HttpResponse response=null;
			 String resp="";
			    
			    String url = Constants.BASE_URL + Constants.CHECK_APP_USER_ACTION;
					
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				
				try {
					
					Log.d("strEmails", strEmails);
					HttpPost httpost = new HttpPost(url);
		            List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		            nvps.add(new BasicNameValuePair("users", strEmails));
		            		      		          
		            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);		            
		            httpost.setEntity(entity);
		            
		            response = httpClient.execute(httpost);
		                    	                       
		            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = "";
					
					while ((line = rd.readLine()) != null) 
			        {
			           resp = resp + line;
			            
			        }	
								
				} catch (Exception e) {
					Log.d("Exception", ""+e.getMessage());
			        e.printStackTrace();				
				}
				finally {
		            // When HttpClient instance is no longer needed,
		            // shut down the connection manager to ensure
		            // immediate deallocation of all system resources
		            httpClient.getConnectionManager().shutdown();
		        }			    			    
			    
			Log.d("Post active contacts : ", resp);
			return resp;
		}

	    /**
	     * Turns drags on the side index into position updates. Each scroll subtracts the step
	     * distance from the running sideIndexX and sideIndexY.
	     */
	    private class ListIndexGestureListener extends SimpleOnGestureListener {
	    	@Override
		    //onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) gets called on a drag move
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		    	sideIndexX = sideIndexX - distanceX;
			     sideIndexY = sideIndexY - distanceY;		     
		    	
		      // displayListItem is called only while both running coordinates are non-negative.
		      if (sideIndexX >= 0 && sideIndexY >= 0)
		        displayListItem();
		     
		      return super.onScroll(e1, e2, distanceX, distanceY);
		    }
		   }
	    
	    /**
	     * Inserts an upper-case letter row before each run of names sharing an initial, and builds
	     * matching address and check lists. Example: names [Ann, amy, Bob] give rows [A, Ann, amy,
	     * B, Bob], checks [-1, 0, 0, -1, 0] and dealListInvite [0, 2]. Header rows hold their
	     * letter in the address list.
	     */
	    private ArrayList<String> getIndexedListInvite(List<String> listNames) {
	  	  
	  	  dealListInvite.clear();
	  	    ArrayList<String> l = new ArrayList<String>();
	  	    ArrayList<String> indexedValues = new ArrayList<String>();
	  	    ArrayList<Integer> indexedChecks = new ArrayList<Integer>();
	  	    String idx2 = null;
	  	    for(int i=0;i<listNames.size();i++) {
	  	     String temp = listNames.get(i);
	  	     // The initial is compared case-insensitively and only with the previous name. A
	  	     // letter that reappears after another letter therefore gets a second header.
	  	     String idx1 = temp.substring(0,1).toLowerCase();
	  	     if (!(idx1.equalsIgnoreCase(idx2))) {
	  	      idx2 = idx1;
	  	      l.add(idx1.toUpperCase());
	  	      indexedValues.add(idx1.toUpperCase());
	  	      indexedChecks.add(-1); // section header row
	  	      dealListInvite.add(i);
	  	     }
	  	     l.add(temp);
	  	     // Reads the parallel lists ending in old by the same index i, so listNames must be
	  	     // inviteNameListold or line up with it.
	  	     indexedValues.add(Constants.inviteNumberOrEmailListold.get(i));
	  	     indexedChecks.add(Constants.checkLlistold.get(i));
	  	    }
	  	    // After these assignments, the shared Constants lists refer to the new indexed lists,
	  	    // which are the ones the click and share handlers read by row.
	  	    Constants.inviteNumberOrEmailList.clear();
	  	    Constants.inviteNumberOrEmailList = indexedValues;
	  	    Constants.checkLlist = indexedChecks;
	  	    return l;
	  	   }
	    
	    /**
	     * Runs on the UI thread and shrinks the parent tab host's content view by the tab bar
	     * height. The activity must be hosted by a TabDispActivity for the cast to work.
	     */
	    public void adjustTabContent() {
	    	
	    	runOnUiThread(new Runnable()
            {
                public void run()
                {
		    		TabDispActivity tabActivity = (TabDispActivity)getParent();
		    		
		    		TabHost host = tabActivity.getTabHost();
		    		// Each height is measured only while its cached value is still 0, so the first
		    		// non-zero readings are kept for the rest of the process.
		    		if(Constants.tabWidgetHeight == 0)		    			
		    		Constants.tabWidgetHeight = host.getTabWidget().getHeight();
		    		
		    		if(Constants.tabContentHeight == 0)		    			
		    		Constants.tabContentHeight = host.getTabContentView().getHeight();
		    		// For example, a content height of 800 and a tab bar of 100 give a content
		    		// view height of 700.
		    		host.getTabContentView().getLayoutParams().height = Constants.tabContentHeight - Constants.tabWidgetHeight;
                }
            });		
		}
	    
	    
	    /**
	     * Runs getAllContacts off the main thread. The result is always false and is not used;
	     * completion is signalled by message 5 instead.
	     */
	    public class ImportContactsTask extends AsyncTask<Void, String, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				
				getAllContacts();
				
				
				return result;	
			}
			
		}
	 
	   @Override
		public boolean dispatchTouchEvent(MotionEvent event)  
		{
			// Dispatches first, so buttons and the list still receive every touch whatever the
			// detector decides.
			super.dispatchTouchEvent(event); 
	        // The swipe detector decides whether the event counts as handled.
	        return gestureDetector.onTouchEvent(event); 
		}

			
	    /**
	     * Classifies a fling by its larger axis and calls the matching onSwipe method.
	     */
	    private final class GestureListener extends  
	    	     GestureDetector.SimpleOnGestureListener  
	    {
	        /**
	         * Both thresholds are in raw pixels: distance in pixels, and velocity in pixels per
	         * second.
	         */
	        private static final int SWIPE_THRESHOLD = 100; 
	        private static final int SWIPE_VELOCITY_THRESHOLD = 100; 

		
	        @Override 
	        public boolean onDown(MotionEvent e) 
	        { 
	            // Returning true for the down event is what lets the detector go on to report a
	            // fling.
	            return true; 
	        } 
	
	        @Override 
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	        { 
	            boolean result = false; 
	            try 
	            { 
	                float diffY = e2.getY() - e1.getY(); 
	                float diffX = e2.getX() - e1.getX(); 
	                if (Math.abs(diffX) > Math.abs(diffY)) 
	                { 
	                    // For example, dx 150, dy 40 and vx 300 count as a right swipe. dx 80 is
	                    // ignored whatever the speed.
	                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) 
	                    { 
	                        if (diffX > 0) 
	                        { 
	                        	//right swipe
	                        	onSwipeRight(); 
	                        } 
	                        else 
	                        { 
	                        	//left swipe
	                        	onSwipeLeft(); 
	                        } 
	                    } 
	                } 
	                else  
	                { 
	                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) 
	                    { 
	                        if (diffY > 0) 
	                        { 
	                        	//bottom swipe
	                        	onSwipeBottom(); 
	                        } 
	                        else 
	                        { 
	                        	//top swipe
	                        	onSwipeTop(); 
	                        } 
	                    } 
	                } 
	                // Set whenever no exception occurs, even if neither threshold was met.
	                result = true; 
	            } 
	            catch (Exception exception) 
	            { 
	                exception.printStackTrace(); 
	            } 
	            return result; 
	        } 
	    }
	    
	    /**
	     * Returns from the form or the list to the menu, without ever finishing the activity.
	     */
	    public void onSwipeRight() {
	    	goBack(false);
	    }

	    /**
	     * Left, top and bottom swipes have no effect.
	     */
	    public void onSwipeLeft() {
	    }

	    public void onSwipeTop() {
	    }

	    public void onSwipeBottom() {
	    }
}
