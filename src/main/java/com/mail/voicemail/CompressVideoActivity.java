package com.mail.voicemail;

import android.os.Bundle;

import com.netcompss.ffmpeg4android_client.BaseWizard;

public class CompressVideoActivity extends BaseWizard {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The input path is read before videoFilePath is replaced by the output path, which
        // setOutputFilePath and later readers of Constants see. Example: clip.3gp gives clip.mp4,
        // clip.mp4 gives clip_.mp4 and clip.mov gives clip.mov_.mp4, whatever the case.
        String strInputPath = Constants.videoFilePath;
        if (strInputPath.toLowerCase().contains(".3gp")) {
        	Constants.videoFilePath = strInputPath.replaceAll("(?i)\\.3gp", ".mp4");
        } else {
			Constants.videoFilePath = strInputPath.replaceFirst("(?i)\\.mp4$", "") + "_.mp4";
        }
		String strCompressCmd = String.format(Constants.compressCommandFormat, strInputPath, Constants.videoFilePath);
        
        setContentView(R.layout.compress_video);
        setCommand(strCompressCmd);
        setOutputFilePath(Constants.videoFilePath);
        setProgressDialogTitle("Preparing Video");
        setProgressDialogMessage("");
        runTranscoing();
        
    }
    
    /** 
     * Runs when the service finishes.
     */
    @Override
    public void handleServiceFinished() {
		releaseService();
        
        stopService();
        finish();
    }
    
}
