/*
 * Shows a titled help page with one button and keeps the screen on. The button opens an alert
 * whose body is a built TextView holding the how-to text, and the alert has an OK button that only
 * closes it.
 */
package com.mail.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The Help tab: "How to use Vmail" shows a short how-to.
 */
public class HelpActivity extends Activity {

	Button btnHowToUse;
	TextView txtTitle;
	public Typeface fontNew;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.help_scr);

		txtTitle = (TextView) findViewById(R.id.textViewTitleHelp);
		fontNew = Typeface.createFromAsset(getAssets(), "arial.ttf");
		txtTitle.setTypeface(fontNew);
		btnHowToUse = (Button) findViewById(R.id.buttonHowToUseVmail);
		// A new builder and TextView are made on every click, so each tap opens an independent
		// dialog.
		btnHowToUse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(HelpActivity.this);
				// A custom view is used instead of setMessage so the text can be centred, large,
				// padded by 10 pixels and white.
				TextView myMsg = new TextView(HelpActivity.this);
				myMsg.setText(R.string.how_to_use_vmail);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				myMsg.setTextAppearance(HelpActivity.this, android.R.style.TextAppearance_Large);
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
		});
	}
}
