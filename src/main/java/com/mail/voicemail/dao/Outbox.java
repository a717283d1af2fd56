package com.mail.voicemail.dao;

import java.util.List;

/**
 * A message whose sending failed, kept on the device until it is sent. voiceFile is the local path
 * and dateTime the device's local "yyyy-MM-dd HH:mm:ss".
 */
public class Outbox {
    private List<String> toName;
    private List<String> toEmail;
    private String voiceFile;
    private String dateTime;

    public List<String> getToName() {
        return toName;
    }

    public void setToName(List<String> toName) {
        this.toName = toName;
    }

    public List<String> getToEmail() {
        return toEmail;
    }

    public void setToEmail(List<String> toEmail) {
        this.toEmail = toEmail;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(String voiceFile) {
        this.voiceFile = voiceFile;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
