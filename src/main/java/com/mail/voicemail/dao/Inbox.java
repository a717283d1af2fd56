package com.mail.voicemail.dao;

/**
 * One received message, as the server lists it under "inbox". dateTime is the server's
 * "yyyy-MM-dd HH:mm:ss" and isRead is "Y" or "N".
 */
public class Inbox {
    private String msgId;
    private String fromName;
    private String fromEmail;
    private String voiceFile;
    private String dateTime;
    private String isRead;

    public String getMsgId() {
        return msgId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
