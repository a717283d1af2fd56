package com.mail.voicemail.dao;

import java.util.List;

/**
 * One sent message, as the server lists it under "sentbox", with every recipient's name and email.
 */
public class Sentbox {
    private String msgId;
    private List<String> toName;
    private List<String> toEmail;
    private String voiceFile;
    private String dateTime;

    public String getMsgId() {
        return msgId;
    }

    public List<String> getToName() {
        return toName;
    }

    public List<String> getToEmail() {
        return toEmail;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public String getDateTime() {
        return dateTime;
    }
}
