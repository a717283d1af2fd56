/*
 * Empty entry type with no fields, used as the element of Data's deleted list.
 */
package com.mail.voicemail.dao;

public class Deletebox {

    public Deletebox() {

    }
}
