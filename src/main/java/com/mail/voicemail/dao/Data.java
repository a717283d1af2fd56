/*
 * Groups the five mailbox lists of a reply (inbox, outbox, sent, drafts and deleted) behind getter
 * and setter pairs. Each getter hands back the very list its setter stored, with no copying. A
 * list stays null until its setter runs, so callers must handle null before they use it.
 */
package com.mail.voicemail.dao;

import java.util.List;

public class Data {
    private List<Inbox> inbox;
    private List<Outbox> outbox;
    private List<Sentbox> sentbox;
    private List<Draftbox> draftbox;
    private List<Deletebox> deletebox;

    public List<Inbox> getInboxList() {
        return inbox;
    }

    public void setInboxList(List<Inbox> data) {
        this.inbox = data;
    }

    public List<Outbox> getOutboxList() {
        return outbox;
    }

    public void setOutboxList(List<Outbox> data) {
        this.outbox = data;
    }

    public List<Sentbox> getSentboxList() {
        return sentbox;
    }

    public void setSentboxList(List<Sentbox> data) {
        this.sentbox = data;
    }

    public List<Draftbox> getDraftboxList() {
        return draftbox;
    }

    public void setDraftboxList(List<Draftbox> data) {
        this.draftbox = data;
    }

    public List<Deletebox> getDeleteboxList() {
        return deletebox;
    }

    public void setDeleteboxList(List<Deletebox> data) {
        this.deletebox = data;
    }
}
