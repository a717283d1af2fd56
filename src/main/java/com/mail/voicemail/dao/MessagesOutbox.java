/*
 * Holds only an outbox list, read and written through one getter and setter pair.
 */
package com.mail.voicemail.dao;

import java.util.List;

public class MessagesOutbox {

    private List<Outbox> outbox;

    public List<Outbox> getOutboxList() {
        return outbox;
    }

    public void setOutboxList(List<Outbox> data) {
        this.outbox = data;
    }
}
