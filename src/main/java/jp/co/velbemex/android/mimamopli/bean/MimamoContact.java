/*
 * Holds one address-book entry: an id, a display name, a phonetic name, name and email lists,
 * phone entries, notes and a selection flag. The phone list can be reached through two getter and
 * setter pairs, getPhoneList/setPhoneList and getPhone/setPhone, which read and write the same
 * field. Every list starts as null, so addPhone and AddNotes need a list set first. getPhoneNumber
 * looks up a number by phone type.
 */
package jp.co.velbemex.android.mimamopli.bean;

import java.util.ArrayList;
import java.util.LinkedList;

public class MimamoContact {
	private boolean selected;
	private String id;
	private String displayName;
	private String phoneticName;
	private LinkedList<String> firstName;
	private LinkedList<String> lastName;
	private LinkedList<String> emailAddress;
	/**
	 * Shared by both getter and setter pairs, so setting the list through either pair replaces it
	 * for both.
	 */
	private ArrayList<MimamoPhone> phoneNumbers;
	private ArrayList<String> notes;
	
	public LinkedList<String> getFirstName() {
		return firstName;
	}
	public void setFirstName(LinkedList<String> firstName) {
		this.firstName = firstName;
	}
	public LinkedList<String> getLastName() {
		return lastName;
	}
	public void setLastName(LinkedList<String> lastName) {
		this.lastName = lastName;
	}
	public LinkedList<String> getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(LinkedList<String> emailAddress) {
		this.emailAddress = emailAddress;
	}
	public ArrayList<MimamoPhone> getPhoneList() {
		return phoneNumbers;
	}
	public void setPhoneList(ArrayList<MimamoPhone> phoneList) {
		this.phoneNumbers = phoneList;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public ArrayList<MimamoPhone> getPhone() {
		return phoneNumbers;
	}
	public void setPhone(ArrayList<MimamoPhone> phone) {
		this.phoneNumbers = phone;
	}
	/**
	 * Throws NullPointerException unless setPhone or setPhoneList has given a list first.
	 */
	public void addPhone(MimamoPhone phone){
		this.phoneNumbers.add(phone);
	}
	public ArrayList<String> getNotes() {
		return notes;
	}
	public void setNotes(ArrayList<String> notes) {
		this.notes = notes;
	}
	public void AddNotes(String notes){
		this.notes.add(notes);
	}
	
	/**
	 * Returns the first phone entry whose type equals the argument, or "" when there is none or
	 * the list is null or empty. Example: with entries of types 2 and 1 and a request for type 1,
	 * the second entry's number is returned.
	 */
	public String getPhoneNumber(int type){
		
		if(phoneNumbers!=null && phoneNumbers.size()>0){
			for (MimamoPhone mimamoPhone : phoneNumbers) {
				if(mimamoPhone.getType() == type){
					return mimamoPhone.getNumber();
				}
			}
		}
		return "";
	}
	public String getPhoneticName() {
		return phoneticName;
	}
	public void setPhoneticName(String phoneticName) {
		this.phoneticName = phoneticName;
	}
	
}
