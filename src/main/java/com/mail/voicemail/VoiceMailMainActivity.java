/*
 * Runs the app's sign-in screen. A ViewFlipper switches among a sign-in page, a create-account
 * page, a forgot-password page and a verification-code page. Each of the four submit buttons
 * checks its fields, shows a progress dialog and starts an AsyncTask that calls a web service
 * through DefaultHttpClient. The task stores the raw response in a shared string field and posts a
 * numbered message to mHandler, whose cases parse the JSON success flag and either show an alert
 * or move on. A successful login or verification saves the credentials and user id to the default
 * SharedPreferences and to Constants, then opens TabDispActivity for a result. On launch, the
 * saved state chooses between an immediate background login and prefilled fields, and a GCM
 * registration id is either read from its own preferences file or fetched and saved in the
 * background.
 */
package com.mail.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMailMainActivity extends Activity 
{
	
	/**
	 * Child indexes: 0 is the sign-in page shown at start and after cancel or back, 1 is reached
	 * from the create-account button, 2 from the forgot-password link, and 3 is the verification
	 * page opened after a successful sign-up.
	 */
	ViewFlipper flipperMain;
	Button btnSignIn, btnCreateAccount, btnSubmit, btnSubmitForgotPass, btnCancelTop, btnSubmitVerification;
	TextView txtTitle, txtForgotPassword;
	public Typeface fontNew;
	Handler mHandler;
	EditText editEmailLogin, editPassLogin, editEmailSignUp, editPassSignUp, editRetypePassSignUp, editNameSignUp, editEmailForgotPass, editVerification;
	/**
	 * One progress dialog is shared by all four requests. Every submit path first dismisses and
	 * drops any earlier dialog before making a new one, and each numbered handler case dismisses
	 * it before showing a result, so only one is tracked at a time.
	 */
	ProgressDialog pd;
	/**
	 * Each field holds a raw response body. The matching task writes it on a background thread and
	 * the handler case for that request reads it; an empty string means the call failed.
	 */
	String strSignUpResp="", strLoginResp="", strForgotPassResp="", strVerificaionResp="";
	/**
	 * These are captured when a form is submitted. strEmailSignUp becomes the email sent for
	 * verification, and strEmailSignUp with strPassSignUp are saved as login credentials once
	 * verification succeeds.
	 */
	String strEmailSignUp="", strNameSignUp="", strPassSignUp="", strEmailForgotPass="", strEmailVerify="", strCodeVerify="";
	/**
	 * strIsSignedIn holds the "SignIn" or "SignOut" value read from preferences; only "SignIn",
	 * compared ignoring case, starts the automatic login in onCreate.
	 */
	String strLoginEmail="", strLoginPass="", strIsSignedIn="";
	/**
	 * Filled from preferences in onCreate, where a missing entry yields -1.
	 */
	int intUserId = 0;
	SharedPreferences prefs;
	
	public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * The product is computed in int arithmetic: 1000*3600*24*7 = 604,800,000 ms, which is seven
	 * days. That stays below Integer.MAX_VALUE (2,147,483,647), so it does not overflow before
	 * being widened to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
	/**
	 * Copied from CommonUtilities.SENDER_ID in onCreate and passed to gcm.register.
	 */
	String SENDER_ID; // Project number in Google Developers Console
    Context context;
    /**
     * The GCM registration id, also copied into Constants.GCMRegistrationId and
     * Constants.DEVICE_UID; DEVICE_UID is what the login and sign-up requests send as
     * deviceTokenAndroid.
     */
    String regid;
    GoogleCloudMessaging gcm;
    /**
     * Kept so that onDestroy can cancel a registration that is still running.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
	protected static UUID uuid;
	/**
	 * Set when onCreate has already opened TabDispActivity ahead of the automatic login; handler
	 * case 3 then skips a second launch and clears the flag.
	 */
	boolean directLogin = false;
	
    @Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        // The window feature has to be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //For Display On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.login_flipper_scr);
        SENDER_ID = CommonUtilities.SENDER_ID;
        context = getApplicationContext();
        // getRegistrationId returns "" when no id is stored, when the app version changed, or when
        // the stored expiry has passed. Any of these starts a fresh registration in the
        // background; otherwise the stored id goes into Constants right away.
        regid = getRegistrationId(context);
        if (regid.length() == 0) {
	        Log.v("Registering GCM", ">>>>>>>>>>>>>>>");
            registerBackground();
			
		}
	    else
	    {
	    	Log.v("Reg ID", regid+"");
	    	// The same id serves as the GCM id and as the device token that callLogin and
	    	// callSignUp send.
	    	Constants.GCMRegistrationId = regid;
	    	Constants.DEVICE_UID = regid;
	    }
        
        
        // Login state lives in the default preferences file, which is separate from the file
        // returned by getGCMPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        strLoginEmail = prefs.getString("LOGIN_EMAIL", "");
        strLoginPass = prefs.getString("LOGIN_PASSWORD", "");
        // With no saved values, the email and password are "" and the status is "SignOut", so a
        // first launch takes the prefill branch below.
        strIsSignedIn = prefs.getString("LOGIN_STATUS", "SignOut");
        intUserId = prefs.getInt("LOGIN_USERID", -1);
        Log.d("strLoginEmail, strIsSignedIn, intUserId", strLoginEmail+","+strIsSignedIn+","+intUserId);
        
        // Both sound settings default to enabled when they were never saved.
        Constants.NEW_MSG_SOUND_ENABLE = prefs.getBoolean("NEW_MESSAGE_SOUND", true);
        Constants.SENT_MSG_SOUND_ENABLE = prefs.getBoolean("SENT_MESSAGE_SOUND", true);
        
        Constants.filesDir = getFilesDir().getAbsolutePath();
        Log.d("Files DIr", Constants.filesDir+">>>>>>>>");
        
        // "create table if not exists" makes this a no-op on later launches. The connection is
        // closed straight away, so this step only makes sure the table exists before any later use
        // of the database.
        SQLiteDatabase db = openOrCreateDatabase("YouHaveGotVoicemailDatabase.db", MODE_PRIVATE, null);
		String strCreateTable = "create table if not exists APP_CONTACTS_TABLE(id integer PRIMARY KEY autoincrement,contactId text, conatctDisplayName text,contactType text,contactPhone text,contactEmail text,contactAppEmailIndex int);";
		db.execSQL(strCreateTable);
		db.close();
        
        flipperMain = (ViewFlipper)findViewById(R.id.viewFlipper1);
        
        btnSignIn = (Button)findViewById(R.id.buttonSignIn);
        btnCreateAccount = (Button)findViewById(R.id.buttonCreateNewUser);
        btnSubmit = (Button)findViewById(R.id.buttonSubmit);
        btnSubmitForgotPass = (Button)findViewById(R.id.buttonSubmitForgotPass);
        txtTitle = (TextView)findViewById(R.id.textViewTitle);
        
        // The font is loaded from assets/arial.ttf and is applied only to the title.
        fontNew=Typeface.createFromAsset(getAssets(), "arial.ttf");
		txtTitle.setTypeface(fontNew);
		
        editEmailLogin = (EditText)findViewById(R.id.editTextEmailLogin);
        editPassLogin = (EditText)findViewById(R.id.editTextPasswordLogin);
        editEmailSignUp = (EditText)findViewById(R.id.editTextEmailCreateAccount);
        editNameSignUp = (EditText)findViewById(R.id.editTextNameCreateAcc);
        editPassSignUp = (EditText)findViewById(R.id.editTextPasswordCreateAccount);
        editRetypePassSignUp = (EditText)findViewById(R.id.editTextRetypePasswordCreateAccount);
        txtForgotPassword = (TextView)findViewById(R.id.textViewForgotPassLink);
        
        // The span runs from 0 to the string's length, so the whole link text is underlined.
        String mystring="Click Here";
		SpannableString content = new SpannableString(mystring);
		content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
		txtForgotPassword.setText(content);
        editEmailForgotPass = (EditText)findViewById(R.id.editTextEmailForgotPassword);
        editVerification = (EditText)findViewById(R.id.editTextVerificationCode);
        btnSubmitVerification = (Button)findViewById(R.id.buttonSubmitverification);
        btnCancelTop = (Button)findViewById(R.id.buttonCancelTop);
        
        // With no network the activity shows a toast and calls finish(). finish() does not return
        // early, so the listener setup below still runs on this call.
        if (isNetworkAvailable()) 
        {
        	// On the automatic path, the saved user id and email go into Constants immediately.
        	// The login request runs in the background with the saved credentials, and
        	// TabDispActivity opens without waiting for the response; directLogin keeps case 3
        	// from opening it a second time.
        	if(strIsSignedIn.equalsIgnoreCase("SignIn"))
	        {
	        	directLogin = true;
	        	Constants.USER_ID = intUserId;
	        	Constants.EMAIL = strLoginEmail;
	        	Constants.MOVE_TO_INBOX = true;
	        	Constants.AFTER_REGISTER = false;
	        	Log.d("strLoginEmail, strIsSignedIn, intUserId", strLoginEmail+","+strIsSignedIn+","+intUserId);
	    		// CallLoginTask reads strLoginEmail and strLoginPass, which were already filled
	    		// from preferences above.
	    		CallLoginTask loginTask = new CallLoginTask();
        		loginTask.execute();
        		Intent i = new Intent(VoiceMailMainActivity.this,TabDispActivity.class);
				startActivityForResult(i, 0);
	        }
	        else
	        {
	        	// Fills the sign-in fields with the last saved credentials; both are "" on a first
	        	// launch.
	        	editEmailLogin.setText(strLoginEmail);
	        	editPassLogin.setText(strLoginPass);
	        }
        }
        else
		{
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
			finish();
		}
        
        
        // Only switches pages. The top cancel button is hidden here, so the back key is the way to
        // leave this page.
        btnCreateAccount.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				txtTitle.setText("Create an Account");
				btnCancelTop.setVisibility(View.GONE);
				flipperMain.setInAnimation(inFromRightAnimation());
				flipperMain.setOutAnimation(outToLeftAnimation());
				flipperMain.setDisplayedChild(1);
			}
		});
        
        // Reacts to the link gaining focus rather than to a click, and only when hasFocus is true,
        // so losing focus does nothing.
        txtForgotPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					txtTitle.setText("");
					btnCancelTop.setVisibility(View.VISIBLE);
					flipperMain.setInAnimation(inFromRightAnimation());
					flipperMain.setOutAnimation(outToLeftAnimation());
					flipperMain.setDisplayedChild(2);
				}
				
			}
		});
        
        // Checks run in order: empty email, then empty password, then network. The empty test uses
        // the untrimmed text, so an email of "  " passes the check and is trimmed to "" before it
        // is sent. The password is sent exactly as typed.
        btnSignIn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(editEmailLogin.getText().toString().equals(""))
				{
					Toast.makeText(VoiceMailMainActivity.this, "Please type your Email address", Toast.LENGTH_LONG).show();
				}
				else
				{
					strLoginEmail = editEmailLogin.getText().toString().trim();
					if(editPassLogin.getText().toString().equals(""))
					{
						Toast.makeText(VoiceMailMainActivity.this, "Please type your password", Toast.LENGTH_LONG).show();
					}
					else
					{
						strLoginPass = editPassLogin.getText().toString();
						
						if(isNetworkAvailable())
		                {
							if(pd != null)
			                 {
			                 	if(pd.isShowing())
			                 	{
			                 		pd.dismiss();
			                 	}
			                 	pd=null;
			                 }
							// Not cancelable, so the dialog stays on screen until a handler case
							// dismisses it.
							pd = new ProgressDialog(VoiceMailMainActivity.this);
							pd.setCancelable(false);
							pd.setMessage("Signing in...");
							pd.show();
							CallLoginTask loginTask = new CallLoginTask();
							loginTask.execute();
		                }
		                else
		                {
		                	// The offline alert uses a centered, large, white TextView with
		                	// 10-pixel padding as its body; every alert in this class is built the
		                	// same way.
		                	AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
							TextView myMsg = new TextView(VoiceMailMainActivity.this);
							myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");     
				            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
				            myMsg.setTextColor(Color.WHITE);
				            myMsg.setPadding(10, 10, 10, 10);
				            alert.setView(myMsg);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
							alert.show();
		                }
					}
					
				}
				
			}
		});
        
        // Verification sends the email from the last sign-up submission (strEmailSignUp), not from
        // a field on this page. The code is sent untrimmed.
        btnSubmitVerification.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(editVerification.getText().toString().equals(""))
				{
					Toast.makeText(VoiceMailMainActivity.this, "Please type verification code", Toast.LENGTH_LONG).show();
				}
				else
				{
					strCodeVerify = editVerification.getText().toString();
					// If the sign-up form was never submitted in this activity instance,
					// strEmailSignUp is still "", and that is the email sent.
					strEmailVerify = strEmailSignUp;
					
					if(isNetworkAvailable())
	                {
						if(pd != null)
		                 {
		                 	if(pd.isShowing())
		                 	{
		                 		pd.dismiss();
		                 	}
		                 	pd=null;
		                 }
						pd = new ProgressDialog(VoiceMailMainActivity.this);
						pd.setCancelable(false);
						pd.setMessage("Verifying Account...");
						pd.show();
						CallVerificationTask verifyTask = new CallVerificationTask();
						verifyTask.execute();
	                }
	                else
	                {
	                	AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
						TextView myMsg = new TextView(VoiceMailMainActivity.this);
						myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");     
			            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
			            myMsg.setPadding(10, 10, 10, 10);
			            myMsg.setTextColor(Color.WHITE);
			            alert.setView(myMsg);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						alert.show();
	                }
				}
				
			}
		});
        
        // Checks run in order and stop at the first failure: name, email, empty password, password
        // under 6 characters, empty retype, mismatch, then network. For example, "abc12" (5
        // characters) shows the length alert, and "abc123" with a retype of "abc124" shows the
        // mismatch alert.
        btnSubmit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(editNameSignUp.getText().toString().equals(""))
				{
					Toast.makeText(VoiceMailMainActivity.this, "Please type your name", Toast.LENGTH_LONG).show();
				}
				else
				{
					strNameSignUp = editNameSignUp.getText().toString().trim();
					if(editEmailSignUp.getText().toString().equals(""))
					{
						Toast.makeText(VoiceMailMainActivity.this, "Please type your Email address", Toast.LENGTH_LONG).show();
					}
					else
					{
						strEmailSignUp = editEmailSignUp.getText().toString().trim();
						
						if(editPassSignUp.getText().toString().equals(""))
						{
							// An empty password gets the same length message as a short one.
							AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
							TextView myMsg = new TextView(VoiceMailMainActivity.this);
							myMsg.setText("Password length should be at least 6 characters");     
				            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
				            myMsg.setPadding(10, 10, 10, 10);
				            myMsg.setTextColor(Color.WHITE);
				            alert.setView(myMsg);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
							alert.show();
						}
						else
						{
							strPassSignUp = editPassSignUp.getText().toString();
							// The count is in chars, so "abcdef" passes at exactly 6.
							if(strPassSignUp.length() < 6)
							{
								AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
								TextView myMsg = new TextView(VoiceMailMainActivity.this);
								myMsg.setText("Password length should be at least 6 characters");     
					            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
					            myMsg.setPadding(10, 10, 10, 10);
					            myMsg.setTextColor(Color.WHITE);
					            alert.setView(myMsg);
								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
								alert.show();
							}
							else
							{
								if(editRetypePassSignUp.getText().toString().equals(""))
								{
									AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
									TextView myMsg = new TextView(VoiceMailMainActivity.this);
									myMsg.setText("Passwords do not match");     
						            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
						            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
						            myMsg.setPadding(10, 10, 10, 10);
						            myMsg.setTextColor(Color.WHITE);
						            alert.setView(myMsg);
									alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
									alert.show();
								}
								else
								{
									String retypePass = editRetypePassSignUp.getText().toString();
									// The comparison is exact and case-sensitive, and neither
									// value is trimmed, so a trailing space in one field shows the
									// mismatch alert.
									if(!retypePass.equals(strPassSignUp))
									{
										AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
										TextView myMsg = new TextView(VoiceMailMainActivity.this);
										myMsg.setText("Passwords do not match");     
							            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
							            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
							            myMsg.setPadding(10, 10, 10, 10);
							            myMsg.setTextColor(Color.WHITE);
							            alert.setView(myMsg);
										alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
										alert.show();
									}
									else
									{
										if(isNetworkAvailable())
						                {
											if(pd != null)
							                 {
							                 	if(pd.isShowing())
							                 	{
							                 		pd.dismiss();
							                 	}
							                 	pd=null;
							                 }
											pd = new ProgressDialog(VoiceMailMainActivity.this);
											pd.setCancelable(false);
											pd.setMessage("Registering Account...");
											pd.show();
											CallSignUpTask signUpTask = new CallSignUpTask();
											signUpTask.execute();
						                }
						                else
						                {
						                	AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
											TextView myMsg = new TextView(VoiceMailMainActivity.this);
											myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");     
								            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
								            myMsg.setTextColor(Color.WHITE);
								            myMsg.setPadding(10, 10, 10, 10);
								            alert.setView(myMsg);
											alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
											alert.show();
						                }
									}
									
								}
							}
						}
						
					}
				}
				
			}
		});
        
        // The email is trimmed before sending; when the response reports success, case 5 returns
        // to the sign-in page.
        btnSubmitForgotPass.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(editEmailForgotPass.getText().toString().equals(""))
				{
					Toast.makeText(VoiceMailMainActivity.this, "Please type your Email address", Toast.LENGTH_LONG).show();
				}
				else
				{
					strEmailForgotPass = editEmailForgotPass.getText().toString().trim();
					if(isNetworkAvailable())
	                {
						if(pd != null)
		                 {
		                 	if(pd.isShowing())
		                 	{
		                 		pd.dismiss();
		                 	}
		                 	pd=null;
		                 }
						pd = new ProgressDialog(VoiceMailMainActivity.this);
						pd.setCancelable(false);
						pd.setMessage("Sending Link...");
						pd.show();
						CallForgotPassTask forgotTask = new CallForgotPassTask();
						forgotTask.execute();
	                }
	                else
	                {
	                	AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
						TextView myMsg = new TextView(VoiceMailMainActivity.this);
						myMsg.setText("Wi-fi or Cellular data network is not detected. Please check your connection and try again.");     
			            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
			            myMsg.setPadding(10, 10, 10, 10);
			            myMsg.setTextColor(Color.WHITE);
			            alert.setView(myMsg);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						alert.show();
	                }
				}
				
			}
		});
        
        // Returns to the sign-in page from whichever secondary page is open and hides the button
        // again. It uses the left-to-right animation pair, the reverse of forward moves.
        btnCancelTop.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				txtTitle.setText("You've Got Voicemail");
				btnCancelTop.setVisibility(View.GONE);
				flipperMain.setInAnimation(inFromLeftAnimation());
				flipperMain.setOutAnimation(outToRightAnimation());
				flipperMain.setDisplayedChild(0);
			}
		});
    }
    
    @Override
  	protected void onResume() {
  		super.onResume();
  		// The Handler is created here on the main thread, so handleMessage runs there whichever
  		// thread calls sendEmptyMessage. A new one replaces the previous one on every resume, and
  		// the tasks read mHandler when they send, so they post to the current one.
  		mHandler = new Handler()
  	    {
  	      public void handleMessage(Message msg)
  	      {
  	    	// Codes come in pairs. 1/2 are sign-up, 3/4 login, 5/6 forgot password and 7/8
  	    	// verification. The odd code means a non-empty body arrived and is parsed here; the
  	    	// even code means the call returned "" or null.
  	    	switch (msg.what) {
			case 1:
				try
				 {
					 if(pd != null)
					 {
						 if(pd.isShowing())
						 {
							 pd.dismiss();
						 }
						 pd=null;
					 }
					 JSONObject jObj = new JSONObject(strSignUpResp);
					 // getInt throws JSONException when "success" is missing or not numeric, and
					 // the catch turns that into message 2.
					 int flag = jObj.getInt("success");
					 Log.d("flag", flag+"");
					 // Flag 1 carries data.uid, which is stored in Constants.USER_ID because case
					 // 7 saves it after verification. Flags other than 1, -100, -101 and -102 only
					 // dismiss the dialog.
					 if(flag == 1)
					 {
						 JSONObject jobjData = jObj.getJSONObject("data");
						 Constants.USER_ID = jobjData.getInt("uid");
						 txtTitle.setText("");
						 btnCancelTop.setVisibility(View.VISIBLE);
						 flipperMain.setInAnimation(inFromRightAnimation());
						 flipperMain.setOutAnimation(outToLeftAnimation());
						 // Page 3 is where the emailed code is entered.
						 flipperMain.setDisplayedChild(3);
					 }
					 else if(flag == -100)
					 {
						 AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
						 TextView myMsg = new TextView(VoiceMailMainActivity.this);
						 myMsg.setText("An account with that Email address already exists.");     
						 myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
						 myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
						 myMsg.setPadding(10, 10, 10, 10);
						 myMsg.setTextColor(Color.WHITE);
						 alert.setView(myMsg);
						 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						 alert.show();
					 }
					 else if(flag == -101)
					 {
						 AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
						 TextView myMsg = new TextView(VoiceMailMainActivity.this);
						 myMsg.setText("Can't register user for unknown error.");     
						 myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
						 myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
						 myMsg.setPadding(10, 10, 10, 10);
						 myMsg.setTextColor(Color.WHITE);
						 alert.setView(myMsg);
						 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						 alert.show();
					 }
					 else if(flag == -102)
					 {
						 AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
							TextView myMsg = new TextView(VoiceMailMainActivity.this);
							myMsg.setText("Oops! We didn't recognize your Email and password combination.\n\nPlease try again");     
				            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
				            myMsg.setPadding(10, 10, 10, 10);
				            myMsg.setTextColor(Color.WHITE);
				            alert.setView(myMsg);
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
							alert.show();
					 }
				 }
				 catch (JSONException e) 
				 {
					 e.printStackTrace();
					 // A parse failure reuses the failure path: message 2 is queued and handled
					 // after this case returns.
					 mHandler.sendEmptyMessage(2);
				 }
				
				break;
			case 2:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				AlertDialog.Builder alert=new AlertDialog.Builder(VoiceMailMainActivity.this);
				TextView myMsg = new TextView(VoiceMailMainActivity.this);
				myMsg.setText("Failed to register account");     
	            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
	            myMsg.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
	            myMsg.setPadding(10, 10, 10, 10);
	            myMsg.setTextColor(Color.WHITE);
	            alert.setView(myMsg);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
				alert.show();
				break;
			case 3:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				try {
					JSONObject jObj = new JSONObject(strLoginResp);
					int flag = jObj.getInt("success");
					if(flag == 1)
					{
						JSONObject jobjData = jObj.getJSONObject("data");
						int userId = jobjData.getInt("uid");
						String email = jobjData.getString("email");
						
						// A success flag whose uid is -1 is still shown as a rejected email and
						// password.
						if(userId == -1)
						{
							AlertDialog.Builder alert1=new AlertDialog.Builder(VoiceMailMainActivity.this);
							TextView myMsg1 = new TextView(VoiceMailMainActivity.this);
							myMsg1.setText("Oops! We didn't recognize your Email and password combination.\n\nPlease try again");     
				            myMsg1.setGravity(Gravity.CENTER_HORIZONTAL);
				            myMsg1.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
				            myMsg1.setPadding(10, 10, 10, 10);
				            myMsg1.setTextColor(Color.WHITE);
				            alert1.setView(myMsg1);
							alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
							alert1.show();
						}
						else
						{
							// Saves the email, password, "SignIn" status and uid so the next
							// onCreate takes the automatic login path. commit() writes
							// synchronously before the steps below run.
							Editor edit = prefs.edit();
							edit.putString("LOGIN_EMAIL", strLoginEmail);
							edit.putString("LOGIN_PASSWORD", strLoginPass);
							edit.putString("LOGIN_STATUS", "SignIn");
							edit.putInt("LOGIN_USERID", userId);
							edit.commit();
							
							Log.d("saving strEmailLogin", prefs.getString("LOGIN_EMAIL", ""));
							Log.d("Login Success", userId+"");
							Constants.USER_ID = userId;
							Constants.EMAIL = email;
							Constants.MOVE_TO_INBOX = true;
							Constants.AFTER_REGISTER = false;
							// On the automatic path TabDispActivity is already open, so only the
							// flag is cleared.
							if(!directLogin)
							{
								Intent i = new Intent(VoiceMailMainActivity.this,TabDispActivity.class);
								startActivityForResult(i, 0);
							}
							else
							{
								directLogin = false;
							}
						}
					}
					else if(flag == -102)
					{
						AlertDialog.Builder alerta=new AlertDialog.Builder(VoiceMailMainActivity.this);
						TextView myMsga = new TextView(VoiceMailMainActivity.this);
						myMsga.setText("Oops! We didn't recognize your Email and password combination.\n\nPlease try again");     
			            myMsga.setGravity(Gravity.CENTER_HORIZONTAL);
			            myMsga.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
			            myMsga.setPadding(10, 10, 10, 10);
			            myMsga.setTextColor(Color.WHITE);
			            alerta.setView(myMsga);
						alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						alerta.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
				
				break;
			case 4:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				AlertDialog.Builder alert1=new AlertDialog.Builder(VoiceMailMainActivity.this);
				TextView myMsg1 = new TextView(VoiceMailMainActivity.this);
				myMsg1.setText("Failed to login");     
	            myMsg1.setGravity(Gravity.CENTER_HORIZONTAL);
	            myMsg1.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
	            myMsg1.setPadding(10, 10, 10, 10);
	            myMsg1.setTextColor(Color.WHITE);
	            alert1.setView(myMsg1);
				alert1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
				alert1.show();
				break;
			case 5:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				try
				{
					JSONObject jObj = new JSONObject(strForgotPassResp);
					int flag = jObj.getInt("success");
					// Success returns to the sign-in page; any other flag shows "Unknown Error".
					if(flag == 1)
					{
						txtTitle.setText("You've Got Voicemail");
						flipperMain.setInAnimation(inFromLeftAnimation());
						flipperMain.setOutAnimation(outToRightAnimation());
						flipperMain.setDisplayedChild(0);
					}
					else
					{
						AlertDialog.Builder alert2=new AlertDialog.Builder(VoiceMailMainActivity.this);
						TextView myMsg2 = new TextView(VoiceMailMainActivity.this);
						myMsg2.setText("Unknown Error");     
			            myMsg2.setGravity(Gravity.CENTER_HORIZONTAL);
			            myMsg2.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
			            myMsg2.setPadding(10, 10, 10, 10);
			            myMsg2.setTextColor(Color.WHITE);
			            alert2.setView(myMsg2);
						alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						alert2.show();
					}
				} catch (JSONException e) {
					// A malformed body is only printed; the dialog has already been dismissed and
					// no alert follows.
					e.printStackTrace();
				}
				break;
			case 6:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				AlertDialog.Builder alert2=new AlertDialog.Builder(VoiceMailMainActivity.this);
				TextView myMsg2 = new TextView(VoiceMailMainActivity.this);
				myMsg2.setText("Failed to send password");     
	            myMsg2.setGravity(Gravity.CENTER_HORIZONTAL);
	            myMsg2.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
	            myMsg2.setPadding(10, 10, 10, 10);
	            myMsg2.setTextColor(Color.WHITE);
	            alert2.setView(myMsg2);
				alert2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
				alert2.show();
				break;
				
			case 7:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				try
				{
					JSONObject jObj1 = new JSONObject(strVerificaionResp);
					int flag = jObj1.getInt("success");
					if(flag == 1)
					{
						// A verified sign-up is saved the same way as a login: the sign-up email
						// and password plus the uid stored in case 1. The next launch then signs
						// in automatically.
						Editor edit = prefs.edit();
						edit.putString("LOGIN_EMAIL", strEmailSignUp);
						edit.putString("LOGIN_PASSWORD", strPassSignUp);
						edit.putString("LOGIN_STATUS", "SignIn");
						edit.putInt("LOGIN_USERID", Constants.USER_ID);
						edit.commit();
						
						Constants.EMAIL = strEmailSignUp;
						Constants.MOVE_TO_INBOX = true;
						// Marks this entry into TabDispActivity as following a registration; both
						// login paths set the flag to false.
						Constants.AFTER_REGISTER = true;
						btnCancelTop.setVisibility(View.GONE);
						Intent i = new Intent(VoiceMailMainActivity.this,TabDispActivity.class);
						startActivityForResult(i, 0);
					}
					else
					{
						AlertDialog.Builder alert3=new AlertDialog.Builder(VoiceMailMainActivity.this);
						TextView myMsg3 = new TextView(VoiceMailMainActivity.this);
						myMsg3.setText("Failed to verify account");     
			            myMsg3.setGravity(Gravity.CENTER_HORIZONTAL);
			            myMsg3.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
			            myMsg3.setPadding(10, 10, 10, 10);
			            myMsg3.setTextColor(Color.WHITE);
			            alert3.setView(myMsg3);
						alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
						alert3.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 8:
				if(pd != null)
				{
					if(pd.isShowing())
					{
						pd.dismiss();
					}
					pd=null;
				}
				AlertDialog.Builder alert3=new AlertDialog.Builder(VoiceMailMainActivity.this);
				TextView myMsg3 = new TextView(VoiceMailMainActivity.this);
				myMsg3.setText("Failed to verify account");     
	            myMsg3.setGravity(Gravity.CENTER_HORIZONTAL);
	            myMsg3.setTextAppearance(VoiceMailMainActivity.this, android.R.style.TextAppearance_Large);
	            myMsg3.setPadding(10, 10, 10, 10);
	            myMsg3.setTextColor(Color.WHITE);
	            alert3.setView(myMsg3);
				alert3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){dialog.dismiss();}});
				alert3.show();
				break;
				
			default:
				break;
			}
  	        
  	      }
  	    };
  		
  	}
    
    /**
     * Returns true whenever getActiveNetworkInfo reports a network and false when it returns null.
     */
    private boolean isNetworkAvailable() 
    {
  	      ConnectivityManager connectivityManager 
  	            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
  	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
  	      return activeNetworkInfo != null;
  	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // back from any secondary page returns to the sign-in page
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	  // Pages 1, 2 and 3 each reset the title, hide cancel and slide back to page 0 with the
    	  // same animations.
    	  if(flipperMain.getDisplayedChild() == 1)
    	  {
    		  txtTitle.setText("You've Got Voicemail");
    		  btnCancelTop.setVisibility(View.GONE);
    		  flipperMain.setInAnimation(inFromLeftAnimation());
    		  flipperMain.setOutAnimation(outToRightAnimation());
    		  flipperMain.setDisplayedChild(0);
    	  }
    	  else if(flipperMain.getDisplayedChild() == 2)
    	  {
    		  txtTitle.setText("You've Got Voicemail");
    		  btnCancelTop.setVisibility(View.GONE);
    		  flipperMain.setInAnimation(inFromLeftAnimation());
    		  flipperMain.setOutAnimation(outToRightAnimation());
    		  flipperMain.setDisplayedChild(0);
    	  }
    	  else if(flipperMain.getDisplayedChild() == 3)
    	  {
    		  txtTitle.setText("You've Got Voicemail");
    		  btnCancelTop.setVisibility(View.GONE);
    		  flipperMain.setInAnimation(inFromLeftAnimation());
    		  flipperMain.setOutAnimation(outToRightAnimation());
    		  flipperMain.setDisplayedChild(0);
    	  }
    	  else
    	  {
    		  // On the sign-in page the back key closes the activity.
    		  finish();
    	  }
      }
      
      // Returns false for every key, including a back press handled above.
      return false;
}
    
    /**
     * Makes the forgot-password request in doInBackground and posts message 5 or 6 from that
     * background thread; the Handler delivers it on the main thread.
     */
    public class CallForgotPassTask extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			boolean result=false;
			strForgotPassResp = callForgotPassword(strEmailForgotPass);
			if(strForgotPassResp != null && !strForgotPassResp.equals(""))
			{
				mHandler.sendEmptyMessage(5);
			}
			else
			{
				mHandler.sendEmptyMessage(6);
			}
			return result;
		}
		
		
	}
    
    /**
     * Slides a view in from one full parent width to the right until it sits at its own position,
     * over 300 ms with acceleration. The other three helpers differ only in their start and end X
     * offsets.
     */
    private static Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
       }

       /**
        * Starts one parent width to the left (-1.0) and ends in place; used when returning to the
        * sign-in page.
        */
       private Animation inFromLeftAnimation() {
 	    Animation inFromLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
	    );
	    inFromLeft.setDuration(300);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
        }

       /**
        * Moves the outgoing page from its place to one parent width to the right.
        */
       private Animation outToRightAnimation() {
	    Animation outtoRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
	    );
	    outtoRight.setDuration(300);
	    outtoRight.setInterpolator(new AccelerateInterpolator());
	    return outtoRight;
        }

       /**
        * Moves the outgoing page one parent width to the left; paired with inFromRightAnimation
        * for forward moves.
        */
       private static Animation outToLeftAnimation() {
	    Animation outtoLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
	    );
	    outtoLeft.setDuration(300);
	    outtoLeft.setInterpolator(new AccelerateInterpolator());
	    return outtoLeft;
    }

       /**
        * Unlike the other three tasks, this one posts its result code from onPostExecute rather
        * than from doInBackground.
        */
       public class CallLoginTask extends AsyncTask<Void, String, Boolean>
       {
       	@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result=false;
			strLoginResp = callLogin(strLoginEmail, strLoginPass, Constants.DEVICE_UID);
			return result;
		}

		// Runs on the UI thread, so mHandler exists even when onCreate started the task.
		@Override
		protected void onPostExecute(Boolean result) {
			if(strLoginResp != null && !strLoginResp.equals(""))
			{
				mHandler.sendEmptyMessage(3);
			}
			else
			{
				mHandler.sendEmptyMessage(4);
			}
		}
       }
       
       /**
        * Sends the saved sign-up email and the typed code, then posts message 7 for a non-empty
        * body or 8 otherwise.
        */
       public class CallVerificationTask extends AsyncTask<Void, String, Boolean>
       {
       	@Override
		protected Boolean doInBackground(Void... arg0) 
       	{
			boolean result=false;
			strVerificaionResp = callVerifySignUp(strEmailVerify,strCodeVerify);
			if(strVerificaionResp != null && !strVerificaionResp.equals(""))
			{
				mHandler.sendEmptyMessage(7);
			}
			else
			{
				mHandler.sendEmptyMessage(8);
			}
			return result;
		}
       }
       
       /**
        * Posts message 1 when the sign-up call returns a body and 2 when it returns "" or null.
        */
       public class CallSignUpTask extends AsyncTask<Void, String, Boolean>
   	{

		@Override
		protected Boolean doInBackground(Void... arg0) 
		{
			boolean result=false;
			strSignUpResp = callSignUp(strNameSignUp, strEmailSignUp, strPassSignUp, Constants.DEVICE_UID);
			if(strSignUpResp != null && !strSignUpResp.equals(""))
			{
				mHandler.sendEmptyMessage(1);
			}
			else
			{
				mHandler.sendEmptyMessage(2);
			}
			return result;
		}
   		
   	}
       
       /**
        * Builds a form body of URL-encoded fields, POSTs it to BASE_URL plus SIGNUP_ACTION, and
        * returns the response lines joined with no separators, or "" on any exception.
        */
       public String callSignUp(String name, String email, String password, String devToken)
   	{
   		String resp="";
   		String tailUrl = "&userName="+encodeParam(name)+"&email="+encodeParam(email)+"&password="+encodeParam(password)+"&deviceTokenAndroid="+encodeParam(devToken);
   		String url = Constants.BASE_URL + Constants.SIGNUP_ACTION;
   		url = encodeURL(url);
   		
   		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			// The fields, the password among them, go in the body and not in the logged URL.
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// tailUrl starts with '&'; substring(1) drops it, so the body begins "userName=...".
			httppost.setEntity(new StringEntity(tailUrl.substring(1)));
			HttpResponse response = httpClient.execute(httppost);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			// readLine strips line terminators, so a body split over two lines comes back as one
			// string with no newline between the parts.
			while ((line = rd.readLine()) != null) 
			{
				resp += line;
			}
		}
		catch (Exception e) 
		{
			Log.d("Exception calling register Web service", "--"+e.getMessage());
			e.printStackTrace();
			// Returning from the catch still runs the finally block, so the connection manager is
			// shut down on both paths; the tasks treat "" as a failed call.
			return "";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		Log.d("Response SignUp", resp);
		return resp;
   	}
   
       public String callLogin(String email, String password, String devToken)
   	{
   		String resp="";
   		// Same body layout as callSignUp, with photoVideoAvail=1 always added after the device
   		// token.
   		String tailUrl = "&email="+encodeParam(email)+"&password="+encodeParam(password)+"&deviceTokenAndroid="+encodeParam(devToken)+"&photoVideoAvail=1";
   		String url = Constants.BASE_URL + Constants.LOGIN_ACTION;
   		url = encodeURL(url);
   		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			// The fields, the password among them, go in the body and not in the logged URL.
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httppost.setEntity(new StringEntity(tailUrl.substring(1)));
			HttpResponse response = httpClient.execute(httppost);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) 
			{
				resp += line;
			}
		}
		catch (Exception e) 
		{
			Log.d("Exception calling login Web service", "--"+e.getMessage());
			e.printStackTrace();
			return "";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		Log.d("Response login", resp);
		return resp;
   	}
   
	public String callForgotPassword(String email)
	{
   		String resp="";
   		String tailUrl = "&email="+encodeParam(email);
   		// For GET requests the encoded fields go into the URL. tailUrl begins with '&' and is
   		// appended directly after the action, so the action text supplies whatever comes before
   		// that first '&'.
   		String url = Constants.BASE_URL + Constants.FORGOT_PASSWORD_ACTION +tailUrl;
   		// encodeParam has already turned spaces in the fields into '+', so encodeURL only trims
   		// the ends and changes spaces coming from the base URL or the action.
   		url = encodeURL(url);
   		
   		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Accept", "application/json");
			httpget.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpget);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) 
			{
				resp += line;
			}
		}
		catch (Exception e) 
		{
			Log.d("Exception calling forgotPass Web service", "--"+e.getMessage());
			e.printStackTrace();
			return "";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		Log.d("Response forgotPass", resp);
		return resp;
   	}
	
	public String callVerifySignUp(String email, String code)
	{
   		String resp="";
   		// photoVideoAvail=1 is always appended after the email and code, as in callLogin.
   		String tailUrl = "&email="+encodeParam(email)+"&verification="+encodeParam(code)+"&photoVideoAvail=1";
   		String url = Constants.BASE_URL + Constants.VERIFICATION_ACTION +tailUrl;
   		url = encodeURL(url);
   		
   		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Accept", "application/json");
			httpget.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpget);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) 
			{
				resp += line;
			}
		}
		catch (Exception e) 
		{
			Log.d("Exception calling verification Web service", "--"+e.getMessage());
			e.printStackTrace();
			return "";
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		Log.d("Response verification", resp);
		return resp;
   	}
	
	/**
	 * String.valueOf turns a null value into the text "null", which is then encoded and sent.
	 * Encoding is UTF-8 form encoding, so "a b&c" becomes "a+b%26c". The catch returns the raw
	 * text, although Java always supports UTF-8.
	 */
	private static String encodeParam(String value)
	{
		String str = String.valueOf(value);
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return str;
		}
	}
	
	/**
	 * Trims and replaces each space with %20, so " x y " becomes "x%20y". A null str throws in
	 * trim(), which is caught, and null is returned.
	 */
	public static String encodeURL( String str )
	{
		String url = null;
		try
		{
			url = str.trim().replace(" ", "%20");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		
		return url;
	}
	
	/**
	 * Runs when TabDispActivity, started with request code 0, returns. If Constants.SIGNED_OUT is
	 * set, the forms are reset and the sign-in page is shown; otherwise this activity finishes
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("onActivityResult", "MAIN");
		if(Constants.SIGNED_OUT)
		{
			editEmailLogin.setText(strLoginEmail);
			// The email comes from this activity's field and the password from preferences; a
			// deleted account then clears both.
			editPassLogin.setText(prefs.getString("LOGIN_PASSWORD", ""));
			if(Constants.IS_ACCOUNT_DELETED)
			{
				Constants.IS_ACCOUNT_DELETED = false;
				editEmailLogin.setText("");
				editPassLogin.setText("");
			}
			Constants.SIGNED_OUT = false;
			flipperMain.setDisplayedChild(0);
			txtTitle.setText("You've Got Voicemail");
			editVerification.setText("");
			editEmailSignUp.setText("");
			editPassSignUp.setText("");
			editNameSignUp.setText("");
			editRetypePassSignUp.setText("");
		}
		else
		{
			finish();
		}
		
	}
	
	@Override
    protected void onDestroy() {
        // cancel(true) allows the registration thread to be interrupted if it is still running.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }
	
	private SharedPreferences getGCMPreferences(Context context) 
	{
		// A private preferences file named after the class's simple name, kept apart from the
		// default file that holds login state.
		return getSharedPreferences(VoiceMailMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns this package's versionCode. A NameNotFoundException is rethrown as an unchecked
	 * RuntimeException, which propagates to the caller.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.length() == 0) {
	        Log.v("Voicemail", "Registration not found.");
	        return "";
	    }
	    // a stored id from another app version or past its expiry time is discarded
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion || isRegistrationExpired()) {
	        Log.v("Voicemail", "App version changed or registration expired.");
	        return "";
	    }
	    return registrationId;
	}
	
	private void registerBackground() {
		// gcm.register blocks, so it runs in doInBackground; the instance is started at once and
		// kept in mRegisterTask.
		mRegisterTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // If register throws, regid and the Constants fields keep their old values and
                    // nothing is saved, so the next launch tries again.
                    regid = gcm.register(SENDER_ID);
                    Constants.GCMRegistrationId = regid;
                    Constants.DEVICE_UID = regid;
                    msg = "Device registered, registration id=" + regid;

                    Log.v("Voicemail", msg);
                    
                    setRegistrationId(context, regid);
                    
                } catch (IOException ex) {
                    // The error text is only assigned to msg; the task returns null either way.
                    msg = "Error :" + ex.getMessage();
                }
                return null;
            }

        }.execute(null, null, null);
    }
	
	private boolean isRegistrationExpired() {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    // checks if the information is not stale
	    long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
	    // For example, an id saved at time T gets an expiry of T + 604,800,000 ms, so any check
	    // more than seven days later returns true.
	    return System.currentTimeMillis() > expirationTime;
	}
	
	/**
	 * Stores the id, the current versionCode and an expiry of now plus seven days in a single
	 * commit; these are the values getRegistrationId compares on the next launch.
	 */
	private void setRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.v("Voicemail", "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    
	    long expirationTime =System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
	    Log.v("Voicemail", "Setting registration expiry time to " + new Timestamp(expirationTime));
	    editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
	    editor.commit();
	}
	
	
}
