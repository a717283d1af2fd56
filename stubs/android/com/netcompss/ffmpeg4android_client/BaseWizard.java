/*
 * Stand-in for the ffmpeg4android client library's BaseWizard, which ran ffmpeg in a remote
 * service. Here the command runs with the machine's own ffmpeg (ProcessBuilder, the command split
 * on spaces) off the UI thread while MyProgressDialog shows; handleServiceFinished then runs on the
 * UI thread.
 */
package com.netcompss.ffmpeg4android_client;

import android.app.Activity;
import android.util.Log;

public class BaseWizard extends Activity {

	private String command = "";
	private String outputFilePath = "";
	private String progressTitle = "";
	private String progressMessage = "";
	private MyProgressDialog progressDialog;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setOutputFilePath(String path) {
		outputFilePath = path;
	}

	public void setProgressDialogTitle(String title) {
		progressTitle = title;
	}

	public void setProgressDialogMessage(String message) {
		progressMessage = message;
	}

	public void runTranscoing() {
		progressDialog = new MyProgressDialog(this);
		progressDialog.setTitle(progressTitle.length() > 0 ? progressTitle : progressMessage);
		progressDialog.setMax(100);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Process p = new ProcessBuilder(command.trim().split(" +"))
							.redirectErrorStream(true).start();
					byte[] buf = new byte[4096];
					while (p.getInputStream().read(buf) != -1) {
					}
					Log.d("BaseWizard", "ffmpeg exit " + p.waitFor() + " for " + outputFilePath);
				} catch (Exception e) {
					Log.d("BaseWizard", "ffmpeg failed: " + e.getMessage());
				}
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.setProgress(100);
						handleServiceFinished();
					}
				});
			}
		}).start();
	}

	public void handleServiceFinished() {
	}

	public void releaseService() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void stopService() {
	}
}
