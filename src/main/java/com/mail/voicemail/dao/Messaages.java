/*
 * Wraps a reply's status value and its Data payload; getFlag and setFlag read and write the
 * success field.
 */
package com.mail.voicemail.dao;

public class Messaages {
    private int success;

    private Data data;

    public int getFlag() {
        return success;
    }

    public void setFlag(int sucess) {
        this.success = sucess;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
