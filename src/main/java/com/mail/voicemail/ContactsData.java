/*
 * One imported contact with id, name, type and phone and email lists; appEmailIndex is not set by
 * the constructor, so it starts at 0.
 */
package com.mail.voicemail;

import java.util.ArrayList;

public class ContactsData {
	String contactId;
	String contactName;
	String contactType;
	ArrayList<String> contactPhones;
	ArrayList<String> contactEmails;

	int appEmailIndex;

	ContactsData(String cId, String cName, String type, ArrayList<String> cPhone, ArrayList<String> cEmail) {
		contactId = cId;
		contactName = cName;
		contactPhones = cPhone;
		contactEmails = cEmail;
		contactType = type;
	}
}
